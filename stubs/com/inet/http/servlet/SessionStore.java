/*
 * Stand-in for the host server's per-request session store (written from the plug-in's callers).
 */
package com.inet.http.servlet;

import javax.annotation.Nullable;

/**
 * Keeps what the host knows about the request the current thread serves; here the root URL of the
 * server as the client reached it.
 */
public class SessionStore
{
    private static final ThreadLocal<String> ROOT_URL = new ThreadLocal<>();

    /**
     * @return the root URL of the server for the current request, ending with "/", or null outside of a request
     */
    @Nullable
    public static String getRootURL()
    {
        return ROOT_URL.get();
    }

    /**
     * Called by the host when a thread starts or ends serving a request.
     * @param rootURL the root URL ending with "/", or null to forget it
     */
    public static void setRootURL( @Nullable String rootURL )
    {
        if( rootURL == null )
        {
            ROOT_URL.remove();
        }
        else
        {
            ROOT_URL.set( rootURL );
        }
    }
}
