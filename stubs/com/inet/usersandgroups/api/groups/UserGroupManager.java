/* Stand-in for the host server: the groups, kept in memory. */
package com.inet.usersandgroups.api.groups;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.inet.id.GUID;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserGroupField;

/**
 * Keeps the groups, their field values and their members. Every user is a member of the all-users
 * group; the all-users and the administrators group always exist.
 */
public class UserGroupManager
{
    private static final UserGroupManager INSTANCE = new UserGroupManager();

    private final Map<GUID, Group> groups = new LinkedHashMap<>();

    private UserGroupManager()
    {
        add( UsersAndGroups.GROUPID_ALLUSERS, UsersAndGroups.GROUP_ALLUSERS.getName(), UsersAndGroups.GROUP_ALLUSERS.getType() );
        add( new GUID(), UsersAndGroups.GROUP_ADMINISTRATORS.getName(), UsersAndGroups.GROUP_ADMINISTRATORS.getType() );
    }

    /**
     * @return the manager
     */
    public static UserGroupManager getInstance()
    {
        return INSTANCE;
    }

    private Group add( GUID id, String name, GroupType type )
    {
        Group group = new Group( id, name, type );
        groups.put( id, group );
        return group;
    }

    /**
     * @param id a group's id
     * @return the group, null if none has the id
     */
    public synchronized UserGroupInfo getGroup( GUID id )
    {
        Group group = groups.get( id );
        return group == null ? null : group.info();
    }

    /**
     * @param key a group's name and type
     * @return the group, null if none
     */
    public UserGroupInfo getGroup( UserGroupKey key )
    {
        return getGroup( key.getName(), key.getType() );
    }

    /**
     * @param name a group's name, case ignored
     * @param type the group's type
     * @return the group, null if none
     */
    public synchronized UserGroupInfo getGroup( String name, GroupType type )
    {
        Group group = find( name, type );
        return group == null ? null : group.info();
    }

    private Group find( String name, GroupType type )
    {
        for( Group group : groups.values() )
        {
            if( group.name.equalsIgnoreCase( name ) && group.type.equals( type ) )
            {
                return group;
            }
        }
        return null;
    }

    /**
     * @return all groups
     */
    public synchronized Set<UserGroupInfo> getAllGroups()
    {
        Set<UserGroupInfo> result = new LinkedHashSet<>();
        for( Group group : groups.values() )
        {
            result.add( group.info() );
        }
        return result;
    }

    /**
     * @param userId a user's id
     * @return the groups the user is a member of, the all-users group included
     */
    public synchronized Set<UserGroupInfo> getGroupsForUser( GUID userId )
    {
        Set<UserGroupInfo> result = new LinkedHashSet<>();
        if( userId == null )
        {
            return result;
        }
        for( Group group : groups.values() )
        {
            if( group.id.equals( UsersAndGroups.GROUPID_ALLUSERS ) || group.members.contains( userId ) )
            {
                result.add( group.info() );
            }
        }
        return result;
    }

    /**
     * @param name the new group's name
     * @param type its type
     * @param data its field values
     * @return the new group's id
     * @throws IllegalArgumentException if a group of that name and type exists or a value is not
     *             allowed
     */
    public synchronized GUID createGroup( String name, GroupType type, MutableUserGroupData data )
    {
        if( find( name, type ) != null )
        {
            throw new IllegalArgumentException( "A group named " + name + " exists." );
        }
        validate( data );
        Group group = add( new GUID(), name, type );
        apply( group, data );
        return group.id;
    }

    /**
     * Sets field values of a group; a null value clears the field.
     * @param groupId the group
     * @param data the values
     * @throws IllegalArgumentException if the group is unknown or a value is not allowed
     */
    public synchronized void updateGroupData( GUID groupId, MutableUserGroupData data )
    {
        Group group = groups.get( groupId );
        if( group == null )
        {
            throw new IllegalArgumentException( "Unknown group " + groupId );
        }
        validate( data );
        apply( group, data );
    }

    /**
     * @param userId a user
     * @param groupId a group
     * @throws IllegalArgumentException if the group is unknown
     */
    public synchronized void addUserToGroup( GUID userId, GUID groupId )
    {
        Group group = groups.get( groupId );
        if( group == null )
        {
            throw new IllegalArgumentException( "Unknown group " + groupId );
        }
        group.members.add( userId );
    }

    /**
     * Deletes a group; the all-users and the administrators group stay.
     * @param groupId the group
     */
    public synchronized void deleteGroup( GUID groupId )
    {
        Group group = groups.get( groupId );
        if( group != null && !group.id.equals( UsersAndGroups.GROUPID_ALLUSERS )
            && group != find( UsersAndGroups.GROUP_ADMINISTRATORS.getName(), UsersAndGroups.GROUP_ADMINISTRATORS.getType() ) )
        {
            groups.remove( groupId );
        }
    }

    private static void validate( MutableUserGroupData data )
    {
        for( UserGroupField<?> field : data.getFields() )
        {
            Object value = data.get( field );
            if( value != null )
            {
                field.validate( value );
            }
        }
    }

    private static void apply( Group group, MutableUserGroupData data )
    {
        for( UserGroupField<?> field : data.getFields() )
        {
            Object value = data.get( field );
            if( value == null )
            {
                group.values.remove( field.getKey() );
            }
            else
            {
                group.values.put( field.getKey(), value );
            }
        }
    }

    /**
     * A group as kept here.
     */
    private static class Group
    {
        private final GUID id;

        private final String name;

        private final GroupType type;

        private final Map<String, Object> values = new HashMap<>();

        private final Set<GUID> members = new HashSet<>();

        Group( GUID id, String name, GroupType type )
        {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        UserGroupInfo info()
        {
            return new UserGroupInfo( id, name, type, values );
        }
    }
}
