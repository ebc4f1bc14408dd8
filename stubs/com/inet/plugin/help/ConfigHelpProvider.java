/* Stand-in for the host server: a provider of configuration help pages. */
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * Provides configuration help to users with the permission.
 */
public abstract class ConfigHelpProvider extends HelpProviderImpl
{
    /**
     * @param key the help's key
     * @param order the place in the help's index
     * @param permission the needed permission
     */
    public ConfigHelpProvider( String key, int order, Permission permission )
    {
        super( key, order, permission );
    }
}
