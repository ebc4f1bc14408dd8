/* Stand-in for the host server: a provider of help pages shown to users with its permissions. */
package com.inet.plugin.help;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Provides the help pages below a key to users with one (or all) of its permissions.
 */
public abstract class HelpProviderImpl
{
    private final String key;

    private final boolean allPermissions;

    private final Permission[] permissions;

    /**
     * @param key the help's key
     * @param order the place in the help's index
     * @param permissions a user needs one of them
     */
    public HelpProviderImpl( String key, int order, Permission... permissions )
    {
        this( key, order, false, permissions );
    }

    /**
     * @param key the help's key
     * @param order the place in the help's index
     * @param allPermissions whether a user needs all permissions rather than one
     * @param permissions the permissions
     */
    public HelpProviderImpl( String key, int order, boolean allPermissions, Permission... permissions )
    {
        this.key = key;
        this.allPermissions = allPermissions;
        this.permissions = permissions;
    }

    /**
     * @return the help's key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @param helpPage a page
     * @return whether the current user may see it
     */
    public boolean isVisible( HelpPage helpPage )
    {
        if( !allPermissions )
        {
            return SystemPermissionChecker.hasAnyPermission( UserManager.getInstance().getCurrentUserAccount(), permissions );
        }
        for( Permission permission : permissions )
        {
            if( !SystemPermissionChecker.hasAnyPermission( UserManager.getInstance().getCurrentUserAccount(), permission ) )
            {
                return false;
            }
        }
        return true;
    }
}
