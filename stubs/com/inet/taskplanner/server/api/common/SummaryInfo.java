/* Stand-in for the host server (task planner): the summary of a task part. */
package com.inet.taskplanner.server.api.common;

import java.util.List;

/**
 * The summary of a task part, shown in the task overview.
 */
public class SummaryInfo
{
    private final List<SummaryEntry> entries;

    /**
     * @param entries the lines
     */
    public SummaryInfo( List<SummaryEntry> entries )
    {
        this.entries = entries;
    }

    /**
     * @return the lines
     */
    public List<SummaryEntry> getEntries()
    {
        return entries;
    }
}
