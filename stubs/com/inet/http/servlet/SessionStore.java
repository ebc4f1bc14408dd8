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
    /**
     * @return the root URL of the server for the current request, ending with "/"; the stand-in host keeps no
     *         sessions, so always null (as outside of a request)
     */
    @Nullable
    public static String getRootURL()
    {
        return null;
    }
}
