/* Stand-in for the host server: the fixed groups, group types and fields of users and groups. */
package com.inet.usersandgroups;

import java.util.Set;

import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.GroupType;
import com.inet.usersandgroups.api.groups.UserGroupKey;

/**
 * Constants of users and groups.
 */
public class UsersAndGroups
{
    /** The type of the all-users group. */
    public static final GroupType GROUPTYPE_ALLUSERS = new GroupType( "allusers" );

    /** The type of groups made by administrators. */
    public static final GroupType GROUPTYPE_STANDARD = new GroupType( "standard" );

    /** The id of the group every user belongs to. */
    public static final GUID GROUPID_ALLUSERS = GUID.valueOf( "0000000000000000000000000000a11a" );

    /** The group every user belongs to. */
    public static final UserGroupKey GROUP_ALLUSERS = new UserGroupKey( "All Users", GROUPTYPE_ALLUSERS );

    /** The group whose members are administrators. */
    public static final UserGroupKey GROUP_ADMINISTRATORS = new UserGroupKey( "Administrators", GROUPTYPE_STANDARD );

    /** The system permission to manage users and groups. */
    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER = Permission.valueOfExistingOrCreate( "usersandgroupsmanager" );

    /** The system permissions a group gives its members. */
    public static final UserGroupField<Set<Permission>> FIELD_PERMISSIONS = new UserGroupField<>( "permissions" );

    private UsersAndGroups()
    {
    }
}
