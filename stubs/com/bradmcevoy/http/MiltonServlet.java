/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import javax.servlet.http.HttpServlet;

/**
 * Base of a servlet that answers WebDAV requests: a subclass overrides
 * {@code service(HttpServletRequest, HttpServletResponse)} and hands the request to an {@link HttpManager}.
 */
@SuppressWarnings( "serial" )
public abstract class MiltonServlet extends HttpServlet
{
}
