/* Stand-in for the host server: decides whether the current user holds system permissions. */
package com.inet.permissions;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.id.GUID;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * While system permissions are off, everybody holds every permission. While they are on, a user
 * holds the permissions listed in the field {@link UsersAndGroups#FIELD_PERMISSIONS} of his groups
 * (every user is in the all-users group); administrators hold all.
 */
public class SystemPermissionChecker
{
    /** Whether system permissions are checked. */
    public static final ConfigValue<Boolean> SYSTEMPERMISSION_ENABLED = new ConfigValue<>( ConfigKey.SYSTEMPERMISSION_ENABLED );

    private static final Map<String, Permission> SHARED = new ConcurrentHashMap<>();

    private SystemPermissionChecker()
    {
    }

    /**
     * @return whether system permissions are checked
     */
    public static boolean isSystemPermissionsEnabled()
    {
        return Boolean.TRUE.equals( SYSTEMPERMISSION_ENABLED.get() );
    }

    /**
     * @return whether the current user is an administrator: the privileged account, an account of
     *         type Administrator or a member of the administrators group
     */
    public static boolean isAdministrator()
    {
        return isAdministrator( UserManager.getInstance().getCurrentUserAccount() );
    }

    private static boolean isAdministrator( UserAccount account )
    {
        if( account == null )
        {
            return false;
        }
        if( account.getAccountType() == UserAccountType.Administrator )
        {
            return true;
        }
        UserGroupInfo admins = UserGroupManager.getInstance().getGroup( UsersAndGroups.GROUP_ADMINISTRATORS );
        return admins != null && UserGroupManager.getInstance().getGroupsForUser( account.getID() ).contains( admins );
    }

    /**
     * @param permission a permission
     * @return whether the current user holds it
     */
    public static boolean checkAccess( Permission permission )
    {
        return hasAnyPermission( UserManager.getInstance().getCurrentUserAccount(), permission );
    }

    /**
     * @param account a user, null for nobody signed in
     * @param permissions the permissions
     * @return whether the user holds one of them
     */
    public static boolean hasAnyPermission( UserAccount account, Permission... permissions )
    {
        if( !isSystemPermissionsEnabled() )
        {
            return true;
        }
        if( account == null )
        {
            return false;
        }
        if( isAdministrator( account ) )
        {
            return true;
        }
        GUID id = account.getID();
        for( UserGroupInfo group : UserGroupManager.getInstance().getGroupsForUser( id ) )
        {
            Set<Permission> granted = group.getValue( UsersAndGroups.FIELD_PERMISSIONS );
            if( granted != null )
            {
                for( Permission permission : permissions )
                {
                    if( granted.contains( permission ) )
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lets a name stand for a permission, e.g. an interface that needs it.
     * @param name the name
     * @param permission the permission
     */
    public static void registerSharedPermission( String name, Permission permission )
    {
        SHARED.put( name, permission );
    }

    /**
     * @param name a name registered with {@link #registerSharedPermission(String, Permission)}
     * @return whether the current user holds its permission; false for an unknown name while
     *         system permissions are on
     */
    public static boolean checkSharedAccess( String name )
    {
        Permission permission = SHARED.get( name );
        if( permission == null )
        {
            return !isSystemPermissionsEnabled();
        }
        return checkAccess( permission );
    }
}
