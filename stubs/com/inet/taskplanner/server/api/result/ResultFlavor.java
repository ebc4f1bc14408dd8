/* Stand-in for the host server (task planner): the kinds of results a job can produce. */
package com.inet.taskplanner.server.api.result;

/**
 * The kind of a job result.
 */
public enum ResultFlavor
{
    /** A file with a name and content. */
    FILE
}
