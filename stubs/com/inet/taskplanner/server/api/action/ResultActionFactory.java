/* Stand-in for the host server (task planner): the extension point for result actions. */
package com.inet.taskplanner.server.api.action;

import com.inet.id.GUID;
import com.inet.plugin.NamedExtension;
import com.inet.taskplanner.server.api.common.SummaryInfo;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.util.List;

/**
 * Creates the result actions of one kind from their stored settings. The task planner validates
 * the settings before it creates an action.
 * @param <T> the type of the actions
 */
public abstract class ResultActionFactory<T extends ResultAction> implements NamedExtension
{
    private final String extensionName;

    /**
     * @param extensionName the unique name of this kind of result action
     */
    protected ResultActionFactory( String extensionName )
    {
        this.extensionName = extensionName;
    }

    /**
     * @return the unique name of this kind of result action
     */
    @Override
    public String getExtensionName()
    {
        return extensionName;
    }

    /**
     * @param actionDefinition the settings
     * @return the kinds of results the action handles
     */
    public abstract List<ResultFlavor> getSupportedFlavors( ResultActionDefinition actionDefinition );

    /**
     * @param taskFileGuid the id of the task
     * @return what the settings dialog shows
     */
    public abstract ResultActionInfo getInformation( GUID taskFileGuid );

    /**
     * @param definition validated settings
     * @param taskFileGuid the id of the task
     * @return the new action
     */
    protected abstract T createInstanceFrom( ResultActionDefinition definition, GUID taskFileGuid );

    /**
     * @param definition the settings
     * @param taskFileGuid the id of the task
     * @throws ValidationException if the settings are not valid
     */
    protected abstract void validate( ResultActionDefinition definition, GUID taskFileGuid ) throws ValidationException;

    /**
     * @param definition the settings
     * @return the summary shown in the task overview
     */
    public abstract SummaryInfo getSummary( ResultActionDefinition definition );

    /**
     * @return whether the current user may use this kind of action
     */
    public boolean isAvailable()
    {
        return true;
    }
}
