package com.inet.report.milton;

import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.PropFindHandler;
import com.bradmcevoy.http.Request;

/**
 * PROPFIND for the repository: a depth of "infinity" (or none) is served as depth 1, so that a client can not make
 * the server walk the whole repository in one request (RFC 4918, 9.1 allows to refuse it).
 */
public class RepositoryPropFindHandler extends PropFindHandler
{

    /**
     * @param manager - the webdav engine of the repository servlet
     */
    public RepositoryPropFindHandler( HttpManager manager )
    {
        super( manager );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getDepth( Request request )
    {
        return Math.min( super.getDepth( request ), 1 );
    }
}
