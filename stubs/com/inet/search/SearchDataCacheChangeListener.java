/* Stand-in for the host server: told when an entry of a search data cache changes. */
package com.inet.search;

import java.util.Map;

/**
 * Listens to an {@link AbstractSearchDataCache}, as the index does to keep itself current.
 */
public interface SearchDataCacheChangeListener
{
    /**
     * @param key the id of the new entry
     * @param data its values by tag name
     */
    void entryAdded( Object key, Map<String, Object> data );

    /**
     * @param key the id of the removed entry, may be null if unknown
     * @param data its last values, may be null
     */
    void entryRemoved( Object key, Map<String, Object> data );

    /**
     * @param key the id of the entry
     * @param oldData its values before the change
     * @param newData its values now
     */
    void entryChanged( Object key, Map<String, Object> oldData, Map<String, Object> newData );
}
