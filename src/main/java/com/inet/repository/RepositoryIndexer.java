package com.inet.repository;

/**
 * Interface for indexing, searching in index and filling index
 */
public interface RepositoryIndexer
{

    /**
     * Reindexes the encapsulated repository.
     */
    void reIndex();

    /**
     * number of items in the index
     *
     * @return the index count
     */
    public int getIndexCount();

    /**
     * indicates if reindexing is running
     *
     * @return boolean
     */
    public boolean isReindexRunning();

    /**
     * indicates if indexer is running
     *
     * @return boolean
     */
    public boolean isRunning();

    /**
     * start index
     */
    public void startIndex();

    /**
     * stop index
     */
    public void stopIndex();
}
