/* Stand-in for the host server (task planner): the stored settings of one job of a task. */
package com.inet.taskplanner.server.api.job;

import com.inet.taskplanner.server.api.common.ExtensionDefinition;

/**
 * A job of a task: the job extension that runs it and its properties.
 */
public class JobDefinition extends ExtensionDefinition
{
    /**
     * @param extensionName the name of the job extension
     */
    public JobDefinition( String extensionName )
    {
        super( extensionName );
    }
}
