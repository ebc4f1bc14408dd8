/* Stand-in for the host server (task planner): settings that are not valid. */
package com.inet.taskplanner.server.api.error;

/**
 * The settings of a task part are not valid.
 */
public class ValidationException extends Exception
{
    /**
     * @param messages the reasons, already translated
     */
    public ValidationException( String[] messages )
    {
        super( String.join( "; ", messages ) );
    }
}
