package com.inet.repository.abstracts;

import com.inet.error.ServiceUnavailableException;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.FolderEvent;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryEventLog;
import com.inet.repository.RepositorySearchEngine;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.ResourceEvent;
import com.inet.repository.Utils;
import com.inet.repository.permission.FolderPermissions;
import com.inet.search.command.SearchCommand;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Default implementation of a {@link Repository} for reuse in specific implementations. Subclasses supply the root
 * folder and the location. The repository is the {@link CCResourceChangeListener} of its folders and resources and
 * keeps its search index up to date with their changes while the indexer runs.
 */
public abstract class AbstractRepository implements Repository, CCResourceChangeListener
{
    /**
     * Created on first use by {@link #getSearchEngine()}.
     */
    private RepositorySearchEngine searchEngine;

    /**
     * True after the first start of the indexer.
     */
    private boolean indexerStarted;

    /**
     * Create the root folder if it is missing. The subclasses call it from {@link #getRoot()}.
     */
    protected void initRoot()
    {
        // the subclasses create their root here or in init()
    }

    /**
     * Initialize the repository. The subclasses call it from {@link #getRoot()}.
     */
    protected void init()
    {
        // the subclasses create their root here or in initRoot()
    }

    /**
     * Resolve a folder path from the root, for example "/a/b/" or "a/b". Empty segments are skipped, "/" gives the
     * root.
     *
     * @param path the path of the folder
     * @return the folder or <code>null</code> if it does not exist or the path is not valid
     */
    @Override
    public CCFolder getFolder( String path )
    {
        if( path == null )
        {
            return null;
        }
        try
        {
            String[] segments = Utils.getPathSegments( path, false );
            return resolveFolder( segments, segments.length );
        }
        catch( IllegalArgumentException e )
        {
            // an illegal name can not be found
            return null;
        }
    }

    /**
     * Resolve a resource path from the root, for example "/a/b.rpt" or "a/b.rpt".
     *
     * @param path the path of the resource
     * @return the resource or <code>null</code> if it does not exist or the path is not valid
     * @throws AccessDeniedException if the current user can neither read nor execute the resource
     */
    @Override
    public CCResource getResource( String path )
    {
        if( path == null )
        {
            return null;
        }
        CCFolder folder;
        String name;
        try
        {
            String[] segments = Utils.getPathSegments( path, false );
            if( segments.length == 0 )
            {
                return null;
            }
            folder = resolveFolder( segments, segments.length - 1 );
            name = segments[segments.length - 1];
        }
        catch( IllegalArgumentException e )
        {
            return null;
        }
        return folder == null ? null : folder.getResource( name );
    }

    /**
     * Walk from the root along the first segments.
     *
     * @param segments the path segments
     * @param count how many segments to walk
     * @return the folder or <code>null</code> if it does not exist
     * @throws IllegalArgumentException if a segment is not a valid folder name
     */
    private CCFolder resolveFolder( String[] segments, int count )
    {
        CCFolder folder = getRoot();
        for( int i = 0; i < count && folder != null; i++ )
        {
            if( segments[i].trim().length() > 0 )
            {
                folder = folder.getFolder( segments[i] );
            }
        }
        return folder;
    }

