package com.inet.repository.cache;

import com.inet.maintenance.api.cache.MaintenanceCacheAction;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryIndexer;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositorySearchEngine;

/**
 * The maintenance page's action to rebuild the search index of the active repository.
 */
public class RepositoryCacheAction implements MaintenanceCacheAction
{
    /** The name of this action. */
    public static final String NAME = "repository.reindex";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * Starts rebuilding the index of the active repository in the background. Does nothing if no
     * repository is active or its indexer never started.
     */
    @Override
    public void execute()
    {
        RepositoryIndexer indexer = getIndexer();
        if( indexer != null )
        {
            indexer.reIndex();
        }
    }

    /**
     * @return the indexer of the active repository, or null if there is none
     */
    RepositoryIndexer getIndexer()
    {
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        RepositorySearchEngine engine = repository == null ? null : repository.getSearchEngine();
        return engine == null ? null : engine.getIndexer();
    }
}
