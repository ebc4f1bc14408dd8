package com.inet.repository.permission;

/**
 * This class defines the permissions in global and local.
 *
 */
public class PermissionDefiner
{
    /**
     * Both parts are fixed at construction.
     */
    private final int globalPermission;

    private final int localPermission;

    /**
     * New instance
     *
     * @param globalPermission the global permission
     * @param localPermission the local permission
     */
    public PermissionDefiner( int globalPermission, int localPermission )
    {
        this.globalPermission = globalPermission;
        this.localPermission = localPermission;
    }

    /**
     * The global permission to use.
     *
     * @return permission
     */
    public int getGlobalPermission()
    {
        return globalPermission;
    }

    /**
     * The local permission to use.
     *
     * @return permission
     */
    public int getLocalPermission()
    {
        return localPermission;
    }

    /**
     * The result of getGlobalPermission() | getLocalPermission().
     *
     * @return the combined permission
     */
    public int getCombinedPermission()
    {
        // e.g. global 1 and local 4 give 5.
        return globalPermission | localPermission;
    }

    @Override
    public String toString()
    {
        // Decimal digits are concatenated without a separator, e.g. 7 and 0 give "70".
        return "" + globalPermission + localPermission;
    }

}
