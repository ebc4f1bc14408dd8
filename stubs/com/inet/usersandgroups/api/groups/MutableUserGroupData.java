/* Stand-in for the host server: field values to give a group. */
package com.inet.usersandgroups.api.groups;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.inet.usersandgroups.api.UserGroupField;

/**
 * Field values for a group, by field key; a null value clears the field.
 */
public class MutableUserGroupData
{
    private final Map<String, Object> values = new LinkedHashMap<>();

    private final Map<String, UserGroupField<?>> fields = new LinkedHashMap<>();

    /**
     * @param field the field
     * @param value its value, null to clear it
     * @param <T> the type of the values
     */
    public <T> void put( UserGroupField<T> field, T value )
    {
        values.put( field.getKey(), value );
        fields.put( field.getKey(), field );
    }

    /**
     * @param field the field
     * @param <T> the type of the values
     * @return the value given here, null if none
     */
    @SuppressWarnings( "unchecked" )
    public <T> T get( UserGroupField<T> field )
    {
        return (T)values.get( field.getKey() );
    }

    /**
     * @return the fields given a value here
     */
    List<UserGroupField<?>> getFields()
    {
        return new ArrayList<>( fields.values() );
    }
}
