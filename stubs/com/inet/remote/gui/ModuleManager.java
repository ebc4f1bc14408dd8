/* Stand-in for the host server: the module manager of a web GUI application. */
package com.inet.remote.gui;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;

import nextapp.echo2.app.ApplicationInstance;

/**
 * Handed to the module that fills an application; checks the user's access to modules.
 */
public class ModuleManager
{
    /**
     * Tells whether the current user lacks the permission the module requires; if so, the running
     * application shows its "access denied" answer in place of the module, and the caller shows nothing.
     * @param module the module
     * @return true if access is denied
     */
    public static boolean checkForRedirectToAccessDenied( IModule module )
    {
        Permission permission = module.getRequiredPermission();
        boolean denied = permission != null && !SystemPermissionChecker.checkAccess( permission );
        if( denied && ApplicationInstance.getActive() instanceof MainRemoteApplication )
        {
            ( (MainRemoteApplication)ApplicationInstance.getActive() ).denyAccess();
        }
        return denied;
    }
}
