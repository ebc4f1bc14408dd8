package com.inet.protocol.repo;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The handler of the "repo" protocol, for example "repo:/folder/report.rpt". It opens the resource of the active
 * repository.
 */
public class Handler extends URLStreamHandler
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected URLConnection openConnection( URL url )
    {
        return new RepositoryURLConnection( url );
    }
}
