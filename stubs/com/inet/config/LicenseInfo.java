/* Stand-in for the host server: the result of reading the licence key. */
package com.inet.config;

import java.util.Collections;
import java.util.Map;

/**
 * What the licence key says: whether it is valid, why not, and its attributes.
 */
public class LicenseInfo
{
    private final boolean valid;

    private final String errorMessage;

    private final Map<String, Object> attributes;

    LicenseInfo( boolean valid, String errorMessage, Map<String, Object> attributes )
    {
        this.valid = valid;
        this.errorMessage = errorMessage;
        this.attributes = Collections.unmodifiableMap( attributes );
    }

    /**
     * @return whether the licence is valid
     */
    public boolean isValid()
    {
        return valid;
    }

    /**
     * @return why the licence is not valid
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * @return the licence's attributes
     */
    public Map<String, Object> getAttributes()
    {
        return attributes;
    }
}
