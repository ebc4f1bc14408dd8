/* Stand-in for the host server: a module of the web GUI (written from the plug-in's callers). */
package com.inet.remote.gui;

import java.net.URL;

import com.inet.permissions.Permission;

/**
 * A module of the web GUI, found by the host through the plug-in manager and served at its path.
 */
public interface IModule
{
    /**
     * How a module draws its content.
     */
    enum TYPE
    {
        /** An Echo2 application: {@link IModule#getContent} gives its content pane. */
        ECHO,
        /** An Angular page served by the module's servlet. */
        ANGULAR
    }

    /** @return the description shown in the module list */
    String getDescription();

    /** @return the URL of the small icon, or null */
    String getIconUrl();

    /** @return the module's title */
    String getName();

    /** @return the path the module is served at, for example "/repositorybrowser" */
    String getPath();

    /** @return how the module draws its content */
    TYPE getType();

    /** @return true if the module is not listed for the user but only embedded in another */
    boolean isInternal();

    /** @return the permission a user needs to open the module */
    Permission getRequiredPermission();

    /**
     * @param preferredSize the wanted size in pixels
     * @return the big icon, or null
     */
    URL getBigIconUrl( int preferredSize );

    /** @return the module's colour, as "#RRGGBB" */
    String getColor();

    /**
     * @param moduleManager the manager of the application that shows the module
     * @return the content the application shows: a ContentPane for an Echo module
     */
    Object getContent( ModuleManager moduleManager );
}
