/* Stand-in for the host server (setup wizard): waits until the users and groups can be used. */
package com.inet.setupwizard.basicsteps;

import com.inet.setupwizard.api.AutoSetupStep;
import com.inet.setupwizard.api.StepExecutionProgressListener;

/**
 * Waits until the user manager is ready. In the stand-in the users live in memory and are ready at
 * once, so it returns at once.
 */
public class UserManagerWait
{
    private UserManagerWait()
    {
    }

    /**
     * Returns once the users are ready.
     * @param listener where waiting is reported
     * @param step the waiting step
     */
    public static void waitForUserManagerVeto( StepExecutionProgressListener listener, AutoSetupStep step )
    {
        // users in memory are ready at once
    }
}
