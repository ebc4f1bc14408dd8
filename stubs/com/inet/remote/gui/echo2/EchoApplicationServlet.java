/* Stand-in for the host server: the servlet of an Echo module. */
package com.inet.remote.gui.echo2;

import javax.annotation.Nonnull;

import com.inet.http.PluginServlet;
import com.inet.remote.gui.MainRemoteApplication;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.webcontainer.WebContainerServlet;

/**
 * An Echo2 web container servlet at a module's path; each session gets a {@link MainRemoteApplication}
 * showing the module registered at that path.
 */
public class EchoApplicationServlet extends WebContainerServlet implements PluginServlet
{
    private final String path;

    /**
     * @param path the module's path, which is also the servlet's path, for example "/repositorybrowser.embedded"
     */
    public EchoApplicationServlet( String path )
    {
        this.path = path;
    }

    @Nonnull
    @Override
    public String getPathSpec()
    {
        return path;
    }

    @Override
    public ApplicationInstance newApplicationInstance()
    {
        return new MainRemoteApplication( path );
    }
}
