/*
 * Serves the Angular repository browser page. For a request to the module's own root, it builds
 * page metadata from the embedder HTML template, titled from the plugin's message bundle, and
 * serves it. For any other extended path this method writes nothing.
 */
package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.repository.RepositoryServerPlugin;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet serving the repository browser module.
 * 
 */
public class RepositoryBrowserServlet extends AngularApplicationServlet
{

    /**
     * @param path The path
     */
    public RepositoryBrowserServlet( String path )
    {
        super( path );
    }

    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String extendedPath,
                           HashMap<String, String> parameterMap )
        throws IOException
    {
        // Null, blank and / all count as the root, while a path such as /foo produces no response
        // here.
        if( extendedPath == null || extendedPath.trim().isEmpty() || extendedPath.trim().equals( "/" ) )
        {

            ModuleMetaData metaData =
                new ModuleMetaData( getPath(), getClass().getResource( "/com/inet/remote/gui/modules/repositorybrowser/moduleembedder.html" ) );
            metaData.setName( RepositoryServerPlugin.MODULE_MSG.getMsg( "gui.label.moduletitle" ) );
            // The page is marked as a progressive web app that shows the install prompt and loads
            // repositorybrowsermodule.js.
            metaData.setPWAEnabled( true );
            metaData.setShowPwaPrompt( true );
            metaData.addJsPath( "repositorybrowsermodule.js" );
            AngularContentService.serveTemplate( request, response, null, metaData );
        }
    }

}
