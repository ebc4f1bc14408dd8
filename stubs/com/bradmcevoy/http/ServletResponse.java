/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * A {@link Response} over a servlet response.
 */
public class ServletResponse implements Response
{
    private final HttpServletResponse response;

    /**
     * @param response the servlet response
     */
    public ServletResponse( HttpServletResponse response )
    {
        this.response = response;
    }

    @Override
    public void setStatus( int status )
    {
        response.setStatus( status );
    }

    @Override
    public void setHeader( String name, String value )
    {
        response.setHeader( name, value );
    }

    @Override
    public void setContentType( String contentType )
    {
        response.setContentType( contentType );
    }

    @Override
    public void setContentLength( long length )
    {
        response.setContentLengthLong( length );
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return response.getOutputStream();
    }
}
