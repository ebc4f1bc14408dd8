/*
 * Stand-in for the host server's Web API (written from the plug-in's callers).
 */
package com.inet.plugin.webapi.api;

import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import com.inet.permissions.Permission;
import com.inet.plugin.webapi.api.handler.RequestHandler;

/**
 * A part of the Web API: the host serves it below {@code /api/<extension name>/} (see {@link WebAPIServlet}) and
 * hands every request to its generic request handler.
 */
public abstract class WebAPIExtension
{
    private RequestHandler<?, ?> genericRequestHandler;

    /**
     * @param handler the handler of every request of this extension
     */
    protected void setGenericRequestHandler( RequestHandler<?, ?> handler )
    {
        this.genericRequestHandler = handler;
    }

    /**
     * @return the handler of every request of this extension, null if none is set
     */
    @Nullable
    public RequestHandler<?, ?> getGenericRequestHandler()
    {
        return genericRequestHandler;
    }

    /**
     * @return the name, the first path segment below /api/
     */
    @Nonnull
    public abstract String getExtensionName();

    /**
     * @param request the request, null when the host asks without one
     * @param path the path tokens below the extension, null when the host asks without one
     * @return the permission a user needs for the request, null for none
     */
    public abstract Permission getRequiredPermission( @Nullable HttpServletRequest request, @Nullable List<String> path );

    /**
     * @return the key of the help page
     */
    public abstract String getHelpPageKey();

    /**
     * @return the icon shown in the overview of the Web API
     */
    public abstract URL getIconURL();

    /**
     * @return the name shown in the overview of the Web API
     */
    public abstract String extensionDisplayName();

    /**
     * @return the description shown in the overview of the Web API
     */
    public abstract String extensionDescription();
}
