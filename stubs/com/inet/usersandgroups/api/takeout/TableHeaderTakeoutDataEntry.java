/* Stand-in for the host server (users and groups): the column headers of a takeout table. */
package com.inet.usersandgroups.api.takeout;

import java.util.Arrays;
import java.util.List;

/**
 * Starts a table: the column headers of the rows that follow.
 */
public class TableHeaderTakeoutDataEntry implements TakeoutDataEntry
{
    private final List<String> headers;

    /**
     * @param headers the column headers
     */
    public TableHeaderTakeoutDataEntry( String... headers )
    {
        this.headers = Arrays.asList( headers );
    }

    /**
     * @return the column headers
     */
    public List<String> getHeaders()
    {
        return headers;
    }
}
