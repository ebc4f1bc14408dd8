/* Stand-in for the host server: one hit of a search. */
package com.inet.search;

/**
 * A found entry.
 * @param <T> the type of the id
 */
public class SearchResultEntry<T>
{
    private final T id;

    /**
     * @param id the id of the found entry
     */
    public SearchResultEntry( T id )
    {
        this.id = id;
    }

    /**
     * @return the id of the found entry
     */
    public T getId()
    {
        return id;
    }
}
