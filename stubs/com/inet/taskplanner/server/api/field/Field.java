/* Stand-in for the host server (task planner): a field of a settings dialog. */
package com.inet.taskplanner.server.api.field;

/**
 * A field of a task part's settings dialog: the property it edits, its label and its value.
 */
public abstract class Field
{
    private final String key;

    private final String label;

    private String value;

    /**
     * @param key the name of the property the field edits
     * @param label the label shown
     */
    protected Field( String key, String label )
    {
        this.key = key;
        this.label = label;
    }

    /**
     * @return the value shown
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param value the value shown
     */
    public void setValue( String value )
    {
        this.value = value;
    }
}
