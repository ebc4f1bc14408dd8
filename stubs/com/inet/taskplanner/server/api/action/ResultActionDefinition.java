/* Stand-in for the host server (task planner): the stored settings of one result action of a task. */
package com.inet.taskplanner.server.api.action;

import com.inet.taskplanner.server.api.common.ExtensionDefinition;

/**
 * A result action of a task: the result action extension that runs it and its properties.
 */
public class ResultActionDefinition extends ExtensionDefinition
{
    /**
     * @param extensionName the name of the result action extension
     */
    public ResultActionDefinition( String extensionName )
    {
        super( extensionName );
    }
}
