/* Stand-in for the host server's licence key reader. No key is installed here, so the licence is never valid. */
package com.inet.config;

import java.util.Collections;

/**
 * Reads the installed licence key.
 */
public class ConfigKeyParser
{
    private ConfigKeyParser()
    {
    }

    /**
     * @return the licence: always invalid, with no attributes, since the stand-in has no key
     */
    public static LicenseInfo getCurrent()
    {
        return new LicenseInfo( false, "No licence key installed.", Collections.emptyMap() );
    }
}
