/* Stand-in for the host server: keeps the extensions the plug-ins register and which plug-ins are loaded. */
package com.inet.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registry of extensions.
 */
public class ServerPluginManager
{
    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new LinkedHashMap<>();

    private final Set<String> loadedPlugins = new HashSet<>();

    /**
     * @return the manager
     */
    public static ServerPluginManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Registers an extension.
     * @param type the extension's type
     * @param extension the extension
     * @param <T> the type
     */
    public synchronized <T> void register( Class<T> type, T extension )
    {
        extensions.computeIfAbsent( type, key -> new ArrayList<>() ).add( extension );
    }

    /**
     * @param type the extension's type
     * @param <T> the type
     * @return the extensions registered for it, in order
     */
    @SuppressWarnings( "unchecked" )
    public synchronized <T> List<T> get( Class<T> type )
    {
        return new ArrayList<>( (List<T>)extensions.getOrDefault( type, new ArrayList<>() ) );
    }

    /**
     * @param type the extension's type, whose extensions are {@link NamedExtension}s
     * @param name the extension's name
     * @param unused not used by this stand-in
     * @param <T> the type
     * @return the extension of that name
     * @throws IllegalStateException if none has that name
     */
    public <T> T getSingleInstanceByName( Class<T> type, String name, boolean unused )
    {
        for( T extension : get( type ) )
        {
            if( extension instanceof NamedExtension && name.equals( ((NamedExtension)extension).getExtensionName() ) )
            {
                return extension;
            }
        }
        throw new IllegalStateException( "No " + type.getSimpleName() + " named " + name );
    }

    /**
     * @param id a plug-in's id
     * @return whether it is loaded
     */
    public synchronized boolean isPluginLoaded( String id )
    {
        return loadedPlugins.contains( id );
    }

    /**
     * Marks a plug-in as loaded; the host calls this for each plug-in it loads.
     * @param id the plug-in's id
     */
    public synchronized void setPluginLoaded( String id )
    {
        loadedPlugins.add( id );
    }
}
