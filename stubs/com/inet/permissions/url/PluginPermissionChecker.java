/* Stand-in for the host server: a plug-in's check of report locations and execute rights. */
package com.inet.permissions.url;

import java.net.URL;

import com.inet.permissions.AccessDeniedException;

/**
 * Checks the URLs of one protocol before a report is run from them.
 */
public interface PluginPermissionChecker
{
    /**
     * @param url the report's URL
     * @return true if the checker handles the URL and the current user may run it, false if the
     *         checker does not handle it
     * @throws AccessDeniedException if the current user may not run it
     */
    boolean checkExecutePermission( URL url ) throws AccessDeniedException;

    /**
     * @param url the report's URL
     * @return true if the checker handles the URL and it is an allowed location, false if the
     *         checker does not handle it
     * @throws AccessDeniedException if the location is not allowed
     */
    boolean checkReportLocation( URL url ) throws AccessDeniedException;
}
