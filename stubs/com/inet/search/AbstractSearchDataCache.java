/* Stand-in for the host server: the data source of a search index. */
package com.inet.search;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lists the ids of all entries, answers the values of one entry, and tells its listeners about changes.
 * @param <T> the type of the ids
 */
public abstract class AbstractSearchDataCache<T> implements Iterable<T>
{
    private final CopyOnWriteArrayList<SearchDataCacheChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param key the id of an entry
     * @return its values by tag name, or null if there is no such entry
     */
    public abstract Map<String, Object> getCacheEntry( Object key );

    /**
     * @param listener to tell about changes
     */
    public void addListener( SearchDataCacheChangeListener listener )
    {
        listeners.addIfAbsent( listener );
    }

    /**
     * @param listener no longer to tell
     */
    public void removeListener( SearchDataCacheChangeListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * @return the current listeners
     */
    public SearchDataCacheChangeListener[] getListeners()
    {
        return listeners.toArray( new SearchDataCacheChangeListener[0] );
    }
}
