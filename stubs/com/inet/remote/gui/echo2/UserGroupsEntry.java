/* Stand-in for the host server: a user or group account shown by its display name. */
package com.inet.remote.gui.echo2;

import java.io.Serializable;

import com.inet.id.GUID;

/**
 * An entry of a list of users or groups: the account's id and the name shown for it.
 */
public class UserGroupsEntry implements Serializable
{
    private final GUID id;

    private final String name;

    /**
     * @param id the id of the user or group
     * @param name the name shown
     */
    public UserGroupsEntry( GUID id, String name )
    {
        this.id = id;
        this.name = name;
    }

    /**
     * @return the id of the user or group
     */
    public GUID getId()
    {
        return id;
    }

    /**
     * @return the name shown
     */
    @Override
    public String toString()
    {
        return name;
    }
}
