/* Stand-in for the host server: one page of the help. */
package com.inet.plugin.help;

/**
 * A help page, known by its key.
 */
public class HelpPage
{
    private final String key;

    /**
     * @param key the page's key
     */
    public HelpPage( String key )
    {
        this.key = key;
    }

    /**
     * @return the page's key
     */
    public String getKey()
    {
        return key;
    }
}
