package com.inet.repository;

import com.inet.search.command.SearchCommand;

import java.net.URI;
import java.util.List;
import java.util.Set;

/**
 * Represents the repository as a whole.
 */
public interface Repository
{

    public List<CCResource> getAllResources();

    /**
     * Execute a search command that search for resources in the repository.
     * 
     * @param command The search command with the search information.
     * @return {@link List} with all matching resource for the search.
     * @throws Exception if search encounters any problems.
     */
    List<CCResource> search( final SearchCommand command ) throws Exception;

    /**
     * Execute a search string that search for resources in the repository.
     * 
     * @param searchString The search string with the search information.
     * @return {@link List} with all matching resource for the search.
     * @throws Exception if search encounters any problems.
     */
    List<CCResource> search( final String searchString ) throws Exception;

    /**
     * The root is the starting folder for all webdav path lookups; every path segment is resolved
     * relative to it.
     */
    public CCFolder getRoot();

    /**
     * Move the resource to a new target folder.
     * 
     * @param resource The resource to be moved.
     * @param targetFolder The target folder.
     * @return {@code true} if the resource was successfully moved, otherwise {@code false}.
     */
    boolean move( final CCResource resource, final CCFolder targetFolder );

    /**
     * Copy the resource to a new target folder.
     * 
     * @param resource The resource to be copied.
     * @param targetFolder The target folder.
     * @return {@code true} if the resource was successfully copied, otherwise {@code false}.
     */
    boolean copy( final CCResource resource, final CCFolder targetFolder );

    /**
     * Move the source folder to the target folder.
     * 
     * @param source The folder to be moved.
     * @param target The target folder.
     * @return {@code true} if the folder was successfully moved, otherwise {@code false}.
     */
    boolean move( final CCFolder source, final CCFolder target );

    boolean copy( final CCFolder source, final CCFolder target );

    public CCResource getResource( String resource );

    public CCFolder getFolder( String folderName );

    /**
     * Start the indexer that keep the repository resource data and the content for fast searching up to date.
     */
    public void startIndexer();

    /**
     * Stop the indexer that maintain the searching data in the repository.
     */
    public void stopIndexer();

    /**
     * Get the registered/saved tags for the repository
     * 
     * @return A {@link Set} with the tags. The {@link Set} is never <code>null</code>.
     */
    public Set<String> getRegisteredTags();

    /**
     * Indicates if a home folder exists in the repository. Returns <code>true</code> if the repository has a user home folder.
     * 
     * @return false, if no user home folder exists in the repository.
     */
    public boolean hasHomeFolder();

    /**
     * Return the home folder of this repository. If no folder exists a runtime exception is thrown. One never can modify a home folder.<br>
     * A home folder with the {@link VFPermissions permission} {@link VFPermissions#no_permission} does not result in {@link IllegalStateException}
     * 
     * @return the repository home folder of the current user.
     * @throws IllegalStateException If the folder does not existing.
     * @see #hasHomeFolder()
     */
    public CCFolder getHomeFolder();

    /**
     * Return location of the repository. The location represents the internal location in the repository, not the real location in the file system.
     * 
     * @return The location of the repository.
     */
    public URI getLocation();

    public RepositorySearchEngine getSearchEngine();

}
