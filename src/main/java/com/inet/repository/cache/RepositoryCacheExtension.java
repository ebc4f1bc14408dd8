package com.inet.repository.cache;

import java.util.Collections;
import java.util.List;

import com.inet.maintenance.api.cache.MaintenanceCacheAction;
import com.inet.maintenance.api.cache.MaintenanceCacheExtension;
import com.inet.repository.RepositoryIndexer;

/**
 * Shows the search index of the active repository on the maintenance page: its number of entries,
 * whether it is being rebuilt, and the action to rebuild it.
 */
public class RepositoryCacheExtension implements MaintenanceCacheExtension
{
    /** The name of this cache. */
    public static final String NAME = "repository";

    private final RepositoryCacheAction action;

    /**
     * Create a new instance.
     *
     * @param action the action that rebuilds the index
     */
    public RepositoryCacheExtension( RepositoryCacheAction action )
    {
        this.action = action;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * The number of indexed resources; waits while a rebuild runs.
     *
     * @return the number of indexed resources, 0 if no repository is active
     */
    @Override
    public int getEntryCount()
    {
        RepositoryIndexer indexer = action.getIndexer();
        return indexer == null ? 0 : indexer.getIndexCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRunning()
    {
        RepositoryIndexer indexer = action.getIndexer();
        return indexer != null && indexer.isReindexRunning();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MaintenanceCacheAction> getActions()
    {
        return Collections.singletonList( action );
    }
}
