/* Stand-in for the host server's library: string helpers. */
package com.inet.lib.util;

/**
 * Helpers for strings.
 */
public class StringFunctions
{
    private StringFunctions()
    {
    }

    /**
     * @param text a text or null
     * @return whether it is null or empty
     */
    public static boolean isEmpty( String text )
    {
        return text == null || text.isEmpty();
    }
}
