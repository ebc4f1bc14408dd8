/* Stand-in for the host server: a field whose values groups keep. */
package com.inet.usersandgroups.api;

/**
 * A field of groups, known by its key.
 * @param <T> the type of the values
 */
public class UserGroupField<T>
{
    private final String key;

    /**
     * @param key the field's key
     */
    public UserGroupField( String key )
    {
        this.key = key;
    }

    /**
     * @return the field's key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the value used while a group has none; this base has none
     */
    public T getDefaultValue()
    {
        return null;
    }

    /**
     * Checks a value before a group keeps it; this base accepts every value.
     * @param value the value
     * @throws IllegalArgumentException if the value is not allowed
     * @throws IllegalStateException if no value may be set now
     */
    public void validate( Object value ) throws IllegalArgumentException, IllegalStateException
    {
    }
}
