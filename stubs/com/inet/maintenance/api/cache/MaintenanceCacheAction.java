/* Stand-in for the host server: an action the maintenance page offers for a cache. */
package com.inet.maintenance.api.cache;

/**
 * An action on a cache, such as rebuilding it.
 */
public interface MaintenanceCacheAction
{
    /**
     * @return the name identifying the action
     */
    String getName();

    /**
     * Runs the action.
     */
    void execute();
}
