/* Stand-in for the host server: the registry where plug-ins add their system permissions. */
package com.inet.permissions;

/**
 * Adds system permissions.
 */
public class SystemPermissionManager
{
    private SystemPermissionManager()
    {
    }

    /**
     * Adds a system permission. This stand-in keeps only its name; it lists no permissions.
     * @param name the permission's name
     * @param category not used by this stand-in
     * @param parent not used by this stand-in
     * @param order not used by this stand-in
     * @param defaultOn not used by this stand-in
     * @param owner not used by this stand-in
     * @return the permission
     */
    public static Permission add( String name, String category, Permission parent, int order, boolean defaultOn, Class<?> owner )
    {
        return Permission.valueOfExistingOrCreate( name );
    }
}
