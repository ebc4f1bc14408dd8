/* Stand-in for the host server (task planner): the user-facing view of the tasks. */
package com.inet.taskplanner.server.internalapi;

/**
 * The tasks as seen by the users. The stand-in keeps all tasks in memory in the
 * {@link com.inet.taskplanner.server.api.TaskPlanner}, so there is nothing to read again.
 */
public class TaskPlannerForUsers
{
    private static final TaskPlannerForUsers INSTANCE = new TaskPlannerForUsers();

    /**
     * @return the instance
     */
    public static TaskPlannerForUsers getInstance()
    {
        return INSTANCE;
    }

    /**
     * Reads all tasks again from storage. The in-memory tasks are always current.
     */
    public void reloadAll()
    {
        // nothing stored outside memory
    }
}
