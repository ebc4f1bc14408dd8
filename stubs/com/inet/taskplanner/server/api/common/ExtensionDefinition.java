/* Stand-in for the host server (task planner): the stored settings of one part of a task. */
package com.inet.taskplanner.server.api.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A part of a task (a job, a result action): the extension that runs it and its properties.
 */
public abstract class ExtensionDefinition
{
    private final String extensionName;

    private final Map<String, String> properties = new HashMap<>();

    /**
     * @param extensionName the name of the extension
     */
    protected ExtensionDefinition( String extensionName )
    {
        this.extensionName = extensionName;
    }

    /**
     * @return the name of the extension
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

    /**
     * @return all properties
     */
    public Map<String, String> getProperties()
    {
        return properties;
    }
}
