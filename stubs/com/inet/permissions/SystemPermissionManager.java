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
     * Adds a system permission.
     * @param name the permission's name
     * @param category the group of permissions it is listed in
     * @param parent the permission it belongs to, or null
     * @param order its place in the list
     * @param defaultOn not used by this stand-in
     * @param owner the plug-in class adding it
     * @return the permission
     */
    public static Permission add( String name, String category, Permission parent, int order, boolean defaultOn, Class<?> owner )
    {
        return Permission.valueOfExistingOrCreate( name );
    }
}
