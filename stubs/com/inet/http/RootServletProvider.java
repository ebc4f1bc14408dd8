/*
 * Stand-in for the host server's root servlet provider contract (written from the plug-in's callers).
 */
package com.inet.http;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

/**
 * Lets a plug-in claim requests on paths no servlet is registered for, for example WebDAV
 * clients that ask the server root. The host asks every provider and serves the best match.
 */
public interface RootServletProvider
{
    /**
     * The answer for "not for me".
     */
    RootServletPriorityMatch NO_MATCH = new RootServletPriorityMatch( 0, null );

    /**
     * @param path the requested path, for example "/"
     * @param request the request
     * @return the match, {@link #NO_MATCH} if the provider does not serve the request
     */
    @Nonnull
    RootServletPriorityMatch getRootServletMatch( String path, HttpServletRequest request );
}
