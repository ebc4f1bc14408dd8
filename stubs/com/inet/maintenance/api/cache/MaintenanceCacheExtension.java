/* Stand-in for the host server: a cache the maintenance page shows. */
package com.inet.maintenance.api.cache;

import java.util.List;

/**
 * A cache the maintenance page shows with its size, and the actions it offers for it.
 */
public interface MaintenanceCacheExtension
{
    /**
     * @return the name identifying the cache
     */
    String getName();

    /**
     * @return the number of entries in the cache
     */
    int getEntryCount();

    /**
     * @return true while the cache is being rebuilt
     */
    boolean isRunning();

    /**
     * @return the actions offered for the cache
     */
    List<MaintenanceCacheAction> getActions();
}
