/* Stand-in for the host server: the rights of users and groups on one folder. */
package com.inet.permissions.url;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.inet.id.GUID;

/**
 * The rights (bit mask: 4 read, 2 write, 1 execute) of users and of groups.
 */
public class EntryList implements Serializable
{
    private final Map<GUID, Integer> users = new LinkedHashMap<>();

    private final Map<GUID, Integer> groups = new LinkedHashMap<>();

    /**
     * @return the users with an entry
     */
    public Set<GUID> getUserIds()
    {
        return Collections.unmodifiableSet( users.keySet() );
    }

    /**
     * @return the groups with an entry
     */
    public Set<GUID> getGroupIds()
    {
        return Collections.unmodifiableSet( groups.keySet() );
    }

    /**
     * @param userId a user
     * @return the user's rights, 0 without an entry
     */
    public int getUserPermission( GUID userId )
    {
        return users.getOrDefault( userId, 0 );
    }

    /**
     * @param groupId a group
     * @return the group's rights, 0 without an entry
     */
    public int getGroupPermission( GUID groupId )
    {
        return groups.getOrDefault( groupId, 0 );
    }

    /**
     * @param userId a user
     * @param permission the rights; 0 removes the entry
     */
    void setUserPermission( GUID userId, int permission )
    {
        set( users, userId, permission );
    }

    /**
     * @param groupId a group
     * @param permission the rights; 0 removes the entry
     */
    void setGroupPermission( GUID groupId, int permission )
    {
        set( groups, groupId, permission );
    }

    private static void set( Map<GUID, Integer> map, GUID id, int permission )
    {
        if( permission == 0 )
        {
            map.remove( id );
        }
        else
        {
            map.put( id, permission & 7 );
        }
    }
}
