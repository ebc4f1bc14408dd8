/* Stand-in for the host server: an extension found by its name. */
package com.inet.plugin;

/**
 * An extension with a name, see {@link ServerPluginManager#getSingleInstanceByName(Class, String, boolean)}.
 */
public interface NamedExtension
{
    /**
     * @return the extension's name
     */
    String getExtensionName();
}
