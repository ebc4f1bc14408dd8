/* Stand-in for the host server: gives the current configuration. */
package com.inet.config;

/**
 * Access to the current configuration.
 */
public class ConfigurationManager
{
    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private final Configuration current = new Configuration();

    /**
     * @return the manager
     */
    public static ConfigurationManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the configuration in use
     */
    public Configuration getCurrent()
    {
        return current;
    }
}
