/*
 * Registers the repository browser as a non-internal Angular module at /repositorybrowser. Its
 * texts come from the plugin's message bundle, it uses a fixed color, and access requires the
 * repository browser permission. It is not offered in recovery mode.
 */
package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;
import com.inet.repository.RepositoryServerPlugin;

import java.net.URL;

/**
 * Angular module for the repository browser
 * 
 */
public class RepositoryBrowserAngularModule extends AngularModule
{

    @Override
    public URL getBigIconUrl( int preferredSize )
    {
        // Picks the smallest bundled icon that is at least the requested size, capped at 512: a
        // request for 40 gets the 48 icon, and 300 gets 512.
        if( preferredSize <= 32 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_32.png" );
        }
        else if( preferredSize <= 48 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_48.png" );
        }
        else if( preferredSize <= 128 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_128.png" );
        }
        else if( preferredSize <= 256 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_256.png" );
        }
        else
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_512.png" );
        }
    }

    @Override
    public String getColor()
    {
        return "#D8A720";
    }

    @Override
    public String getDescription()
    {
        return RepositoryServerPlugin.MODULE_MSG.getMsg( "gui.label.description" );
    }

    @Override
    public String getIconUrl()
    {
        // No small icon URL is given; only getBigIconUrl supplies images.
        return null;
    }

    @Override
    public String getName()
    {
        return RepositoryServerPlugin.MODULE_MSG.getMsg( "gui.label.moduletitle" );
    }

    @Override
    public String getPath()
    {
        return "/repositorybrowser";
    }

    @Override
    public boolean isInternal()
    {
        return false;
    }

    @Override
    public Permission getRequiredPermission()
    {
        return RepositoryServerPlugin.MODULE_REPOSITORYBROWSER;
    }

    @Override
    public boolean availableInRecovery()
    {
        return false;
    }

}
