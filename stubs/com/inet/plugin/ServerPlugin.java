/* Stand-in for the host server: the life cycle of a plug-in. */
package com.inet.plugin;

/**
 * A plug-in that the host loads.
 */
public interface ServerPlugin
{
    /**
     * @param helpProviderContainer where the plug-in adds its help
     */
    void registerHelp( HelpProviderContainer helpProviderContainer );

    /**
     * @param spm where the plug-in registers its extensions
     */
    void registerExtension( ServerPluginManager spm );

    /**
     * @param spm the manager, once all plug-ins registered
     */
    void init( ServerPluginManager spm );

    /**
     * Called before the plug-in is restarted.
     */
    void reset();

    /**
     * Called when the server (re)starts.
     */
    void restart();
}
