/* Stand-in for the host server: refuses a name that is already taken. */
package com.inet.remote.gui.echo2;

import java.io.Serializable;

/**
 * Checks a name typed in an {@link InputDialog} against the names that already exist.
 */
public class NameInputVerifier implements Serializable
{
    private final String[] existingNames;

    private final String message;

    private final boolean ignoreCase;

    /**
     * @param existingNames the names already taken
     * @param message the message shown when the name is taken
     * @param ignoreCase whether names differing only in case count as the same
     */
    public NameInputVerifier( String[] existingNames, String message, boolean ignoreCase )
    {
        this.existingNames = existingNames.clone();
        this.message = message;
        this.ignoreCase = ignoreCase;
    }

    /**
     * @param name the name typed
     * @return null if the name is free, else the message
     */
    public String verify( String name )
    {
        for( String existing : existingNames )
        {
            if( ignoreCase ? existing.equalsIgnoreCase( name ) : existing.equals( name ) )
            {
                return message;
            }
        }
        return null;
    }
}
