/*
 * Steps through every repository resource, taken as one list at construction, and turns each into
 * a search-engine cache id for indexing. A privileged UserAccountScope is opened in the
 * constructor and closed by hasNext once iteration ends. Iteration also ends early when the search
 * engine reports a stop request. next returns null for resources whose last-modified date is 0, so
 * callers have to skip null entries.
 */
package com.inet.repository;

import com.inet.repository.virtual.VirtualResource;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterator for iterate over all resources in the repository
 */
class ResourceLocationIterator implements Iterator
{
    private RepositorySearchEngine searchEngine;

    private UserAccountScope ctx;

    /**
     * Snapshot from the constructor; resources added or removed afterwards are not seen.
     */
    private List<CCResource> resources;

    private int index = 0;

    /**
     * constructor for ResourceLocationIterator
     *
     * @param repository
     *            repository to iterate
     * @param searchEngine
     *            searchEngine to use
     */
    ResourceLocationIterator( Repository repository, RepositorySearchEngine searchEngine )
    {
        this.searchEngine = searchEngine;
        // The scope is opened before getAllResources, so the listing runs while it is open.
        this.ctx = UserAccountScope.createPrivileged();
        this.resources = repository.getAllResources();
    }

    @Override
    public boolean hasNext()
    {
        // A stop request ends iteration even when resources remain, and that path closes the
        // scope.
        if (index < resources.size() && !searchEngine.getStopRequested())
        {
            return true;
        }
        if (ctx != null)
        {
            ctx.close();
        }
        return false;
    }

    /**
     * Return the next resource location to index or <code>null</code> if
     * {@link CCResource#getLastModifiedDate()} of this resource returns 0.
     */
    public String nextLocation()
    {
        // Going through hasNext means a stop request makes this call throw NoSuchElementException.
        if (hasNext())
        {
            CCResource resource = resources.get(index);
            index++;
            if (RepositoryServerPlugin.LOGGER.isDebug())
            {
                RepositoryServerPlugin.LOGGER.debug("Found Repository Resource : " + resource.getName());
            }

            // A virtual resource is unwrapped, so location and date come from the underlying
            // resource.
            if (resource instanceof VirtualResource)
            {
                resource = ((VirtualResource)resource).getWrappedResource();
            }
            URI loc = resource.getLocation();
            // The index has already advanced, so a resource with date 0 is skipped and yields
            // null.
            if (resource.getLastModifiedDate() != 0)
            {
                String id = searchEngine.toCacheId(loc);
                if (RepositoryServerPlugin.LOGGER.isDebug())
                {
                    RepositoryServerPlugin.LOGGER.debug("Iterator Location : " + id);
                }
                return id;
            }
            return null;

        }
        else
        {
            throw new NoSuchElementException();
        }
    }

    @Override
    public Object next()
    {
        return nextLocation();
    }
}
