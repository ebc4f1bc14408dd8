/* Stand-in for the host server (task planner): the stored settings of one task. */
package com.inet.taskplanner.server.api;

import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.job.JobDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A task: its jobs and the actions that handle their results.
 */
public class TaskDefinition
{
    private final List<JobDefinition> jobs = new ArrayList<>();

    private final List<ResultActionDefinition> resultActions = new ArrayList<>();

    /**
     * @return the jobs of this task (modifiable)
     */
    public List<JobDefinition> getJobs()
    {
        return jobs;
    }

    /**
     * @return the result actions of this task (modifiable)
     */
    public List<ResultActionDefinition> getResultActions()
    {
        return resultActions;
    }
}
