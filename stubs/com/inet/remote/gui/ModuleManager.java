/* Stand-in for the host server: the module manager of a web GUI application. */
package com.inet.remote.gui;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;

/**
 * Handed to the module that fills an application; checks the user's access to modules.
 */
public class ModuleManager
{
    /**
     * Tells whether the current user lacks the permission the module requires; the caller then shows
     * nothing, as the host sends the user to its "access denied" page instead.
     * @param module the module
     * @return true if access is denied
     */
    public static boolean checkForRedirectToAccessDenied( IModule module )
    {
        Permission permission = module.getRequiredPermission();
        return permission != null && !SystemPermissionChecker.checkAccess( permission );
    }
}
