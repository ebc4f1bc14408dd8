/* Stand-in for the host server: the hits of a search. */
package com.inet.search;

import java.util.List;

/**
 * The found entries, in order.
 * @param <T> the type of the ids
 */
public class SearchResult<T>
{
    private final List<SearchResultEntry<T>> entries;

    /**
     * @param entries the found entries
     */
    public SearchResult( List<SearchResultEntry<T>> entries )
    {
        this.entries = entries;
    }

    /**
     * @return the found entries
     */
    public List<SearchResultEntry<T>> getEntries()
    {
        return entries;
    }
}
