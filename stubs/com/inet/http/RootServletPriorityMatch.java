/*
 * Stand-in for the host server's root servlet match (written from the plug-in's callers).
 */
package com.inet.http;

import javax.annotation.Nullable;
import javax.servlet.Servlet;

/**
 * The answer of a {@link RootServletProvider}: the servlet that wants a request on the root path,
 * and how strongly. The host serves the request with the servlet of the highest priority.
 */
public class RootServletPriorityMatch
{
    private final int priority;

    @Nullable
    private final Servlet servlet;

    /**
     * @param priority the priority, higher wins; 0 and no servlet mean no match
     * @param servlet the servlet that serves the request
     */
    public RootServletPriorityMatch( int priority, @Nullable Servlet servlet )
    {
        this.priority = priority;
        this.servlet = servlet;
    }

    /**
     * @return the priority, higher wins
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @return the servlet, null for no match
     */
    @Nullable
    public Servlet getServlet()
    {
        return servlet;
    }
}
