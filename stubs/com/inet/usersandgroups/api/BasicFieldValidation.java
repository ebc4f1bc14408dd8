/* Stand-in for the host server: common checks of field values. */
package com.inet.usersandgroups.api;

/**
 * Common checks of field values.
 */
public class BasicFieldValidation
{
    private BasicFieldValidation()
    {
    }

    /**
     * @param value a value
     * @throws IllegalArgumentException if the value is null
     */
    public static void throwIfNull( Object value ) throws IllegalArgumentException
    {
        if( value == null )
        {
            throw new IllegalArgumentException( "The value must not be null." );
        }
    }
}
