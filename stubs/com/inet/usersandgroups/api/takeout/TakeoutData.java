/* Stand-in for the host server (users and groups): one data set of a user's data takeout. */
package com.inet.usersandgroups.api.takeout;

import java.util.List;

/**
 * One named data set of a user's data takeout.
 */
public class TakeoutData
{
    private final String name;

    private final String description;

    private final List<? extends TakeoutDataEntry> entries;

    /**
     * @param name the name of the data set
     * @param description a description, or null
     * @param entries the entries, in order
     */
    public TakeoutData( String name, String description, List<? extends TakeoutDataEntry> entries )
    {
        this.name = name;
        this.description = description;
        this.entries = entries;
    }

    /**
     * @return the name of the data set
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the entries, in order
     */
    public List<? extends TakeoutDataEntry> getEntries()
    {
        return entries;
    }
}
