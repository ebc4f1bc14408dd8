/* Stand-in for the host server (setup wizard): the warnings collected while a step runs. */
package com.inet.setupwizard.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the problems a step reports without failing; one collection per thread running steps.
 */
public class StepExecutionWarnings
{
    private static final ThreadLocal<StepExecutionWarnings> CURRENT = ThreadLocal.withInitial( StepExecutionWarnings::new );

    private final List<String> errors = new ArrayList<>();

    /**
     * @return the warnings of the current thread
     */
    public static StepExecutionWarnings get()
    {
        return CURRENT.get();
    }

    /**
     * Adds an error that did not stop the setup.
     * @param message the message
     */
    public void error( InfoMessageGetter message )
    {
        errors.add( message.getMessage() );
    }

    /**
     * @return the errors reported so far (modifiable)
     */
    public List<String> getErrors()
    {
        return errors;
    }
}
