/* Stand-in for the host server (task planner): a failed task step. */
package com.inet.taskplanner.server.api.error;

/**
 * A task step failed.
 */
public class TaskExecutionException extends Exception
{
    private final TaskPlannerCodes code;

    /**
     * @param cause the cause
     * @param code the error code
     */
    public TaskExecutionException( Throwable cause, TaskPlannerCodes code )
    {
        super( code + ": " + ( cause == null ? null : cause.getMessage() ), cause );
        this.code = code;
    }

    /**
     * @return the error code
     */
    public TaskPlannerCodes getCode()
    {
        return code;
    }
}
