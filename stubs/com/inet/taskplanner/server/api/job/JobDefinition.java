/* Stand-in for the host server (task planner): the stored settings of one job of a task. */
package com.inet.taskplanner.server.api.job;

import java.util.HashMap;
import java.util.Map;

/**
 * A job of a task: the extension that runs it and its properties.
 */
public class JobDefinition
{
    private final String extensionName;

    private final Map<String, String> properties = new HashMap<>();

    /**
     * @param extensionName the name of the job extension
     */
    public JobDefinition( String extensionName )
    {
        this.extensionName = extensionName;
    }

    /**
     * @return the name of the job extension
     */
    public String getExtensionName()
    {
        return extensionName;
    }

    /**
     * @param key the property name
     * @return the value or null
     */
    public String getProperty( String key )
    {
        return properties.get( key );
    }

    /**
     * @param key the property name
     * @param value the value
     */
    public void setProperty( String key, String value )
    {
        properties.put( key, value );
    }
}
