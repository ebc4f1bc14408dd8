/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A WebDAV response as the engine writes it.
 */
public interface Response
{
    /**
     * @param status the HTTP status code
     */
    void setStatus( int status );

    /**
     * @param name the header name
     * @param value the value
     */
    void setHeader( String name, String value );

    /**
     * @param contentType the content type
     */
    void setContentType( String contentType );

    /**
     * @param length the length of the body
     */
    void setContentLength( long length );

    /**
     * @return the body
     * @throws IOException if the stream can not be opened
     */
    OutputStream getOutputStream() throws IOException;
}
