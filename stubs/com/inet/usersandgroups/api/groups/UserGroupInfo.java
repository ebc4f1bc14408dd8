/* Stand-in for the host server: what is known of a group at one moment. */
package com.inet.usersandgroups.api.groups;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.UserGroupField;

/**
 * A group as it was when it was asked for: id, name, type and field values.
 */
public class UserGroupInfo implements Serializable
{
    private final GUID id;

    private final String name;

    private final GroupType type;

    private final HashMap<String, Object> values;

    UserGroupInfo( GUID id, String name, GroupType type, Map<String, Object> values )
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.values = new HashMap<>( values );
    }

    /**
     * @return the group's id
     */
    public GUID getID()
    {
        return id;
    }

    /**
     * @return the group's name
     */
    public String getDisplayName()
    {
        return name;
    }

    /**
     * @param field a field
     * @param <T> the type of the values
     * @return the group's value of the field, null if it has none
     */
    @SuppressWarnings( "unchecked" )
    public <T> T getValue( UserGroupField<T> field )
    {
        return (T)values.get( field.getKey() );
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof UserGroupInfo && ((UserGroupInfo)obj).id.equals( id );
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
