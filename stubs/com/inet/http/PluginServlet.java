/*
 * Stand-in for the host server's plug-in servlet contract (written from the plug-in's callers).
 */
package com.inet.http;

import javax.annotation.Nonnull;
import javax.servlet.Servlet;

/**
 * A servlet a plug-in registers; the host serves it below its path spec, so that a request for
 * {@code <pathSpec>} or {@code <pathSpec>/...} reaches {@link Servlet#service}. A servlet built on
 * {@code javax.servlet.http.HttpServlet} gets its {@code service(HttpServletRequest, HttpServletResponse)}
 * called from there.
 */
public interface PluginServlet extends Servlet
{
    /**
     * @return the path the servlet is served at, for example "/repository"
     */
    @Nonnull
    String getPathSpec();
}
