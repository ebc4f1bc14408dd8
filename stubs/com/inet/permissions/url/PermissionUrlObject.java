/* Stand-in for the host server: the rights defined on one folder. */
package com.inet.permissions.url;

import java.io.Serializable;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The rights of users and groups (roles) on one folder, as a bit mask: 4 read, 2 write, 1 execute.
 */
public class PermissionUrlObject implements Serializable
{
    private EntryList permissions = new EntryList();

    /**
     * Adds rights of a user to those he has here.
     * @param userId the user
     * @param permission the rights to add
     */
    public void addUserPermission( GUID userId, int permission )
    {
        permissions.setUserPermission( userId, permissions.getUserPermission( userId ) | permission );
    }

    /**
     * Adds rights of a group to those it has here.
     * @param groupId the group
     * @param permission the rights to add
     */
    public void addRolePermission( GUID groupId, int permission )
    {
        permissions.setGroupPermission( groupId, permissions.getGroupPermission( groupId ) | permission );
    }

    /**
     * Takes rights of a user away; without rights left his entry goes.
     * @param userId the user
     * @param permission the rights to take away
     */
    public void removeUserPermission( GUID userId, int permission )
    {
        permissions.setUserPermission( userId, permissions.getUserPermission( userId ) & ~permission );
    }

    /**
     * Takes rights of a group away; without rights left its entry goes.
     * @param groupId the group
     * @param permission the rights to take away
     */
    public void removeRolePermission( GUID groupId, int permission )
    {
        permissions.setGroupPermission( groupId, permissions.getGroupPermission( groupId ) & ~permission );
    }

    /**
     * @return the rights of the current user here: his own entry combined with the entries of his
     *         groups; 0 without a current user
     */
    public int getAccess()
    {
        GUID userId = UserManager.getInstance().getCurrentUserAccountID();
        if( userId == null )
        {
            return 0;
        }
        int access = permissions.getUserPermission( userId );
        for( UserGroupInfo group : UserGroupManager.getInstance().getGroupsForUser( userId ) )
        {
            access |= permissions.getGroupPermission( group.getID() );
        }
        return access;
    }

    /**
     * @return the users with rights here
     */
    public GUID[] getUserIds()
    {
        return permissions.getUserIds().toArray( new GUID[0] );
    }

    /**
     * @return the groups with rights here
     */
    public GUID[] getRoleIds()
    {
        return permissions.getGroupIds().toArray( new GUID[0] );
    }

    /**
     * @return the entries
     */
    public EntryList getPermissions()
    {
        return permissions;
    }

    /**
     * @param permissions the entries to keep from now on
     */
    public void setPermissions( EntryList permissions )
    {
        this.permissions = permissions;
    }

    /**
     * @return whether no user or group has an entry
     */
    public boolean isEmpty()
    {
        return permissions.getUserIds().isEmpty() && permissions.getGroupIds().isEmpty();
    }
}
