/* Stand-in for the host server (task planner): the error codes of task runs. */
package com.inet.taskplanner.server.api.error;

/**
 * Error codes of task runs.
 */
public enum TaskPlannerCodes
{
    /** A result file could not be written. */
    FileCannotBeWritten
}
