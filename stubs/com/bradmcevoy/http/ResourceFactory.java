/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * Finds the resource for a request path.
 */
public interface ResourceFactory
{
    /**
     * @param host the Host header of the request
     * @param url the decoded request path, for example "/repository/a/b.rpt"
     * @return the resource, null if none exists at the path
     */
    Resource getResource( String host, String url );

    /**
     * @return the WebDAV compliance classes, for example "1,2"
     */
    String getSupportedLevels();
}
