/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * Writes the responses that depend on the server rather than on the resource.
 */
public interface ResponseHandler
{
    /**
     * Answers a request whose credentials are missing or not sufficient.
     * @param resource the resource asked for
     * @param response the response
     * @param request the request
     */
    void respondUnauthorised( Resource resource, Response response, Request request );

    /**
     * @return the WebDAV compliance classes announced in the DAV header, for example "1,2"
     */
    String getSupportedLevels();
}
