/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A WebDAV request as the engine reads it.
 */
public interface Request
{
    /**
     * The HTTP methods the engine serves.
     */
    enum Method
    {
        OPTIONS, PROPFIND, GET, HEAD, PUT, DELETE, MKCOL, MOVE, COPY, LOCK, UNLOCK;

        /**
         * @return true if the method changes the resource
         */
        public boolean isWrite()
        {
            return this == PUT || this == DELETE || this == MKCOL || this == MOVE || this == LOCK || this == UNLOCK;
        }
    }

    /**
     * @return the method, null for one the engine does not serve
     */
    Method getMethod();

    /**
     * @return the request path as the client sent it, still URL-encoded, without query
     */
    String getAbsolutePath();

    /**
     * @return the Host header
     */
    String getHostHeader();

    /**
     * @param name the header name
     * @return the header value or null
     */
    String getHeader( String name );

    /**
     * @return the credentials of the request, null if it has none
     */
    Auth getAuthorization();

    /**
     * @return the body
     * @throws IOException if reading fails
     */
    InputStream getInputStream() throws IOException;
}
