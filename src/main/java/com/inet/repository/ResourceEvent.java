package com.inet.repository;

import java.util.Map;

import javax.swing.event.ChangeEvent;

/**
 * A ResourceEvent is fired when a CCResource changes. It contains the {@link CCResource} and how the
 * resource has changed.
 */
public class ResourceEvent extends ChangeEvent
{
    private int changeType = 0;

    private Map<String, Object> properties = null;

    /**
     * Constructs a ResourceEvent object.
     *
     * @param resource
     *            the source CCResource
     * @param changeType
     *            the type of change
     * @param properties
     *            additional properties of the change
     */
    public ResourceEvent( CCResource resource, int changeType, Map<String, Object> properties )
    {
        super(resource);
        this.changeType = changeType;
        // The map is kept as passed and may be null. getProperties returns it as is.
        this.properties = properties;
    }

    /**
     * @return the CCResource that changed
     */
    public CCResource getResource()
    {
        // Must use super.getSource(), because getSource is overridden to call this method.
        return (CCResource)super.getSource();
    }

    /**
     * Returns the type of change that produced this ResourceEvent.
     *
     * @return the change type
     */
    public int getChangeType()
    {
        return changeType;
    }

    /**
     * @return additional changed properties
     */
    public Map<String, Object> getProperties()
    {
        return properties;
    }


    @Override public Object getSource()
    {
        return getResource();
    }
}
