/* Stand-in for the host server (task planner): settings that are not valid. */
package com.inet.taskplanner.server.api.error;

import java.util.Arrays;
import java.util.List;

/**
 * The settings of a task part are not valid.
 */
public class ValidationException extends Exception
{
    private final List<String> messages;

    /**
     * @param messages the reasons, already translated
     */
    public ValidationException( String[] messages )
    {
        super( String.join( "; ", messages ) );
        this.messages = Arrays.asList( messages );
    }

    /**
     * @return the reasons
     */
    public List<String> getMessages()
    {
        return messages;
    }
}
