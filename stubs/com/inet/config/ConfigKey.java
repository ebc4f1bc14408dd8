/* Stand-in for the host server: the configuration keys the plug-in reads, with their types and defaults. */
package com.inet.config;

/**
 * A configuration key: its name, the type of its value and the default value.
 */
public final class ConfigKey
{
    /** The repositories as "location;active|location;active". */
    public static final ConfigKey CCREPOSITORY_PATHLIST = new ConfigKey( "repository.pathlist", String.class, "" );

    /** Whether users get home folders. */
    public static final ConfigKey USERDIRECTORIES_ENABLED = new ConfigKey( "userdirectories.enabled", Boolean.class, "true" );

    /** Whether the guest account gets a home folder. */
    public static final ConfigKey USERDIRECTORIES_GUEST_ACCOUNT_ENABLED = new ConfigKey( "userdirectories.guest.enabled", Boolean.class, "false" );

    /** The legacy rights of home folders (XML), only read by the migration. */
    public static final ConfigKey USERDIRECTORIES_PERMISSIONS = new ConfigKey( "userdirectories.permissions", String.class, null );

    /** Whether system permissions are checked. */
    public static final ConfigKey SYSTEMPERMISSION_ENABLED = new ConfigKey( "systempermission.enabled", Boolean.class, "false" );

    /** Whether reports may be loaded from repo: URLs. */
    public static final ConfigKey REPOLOCATION_ENABLED = new ConfigKey( "repolocation.enabled", Boolean.class, "true" );

    private final String key;

    private final Class<?> type;

    private final String defaultValue;

    private ConfigKey( String key, Class<?> type, String defaultValue )
    {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /**
     * @return the name under which the value is stored
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the type of the value
     */
    public Class<?> getType()
    {
        return type;
    }

    /**
     * @return the value used while none is set
     */
    public String getDefault()
    {
        return defaultValue;
    }
}
