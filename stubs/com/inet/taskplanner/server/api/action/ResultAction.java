/* Stand-in for the host server (task planner): the part of a task that handles job results. */
package com.inet.taskplanner.server.api.action;

import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.job.JobResultContainer;

import java.util.List;

/**
 * Handles the results of a task's jobs, for example by storing them.
 */
public abstract class ResultAction
{
    private volatile int progress;

    /**
     * Handles the results.
     * @param resultData the results of each job
     * @throws TaskExecutionException if the results could not be handled
     */
    public abstract void handle( List<JobResultContainer> resultData ) throws TaskExecutionException;

    /**
     * Asks a running {@link #handle(List)} to stop soon.
     */
    public void stopRequested()
    {
        // nothing to stop by default
    }

    /**
     * @param progress the progress in percent
     */
    protected void setProgress( int progress )
    {
        this.progress = progress;
    }

    /**
     * @return the last reported progress in percent
     */
    public int getProgress()
    {
        return progress;
    }
}
