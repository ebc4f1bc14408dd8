/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A resource with content, served by GET and HEAD.
 */
public interface GetableResource extends Resource
{
    /**
     * @param out the body of the response
     * @param contentType the content type chosen by {@link #getContentType(String)}
     * @throws IOException if reading or writing fails
     */
    void sendContent( OutputStream out, String contentType ) throws IOException;

    /**
     * @param accepts the Accept header, may be null
     * @return the content type
     */
    String getContentType( String accepts );

    /**
     * @return the length of the content, null if unknown
     */
    Long getContentLength();
}
