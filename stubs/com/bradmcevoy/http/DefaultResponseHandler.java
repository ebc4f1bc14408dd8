/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * The response handler: asks for HTTP Basic credentials and announces the given compliance classes.
 */
public class DefaultResponseHandler implements ResponseHandler
{
    private final String supportedLevels;

    /**
     * @param supportedLevels the WebDAV compliance classes, for example "1,2"
     */
    public DefaultResponseHandler( String supportedLevels )
    {
        this.supportedLevels = supportedLevels;
    }

    @Override
    public void respondUnauthorised( Resource resource, Response response, Request request )
    {
        response.setStatus( 401 );
        response.setHeader( "WWW-Authenticate", "Basic realm=\"" + (resource == null ? "" : resource.getRealm()) + "\"" );
    }

    @Override
    public String getSupportedLevels()
    {
        return supportedLevels;
    }
}
