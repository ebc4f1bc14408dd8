/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * Something a URL names.
 */
public interface Resource
{
    /**
     * @return an id that changes when the content changes, used as entity tag; null for none
     */
    String getUniqueId();

    /**
     * @return the name, the last segment of the path
     */
    String getName();

    /**
     * @param user the user name
     * @param password the password
     * @return an object for the authenticated user, null if the credentials are refused
     */
    Object authenticate( String user, String password );

    /**
     * @param request the request
     * @param method the method
     * @param auth the credentials, null if the request has none
     * @return true if the request may run the method on this resource
     */
    boolean authorise( Request request, Request.Method method, Auth auth );

    /**
     * @return the realm asked for when credentials are refused
     */
    String getRealm();

    /**
     * @return the time of the last change, null if unknown
     */
    java.util.Date getModifiedDate();

    /**
     * @param request the request
     * @return a URL to redirect the client to, null to serve the request
     */
    String checkRedirect( Request request );
}
