/*
 * Claims only PROPFIND and OPTIONS requests on the root path "/" for the repository servlet, by
 * returning a fixed priority match; every other request gets NO_MATCH.
 */
package com.inet.repository;

import com.inet.http.RootServletPriorityMatch;
import com.inet.http.RootServletProvider;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

/**
 * Routes OPTIONS and PROPFIND requests on the root path to the repository servlet.
 */
class RepositoryRootServletProvider implements RootServletProvider
{

    @Nonnull
    private final RootServletPriorityMatch priorityMatch;

    /**
     * @param servlet the servlet
     */
    RepositoryRootServletProvider( RepositoryServlet servlet )
    {
        // The match is built once with priority 3000 and then reused for every request that
        // qualifies.
        priorityMatch = new RootServletPriorityMatch( 3000, servlet );
    }

    @Nonnull
    @Override
    public RootServletPriorityMatch getRootServletMatch( String path, HttpServletRequest request )
    {
        switch( request.getMethod() )
        {
            case "PROPFIND":
            case "OPTIONS":
                // Only the exact root path matches: PROPFIND on "/docs" returns NO_MATCH.
                return "/".equals( path ) ? priorityMatch : NO_MATCH;
            default:
                return NO_MATCH;
        }
    }

}
