/* Stand-in for the host server (users and groups): a row of texts in a user's data takeout. */
package com.inet.usersandgroups.api.takeout;

import java.util.Arrays;
import java.util.List;

/**
 * A row: a key and its texts.
 */
public class TextTakeoutDataEntry implements TakeoutDataEntry
{
    private final String key;

    private final List<String> values;

    /**
     * @param key the key of the row
     * @param values the texts
     */
    public TextTakeoutDataEntry( String key, String... values )
    {
        this.key = key;
        this.values = Arrays.asList( values );
    }

    /**
     * @return the key of the row
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the texts
     */
    public List<String> getValues()
    {
        return values;
    }
}