    /**
     * Returns all resources of the repository, whatever the rights of the current user are.
     *
     * @return the resources, never <code>null</code>
     */
    @Override
    public List<CCResource> getAllResources()
    {
        CCFolder root = getRoot();
        if( root instanceof AbstractFolder && root.exists() )
        {
            return ( (AbstractFolder)root ).getAllResources( 0, true );
        }
        return new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> search( SearchCommand command ) throws Exception
    {
        return toResources( getSearchEngine().executeSearch( command ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> search( String searchString ) throws Exception
    {
        return toResources( getSearchEngine().search( searchString ) );
    }

    /**
     * Resolve the ids of the search index.
     *
     * @param ids the paths of the found resources
     * @return the resources that exist and that the current user can access, those of her own home through it
     */
    private List<CCResource> toResources( Collection<String> ids )
    {
        List<CCResource> result = new ArrayList<>();
        CCFolder root = getRoot();
        AbstractFolder home = root instanceof AbstractFolder ? ( (AbstractFolder)root ).getHomeFolder() : null;
        String homePath = home == null ? null : AbstractFolder.unwrap( home ).getRelativePath();
        for( String id : ids )
        {
            try
            {
                boolean inHome = homePath != null && id.startsWith( homePath );
                CCResource resource = getResource( inHome ? "/" + home.getName() + "/" + id.substring( homePath.length() ) : id );
                if( resource != null )
                {
                    result.add( resource );
                }
            }
            catch( AccessDeniedException e )
            {
                // not for this user
            }
        }
        return result;
    }

    /**
     * Move the resource into the target folder. An existing resource of the same name is replaced.
     *
     * @param resource the resource
     * @param targetFolder the target folder, not the folder of the resource
     * @return true if moved
     */
    @Override
    public boolean move( CCResource resource, CCFolder targetFolder )
    {
        if( !canCopy( resource, targetFolder ) )
        {
            return false;
        }
        if( FolderPermissions.isPermissionsActivated() )
        {
            // the source must be deletable before anything is copied
            Utils.checkPermissionLevel( resource.getParent(), resource.getName(), 6, 3 );
        }
        return resource.copyTo( targetFolder ) && resource.delete();
    }

    /**
     * Copy the resource into the target folder. An existing resource of the same name is replaced.
     *
     * @param resource the resource
     * @param targetFolder the target folder, not the folder of the resource
     * @return true if copied
     */
    @Override
    public boolean copy( CCResource resource, CCFolder targetFolder )
    {
        return canCopy( resource, targetFolder ) && resource.copyTo( targetFolder );
    }

    /**
     * @param resource the resource
     * @param targetFolder the target folder
     * @return true if both exist and the target is not the folder of the resource
     */
    private static boolean canCopy( CCResource resource, CCFolder targetFolder )
    {
        return resource != null && targetFolder != null && resource.exists() && targetFolder.exists()
            && !AbstractFolder.unwrap( resource.getParent() ).equals( AbstractFolder.unwrap( targetFolder ) );
    }

    /**
     * Move the source folder with its content and permissions into the target folder. An existing folder of the same
     * name in the target gets the content.
     *
     * @param source the folder to move, not a root
     * @param target the target folder, not inside the source
     * @return true if moved
     */
    @Override
    public boolean move( CCFolder source, CCFolder target )
    {
        if( !canCopy( source, target ) || !source.getName().equals( AbstractFolder.unwrap( source ).getName() ) )
        {
            return false;
        }
        CCFolder destination = copyFolder( source, target );
        if( destination == null )
        {
            return false;
        }
        RepositoryEventLog.MoveFolder.log( source.getRelativePath(), target.getRelativePath() );
        return source.delete( true );
    }

    /**
     * Copy the source folder with its content and permissions into the target folder. An existing folder of the same
     * name in the target gets the content.
     *
     * @param source the folder to copy
     * @param target the target folder, not inside the source
     * @return true if copied
     */
    @Override
    public boolean copy( CCFolder source, CCFolder target )
    {
        if( !canCopy( source, target ) )
        {
            return false;
        }
        CCFolder destination = copyFolder( source, target );
        if( destination == null )
        {
            return false;
        }
        RepositoryEventLog.CopyFolder.log( source.getRelativePath(), target.getRelativePath() );
        return true;
    }

    /**
     * @param source the folder to copy
     * @param target the target folder
     * @return true if the target is outside the source and not its parent, see
     *         {@link Utils#checkTargetInParentFolder(CCFolder, com.inet.repository.CCElement)}
     */
    private static boolean canCopy( CCFolder source, CCFolder target )
    {
        if( source == null || target == null || !source.exists() || !target.exists() )
        {
            return false;
        }
        CCFolder realSource = AbstractFolder.unwrap( source );
        CCFolder realTarget = AbstractFolder.unwrap( target );
        return !Utils.checkTargetInParentFolder( realSource, realTarget )
            && !realTarget.equals( AbstractFolder.unwrap( realSource.getParent() ) );
    }

    /**
     * Copy a folder into a target folder.
     *
     * @param source the folder to copy
     * @param target the target folder
     * @return the copy or <code>null</code> if not everything could be copied
     */
    private static CCFolder copyFolder( CCFolder source, CCFolder target )
    {
        CCFolder destination = target.getFolder( source.getName() );
        if( destination == null )
        {
            destination = target.createFolder( source.getName() );
        }
        if( destination == null )
        {
            return null;
        }
        if( source.getFolderPermissions() != null && destination.getFolderPermissions() != null )
        {
            source.getFolderPermissions().copyTo( destination );
        }
        return AbstractFolder.copyContent( source, destination ) ? destination : null;
    }

    /**
     * Start the indexer: the search engine of this repository becomes the current one and follows the changes.
     *
     * @throws ServiceUnavailableException if the index can not be opened
     */
    @Override
    public void startIndexer()
    {
        RepositorySearchEngine engine = getSearchEngine();
        // the engine builds entries only while its indexer runs
        engine.getIndexer().startIndex();
        try
        {
            // the first start builds the index
            engine.initialize();
        }
        catch( IOException e )
        {
            engine.getIndexer().stopIndex();
            throw new ServiceUnavailableException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.indexer.start",
                                                                                                 e.getMessage() ) );
        }
        if( indexerStarted )
        {
            // changes while the indexer was stopped did not reach the index
            engine.getIndexer().reIndex();
        }
        indexerStarted = true;
        RepositorySearchEngine.setInstance( engine );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopIndexer()
    {
        RepositorySearchEngine engine = searchEngine;
        if( engine != null )
        {
            engine.getIndexer().stopIndex();
            if( RepositorySearchEngine.getInstance() == engine )
            {
                RepositorySearchEngine.setInstance( null );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized RepositorySearchEngine getSearchEngine()
    {
        if( searchEngine == null )
        {
            searchEngine = new RepositorySearchEngine( this, true );
        }
        return searchEngine;
    }

    /**
     * Returns the tags of all resources that the current user can access, trimmed and lower case as the resources
     * keep them.
     *
     * @return the tags, sorted, never <code>null</code>
     */
    @Override
    public Set<String> getRegisteredTags()
    {
        Set<String> tags = new TreeSet<>();
        for( CCResource resource : getAllResources() )
        {
            try
            {
                tags.addAll( resource.getTags() );
            }
            catch( AccessDeniedException e )
            {
                // not for this user
            }
        }
        return tags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasHomeFolder()
    {
        CCFolder root = getRoot();
        return root instanceof AbstractFolder && ( (AbstractFolder)root ).getHomeFolder() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCFolder getHomeFolder()
    {
        CCFolder root = getRoot();
        CCFolder home = root instanceof AbstractFolder ? ( (AbstractFolder)root ).getHomeFolder() : null;
        if( home == null )
        {
            throw new IllegalStateException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.ISE.home.notexist" ) );
        }
        return home;
    }

    /**
     * Keeps the search index up to date: a changed resource (type 1) is updated, a deleted one (type 2) removed.
     *
     * @param event the change
     */
    @Override
    public void stateChanged( ResourceEvent event )
    {
        RepositorySearchEngine engine = getRunningSearchEngine();
        if( engine == null || event.getResource() == null )
        {
            return;
        }
        try
        {
            switch( event.getChangeType() )
            {
                case 1:
                    engine.updateResource( event.getResource(), event.getProperties() );
                    break;
                case 2:
                    engine.removeResourceEntry( event.getResource(), event.getProperties() );
                    break;
                default:
                    break;
            }
        }
        catch( RuntimeException e )
        {
            // the change itself is done, the index catches up with the next reindex
            RepositoryServerPlugin.LOGGER.error( e );
        }
    }

    /**
     * Keeps the search index up to date: level 2 comes before the content of the folder goes or moves, the content
     * is removed from the index; level 0 comes when it is there, the content is added.
     *
     * @param event the change
     */
    @Override
    public void stateChanged( FolderEvent event )
    {
        RepositorySearchEngine engine = getRunningSearchEngine();
        CCFolder folder = event.getFolder();
        if( engine == null || folder == null )
        {
            return;
        }
        try (UserAccountScope scope = UserAccountScope.createPrivileged())
        {
            if( event.getLevel() == 2 )
            {
                engine.removeFolder( folder );
            }
            else if( event.getLevel() == 0 && folder.exists() )
            {
                engine.addFolder( folder );
            }
        }
        catch( RuntimeException e )
        {
            RepositoryServerPlugin.LOGGER.error( e );
        }
    }

    /**
     * @return the search engine if its indexer runs, else <code>null</code>
     */
    private RepositorySearchEngine getRunningSearchEngine()
    {
        RepositorySearchEngine engine = searchEngine;
        return engine != null && engine.getIndexer().isRunning() ? engine : null;
    }
}
