/* Stand-in for the host server (task planner): one result of a job. */
package com.inet.taskplanner.server.api.result;

/**
 * One result of a job.
 */
public interface Result
{
    /**
     * @return the kind of this result
     */
    ResultFlavor getFlavor();
}
