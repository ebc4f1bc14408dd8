/* Stand-in for the host server: the servlet of a module's Angular page. */
package com.inet.remote.gui.angular;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

/**
 * Serves a module's page at the module's path: a GET for {@code <path>} or {@code <path>/...} goes to
 * {@link #handleGet} with the part after the path.
 */
public class AngularApplicationServlet extends HttpServlet implements PluginServlet
{
    /** The logger of the web GUI. */
    public static final Logger LOGGER = LogManager.getLogger( "remotegui" );

    private final String path;

    /**
     * @param path the module's path, for example "/repositorybrowser"
     */
    public AngularApplicationServlet( String path )
    {
        this.path = path;
    }

    /**
     * @return the module's path
     */
    public String getPath()
    {
        return path;
    }

    @Nonnull
    @Override
    public String getPathSpec()
    {
        return path;
    }

    @Override
    protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        String fullPath = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        String extendedPath = fullPath.startsWith( path ) ? fullPath.substring( path.length() ) : request.getPathInfo();
        HashMap<String, String> parameters = new HashMap<>();
        for( Map.Entry<String, String[]> entry : request.getParameterMap().entrySet() )
        {
            parameters.put( entry.getKey(), entry.getValue().length > 0 ? entry.getValue()[0] : null );
        }
        handleGet( request, response, extendedPath, parameters );
    }

    /**
     * Answers a GET request; this one answers nothing.
     * @param request the request
     * @param response the response
     * @param extendedPath the part of the request path after the module's path, for example "/" or ""
     * @param parameterMap the request parameters, the first value of each
     * @throws IOException if writing fails
     */
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String extendedPath,
                           HashMap<String, String> parameterMap ) throws IOException
    {
    }
}
