/* Stand-in for the host server (task planner): one line of a summary. */
package com.inet.taskplanner.server.api.common;

/**
 * One line of a summary: a label and a value.
 */
public class SummaryEntry
{
    private final String label;

    private final String value;

    /**
     * @param label the label
     * @param value the value
     */
    public SummaryEntry( String label, String value )
    {
        this.label = label;
        this.value = value;
    }

    /**
     * @return the value
     */
    public String getValue()
    {
        return value;
    }
}
