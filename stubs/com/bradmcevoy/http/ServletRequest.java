/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * A {@link Request} over a servlet request.
 */
public class ServletRequest implements Request
{
    private final HttpServletRequest request;

    /**
     * @param request the servlet request
     */
    public ServletRequest( HttpServletRequest request )
    {
        this.request = request;
    }

    @Override
    public Method getMethod()
    {
        try
        {
            return Method.valueOf( request.getMethod() );
        }
        catch( IllegalArgumentException e )
        {
            return null;
        }
    }

    @Override
    public String getAbsolutePath()
    {
        return request.getRequestURI();
    }

    @Override
    public String getHostHeader()
    {
        return request.getHeader( "Host" );
    }

    @Override
    public String getHeader( String name )
    {
        return request.getHeader( name );
    }

    /**
     * Reads HTTP Basic credentials.
     */
    @Override
    public Auth getAuthorization()
    {
        String header = request.getHeader( "Authorization" );
        if( header == null || !header.regionMatches( true, 0, "Basic ", 0, 6 ) )
        {
            return null;
        }
        String decoded = new String( Base64.getDecoder().decode( header.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
        int colon = decoded.indexOf( ':' );
        return colon < 0 ? new Auth( decoded, "" ) : new Auth( decoded.substring( 0, colon ), decoded.substring( colon + 1 ) );
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return request.getInputStream();
    }
}
