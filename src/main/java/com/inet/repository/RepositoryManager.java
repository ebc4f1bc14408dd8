/*
 * Keeps one registry of repositories: disk repositories from "file" URIs, database repositories
 * from "jdbc" URIs, and a persistence repository stored as the literal "Persistence". It also
 * tracks which repository is active and keeps that state in step with the repository path-list
 * configuration value. When the configuration sets that value, the overridden setValue calls
 * restoreRepositories, which parses "location;flag|location;flag" entries, rebuilds the list and
 * activates the flagged entry through setActiveRepository; updateRepositoryConfig writes the list
 * back in the same format. Activation requires a valid license with a "crplus" attribute of true,
 * stops the previous indexer, and starts the new one only once signalAllVetosDone has enabled
 * indexing. Listeners are notified from a finally block whenever the active repository object
 * changes.
 */
package com.inet.repository;

import static com.inet.repository.RepositoryServerPlugin.REPOSITORY_MSG;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigKeyParser;
import com.inet.config.ConfigValue;
import com.inet.config.ConfigurationManager;
import com.inet.config.LicenseInfo;
import com.inet.error.ServiceUnavailableException;
import com.inet.lib.io.URLProtocolManager;
import com.inet.protocol.repo.Handler;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractRepository;
import com.inet.repository.db.DatabaseRepository;
import com.inet.repository.localfile.DiskRepository;
import com.inet.repository.persistence.PersistenceRepository;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.SuppressFBWarnings;

/**
 * 
 * holds and manages multiple repositories
 *
 */
public class RepositoryManager
{

    /**
     * path to a repository (hard drive)
     */
    public final static String HD_TYPE = "file";

    /**
     * path to a repository (sql database)
     */
    public final static String DB_TYPE = "jdbc";

    /**
     * Separates repository entries in the path-list string, so createRepository rejects any
     * location containing it; such a location would be split into two entries on restore.
     */
    public final static String REPOS_DELIMITER = "|";

    /**
     * Separates a location from its active flag; restoreRepositories splits at the last
     * occurrence, so a location may itself contain ";" (as jdbc parameters do).
     */
    public final static String URL_ACTIVE_DELIMITER = ";";

    public final static String JDBC_INFO_DELIMITER = ";";

    /**
     * The registry itself; it is not synchronized, and getRepositories hands out shallow copies of
     * it.
     */
    private ArrayList<Repository> repositories = new ArrayList<Repository>();

    /**
     * Null means no repository is active; only setActiveRepository assigns it.
     */
    private Repository activeRepository;

    /**
     * Static, so one switch covers the whole process; while false, setActiveRepository activates
     * without starting an indexer.
     */
    private static boolean indexingEnabled = false;

    /**
     * Initialized before pathListConfig, which matters because that value's setValue calls
     * instance.restoreRepositories.
     */
    private static RepositoryManager instance = new RepositoryManager();

    /**
     * A set, so registering the same listener twice still yields one notification; notification
     * order is unspecified.
     */
    private Set<RepositoryChangeListener> changeListeners = new HashSet<RepositoryChangeListener>();

    /**
     * Anonymous subclass, so every value the configuration assigns immediately rebuilds the
     * repository list.
     */
    private static ConfigValue<String> pathListConfig = new ConfigValue<String>(ConfigKey.CCREPOSITORY_PATHLIST)
    {

        @Override
        protected void setValue( String pathlist ) throws IllegalArgumentException
        {
            // Keeps the static field pointing at the object whose value is being set, because
            // getActiveRepository reads the path list through pathListConfig.get().
            pathListConfig = this;
            super.setValue( pathlist );
            // Runs after super.setValue, so a getActiveRepository call made during the restore
            // reads the new path list rather than the old one.
            instance.restoreRepositories( pathlist );
        }
    };

    private RepositoryManager()
    {
        registerRepoProtocol();
    }

    private static void registerRepoProtocol()
    {
        // Registers the "repo" URL scheme with Handler each time a manager is constructed.
        URLProtocolManager.register( "repo", new Handler() );
    }

    /**
     * Get the instance
     * 
     * @return the instance
     */
    public static RepositoryManager getInstance()
    {
        return instance;
    }

    /**
     * Set instance of RepositoryManager
     * 
     * @param value
     *            new value
     */
    static void setInstance( RepositoryManager value )
    {
        // Rejecting null guarantees that getInstance never returns null after a replacement.
        if( value == null )
        {
            throw new NullPointerException();
        }
        instance = value;
    }

    /**
     * copy a repository (all folders, links, resources)
     * 
     * @param source
     *            repository we want to copy from
     * @param target
     *            location to write to
     * @return new repository
     */
    public Repository copyRepository( Repository source, URI target )
    {
        Repository targetRepos = null;
        if( source == null )
        {
            throw new NullPointerException( REPOSITORY_MSG.getMsg( "error.NPE.copy.source" ) );
        }
        if( target == null )
        {
            throw new NullPointerException( REPOSITORY_MSG.getMsg( "error.NPE.copy.target" ) );
        }
        // Exact string comparison only; a differently cased target is caught later by the
        // case-insensitive duplicate check in createRepository.
        if( source.getLocation().toString().equals( target.toString() ) )
        {
            throw new IllegalArgumentException( REPOSITORY_MSG.getMsg( "error.IAE.copy" ) );
        }

        // createRepository registers the target in the list and throws for a duplicate, an
        // overlapping disk location or an unsupported scheme, so those failures propagate to the
        // caller.
        targetRepos = createRepository( target );
        if( targetRepos == null )
        {
            RepositoryServerPlugin.LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.copy" ) );
            return null;
        }

        CCFolder source_root = source.getRoot();

        CCFolder target_root = targetRepos.getRoot();
        RepositoryEventLog.CopyRepository.log( source.getLocation().getPath(), target );
        // Copies everything under the source root into the new repository's root; the event is
        // logged before the copy starts.
        source_root.copyFolderContent( target_root );

        return targetRepos;
    }

    /**
     * create new repository
     * 
     * @param location
     *            file location
     * @return new repository
     */
    public Repository createRepository( URI location )
    {
        if( location == null )
        {
            throw new NullPointerException( "location of the repository is null" );
        }
        // Lowercased so duplicate detection ignores case, e.g. "file:/Repo" collides with an
        // existing "file:/repo".
        String newLocation = location.toString().toLowerCase();

        if( newLocation.indexOf( REPOS_DELIMITER ) != -1 )
        {
            throw new IllegalArgumentException( REPOSITORY_MSG.getMsg( "error.IAE.create.chraracter", REPOS_DELIMITER ) );
        }
        for( Repository repo : repositories )
        {
            if( newLocation.equals( repo.getLocation().toString().toLowerCase() ) )
            {
                throw new IllegalArgumentException( REPOSITORY_MSG.getMsg( "error.IAE.create.fail", newLocation ) );
            }
        }

        // The scheme comes from the original URI and is compared case-sensitively, so "FILE:/x" is
        // rejected as invalid.
        String scheme = location.getScheme();

        if( HD_TYPE.equals( scheme ) )
        {
            // check that we do not overlap the parent or child of another DiskRepository
            for( Repository repo : repositories )
            {
                // Only disk repositories with a location are compared, and the new location must
                // not be a parent or child of any of them.
                if( repo.getLocation() != null && HD_TYPE.equals( repo.getLocation().getScheme() )
                    && DiskRepository.scopesOverlap( location, repo.getLocation() ) )
                {
                    throw new IllegalArgumentException(
                        REPOSITORY_MSG.getMsg( "error.IAE.create.fail.parent", newLocation ) );
                }
            }
            // The repository joins the list at once but reaches the configuration only when
            // updateRepositoryConfig is called.
            Repository repository = new DiskRepository( location );
            repositories.add( repository );
            RepositoryEventLog.CreateRepository.log( repository.getLocation().getPath() );
            return repository;
        }
        else if( DB_TYPE.equals( scheme ) )
        {
            // Database locations get no overlap check, only the duplicate check above.
            Repository repository = new DatabaseRepository( location );
            repositories.add( repository );
            RepositoryEventLog.CreateRepository.log( repository.getLocation().getPath() );
            return repository;
        }
        // Reached for any other scheme, including a null scheme from a relative URI.
        throw new IllegalArgumentException(
            REPOSITORY_MSG.getMsg( "error.IAE.create.invalide", scheme ) );
    }

    /**
     * Delete a Repository. The behavior differs, depending on if the root filder is empty. If the repository is empty
     * then it will be deleted without warning
     * 
     * @param rep
     *            the Repository to delete
     * @param onlyEmpty
     *            only delete the repository if its empty
     * @return true if the repository was removed from the list of repositories
     * @throws IllegalStateException
     *             if no repository could be found or the repository is activated.
     */
    public boolean deleteRepository( Repository rep, boolean onlyEmpty )
    {
        // A null repository is reported as an IllegalStateException, not a NullPointerException.
        if( rep == null )
        {
            throw new IllegalStateException( REPOSITORY_MSG.getMsg( "error.ISE.delete.null" ) );
        }

        // Active status is decided by location equality, so a different object with the active
        // location is also refused.
        if( activeRepository != null && activeRepository.getLocation().equals( rep.getLocation() ) )
        {
            throw new IllegalStateException( REPOSITORY_MSG.getMsg( "error.ISE.delete.active" ) );
        }

        CCFolder root = rep.getRoot();

        if( root == null || !root.exists() )
        {
            throw new IllegalStateException( REPOSITORY_MSG.getMsg( "error.ISE.delete.notexists" ) );
        }
        else
        {
            File repRoot = null;
            // Only AbstractFolder roots can be inspected; any other root type is refused at the
            // else branch.
            if( root instanceof AbstractFolder)
            {
                List content = ( (AbstractFolder)rep.getRoot() ).getAllResources( 0, true );
                if( content.size() != 0 )
                {
                    // With onlyEmpty set, a non-empty repository is left untouched and false is
                    // returned.
                    if( onlyEmpty )
                    {
                        RepositoryServerPlugin.LOGGER.warn( REPOSITORY_MSG.getMsg( "error.cclog.delete.empty" ) );
                        return false;
                    }
                    // make sure all resources can be deleted. 
                    // we assume root folder can be deleted, so repository can be deleted
                    List writableContent = null;
                    if( root instanceof AbstractFolder)
                    {
                        writableContent = ((AbstractFolder) rep.getRoot()).getAllResources( 2,
                                true );
                    }
                    // Deletion proceeds only when getAllResources(2, true) returns as many entries
                    // as getAllResources(0, true); for example 5 entries against 4 aborts.
                    if( writableContent == null || writableContent.size() != content.size() )
                    {
                        RepositoryServerPlugin.LOGGER.warn( REPOSITORY_MSG.getMsg( "error.cclog.delete.unable" ) );
                        return false;
                    }
                }
                // Deletes the root with argument true; only on success is the repository logged
                // and removed from the list.
                if( root.delete( true ) )
                {
                    // log 'delete' event
                    RepositoryEventLog.DeleteRepository.log( rep.getLocation().getPath() );

                    // The repository was checked not to be active, so this call removes it without
                    // deactivating anything; the method returns true even if no registered entry
                    // matched.
                    removeRepository( rep.getLocation() );
                }
                else
                {
                    RepositoryServerPlugin.LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.delete.root" ) );
                    return false;
                }
            }
            else
            {
                RepositoryServerPlugin.LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.delete.root" ) );
                return false;
            }

            return true;
        }
    }

    /**
     * Query a repository with a specific path
     * 
     * @param path
     *            the path to the resources
     * @return true if any such repository was found else false
     */
    public boolean existsRepository( URI path )
    {
        return getRepository( path ) != null;
    }

    /**
     * Get a repository with a specific Path
     * 
     * @param path
     *            the path to the resource location
     * @return any Repository found or null if such a repository doesn't exists
     */
    public Repository getRepository( URI path )
    {
        if( path == null )
        {
            return null;
        }
        for( Repository repository : repositories )
        {
            // Exact URI equality, unlike createRepository's case-insensitive check, so
            // "file:/Repo" does not find "file:/repo".
            if( path.equals( repository.getLocation() ) )
            {
                return repository;
            }
        }
        return null;
    }

    /**
     * A List of all Repositories
     * 
     * @return never null
     */
    public List<Repository> getRepositories()
    {
        if( repositories == null )
        {
            repositories = new ArrayList<Repository>();
        }
        // ArrayList.clone makes a shallow copy, so callers can change the returned list without
        // touching the registry while still sharing the repository objects.
        return (ArrayList<Repository>)repositories.clone();
    }

    /**
     * set an active repository
     * 
     * @param active
     *            repository
     * @return whether the repository has changed or not
     */
    @SuppressWarnings( "unchecked" )
    public boolean setActiveRepository( Repository active )
    {
        // The previous repository is kept for the deactivation log and for the listener call in
        // the finally block.
        Repository oldRepository = activeRepository;

        if( oldRepository != null )
        {
            // The old indexer stops before the license checks, so re-activating the same
            // repository restarts its indexer when indexing is enabled.
            oldRepository.stopIndexer();
        }

        try
        {
            // An invalid license or a "crplus" attribute that is not "true" (case-insensitive)
            // turns the request into a deactivation; a missing attribute gives parseBoolean(null),
            // which is false.
            LicenseInfo licenseValues = ConfigKeyParser.getCurrent();
            if( !licenseValues.isValid() )
            {
                RepositoryServerPlugin.LOGGER.error( licenseValues.getErrorMessage() );
                active = null;
            }
            String crplus = (String)licenseValues.getAttributes().get( "crplus" );
            if( !Boolean.parseBoolean( crplus ) )
            {
                RepositoryServerPlugin.LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.activate.noplus" ) );
                active = null;
            }

            // Deactivation path: it clears the field if one is active, logs the old path or an
            // empty string, and returns false.
            if( active == null )
            {
                if( activeRepository != null )
                {
                    activeRepository.stopIndexer();
                    activeRepository = active;
                }
                if( RepositoryServerPlugin.LOGGER.isDebug() )
                {
                    RepositoryServerPlugin.LOGGER.debug( REPOSITORY_MSG.getMsg( "error.cclog.activate.deactivate" ) );
                }
                String path = "";
                if( oldRepository != null )
                {
                    // remove location if any and remove host information
                    path = oldRepository.getLocation().getPath();
                }
                RepositoryEventLog.DeactivateRepository.log( path );
                return false;
            }
            // A repository activated directly is added to the registry if no entry has the same
            // location.
            if( !existsRepository( active.getLocation() ) )
            {
                repositories.add( active );
            }

            activeRepository = active;

            String location;
            // Any failure while building or logging the location is caught by the empty catch
            // below, so activation continues regardless.
            try
            {

                location = activeRepository.getLocation().getPath();
                if( activeRepository instanceof DatabaseRepository )
                {
                    String fullLoc = activeRepository.getLocation().toString();

                    String tmpLoc = fullLoc;
                    if( fullLoc.indexOf( '?' ) > -1 )
                    {
                        tmpLoc = fullLoc.substring( 0, fullLoc.indexOf( '?' ) );
                    }
                    else if( fullLoc.indexOf( ';' ) > -1 )
                    {
                        tmpLoc = fullLoc.substring( 0, fullLoc.indexOf( ';' ) );
                    }

                    String dbLoc = "database=";
                    int start = fullLoc.indexOf( dbLoc );

                    if( start > -1 )
                    {
                        String tmp = fullLoc.substring( start );
                        int end = tmp.indexOf( '&' );
                        if( end > -1 )
                        {
                            tmp = tmp.substring( 0, end );
                        }
                        end = tmp.indexOf( ';' );
                        if( end > -1 )
                        {
                            tmp = tmp.substring( 0, end );
                        }
                        location = tmpLoc + "?" + tmp;
                    }
                    else
                    {
                        location = tmpLoc;
                    }
                }
                // log the change only if there was an old repository with a different location
                if( !( oldRepository == null || oldRepository.getLocation().toString().equalsIgnoreCase( activeRepository.getLocation().toString() ) ) )
                {
                    RepositoryEventLog.ChangeActiveRepository.log( location );
                }
            }
            catch( Throwable t )
            {
            }

            // the indexer is only started after signalAllVetosDone has been called
            if( indexingEnabled )
            {
                // The search engine is published only if startIndexer succeeds; a
                // ServiceUnavailableException leaves the search engine unchanged, is logged at
                // info, and activation still returns true.
                try
                {
                    activeRepository.startIndexer();
                    RepositorySearchEngine.setInstance( activeRepository.getSearchEngine() );
                }
                catch( ServiceUnavailableException e )
                {
                    // signal to the user that we cannot index the files
                    RepositoryServerPlugin.LOGGER.info( e.getMessage() );
                }

                RepositoryServerPlugin.LOGGER
                        .info( REPOSITORY_MSG.getMsg( "error.cclog.activate.location", activeRepository.getLocation() ) );
            }
            return true;
        }
        finally
        {
            // Runs on every return and on exceptions; fireRepositoryChanged itself skips the call
            // when the object is unchanged.
            fireRepositoryChanged( oldRepository, activeRepository );
        }
    }

    /**
     * the active repository
     * 
     * @return active repository
     */
    public Repository getActiveRepository()
    {
        // The license gate returns null without changing any state, even when a repository is
        // active.
        LicenseInfo licenseValues = ConfigKeyParser.getCurrent();
        if( !licenseValues.isValid() )
        {
            return null;
        }
        String crplus = (String)licenseValues.getAttributes().get( "crplus" );
        if( !Boolean.parseBoolean( crplus ) )
        {
            return null;
        }

        // This is the only synchronized block, guarding the lazy restore against concurrent
        // callers.
        synchronized( this )
        {
            String pathlist;
            // With nothing active, the list is rebuilt only if some entry ends in ";true",
            // ignoring case; "file:/a;false|file:/b;TRUE" triggers a restore.
            if( activeRepository == null )
            {
                pathlist = pathListConfig.get();
                if( pathlist != null && pathlist.length() > 0 )
                {
                    String[] repos = pathlist.split( Pattern.quote( REPOS_DELIMITER ) );
                    for( String repo : repos )
                    {
                        repo = repo.trim().toLowerCase();
                        if( repo.endsWith( URL_ACTIVE_DELIMITER + "true" ) )
                        {
                            restoreRepositories( pathlist );
                            break;
                        }
                    }
                }
            }
            // it can modify activeRepository
            return activeRepository;
        }
    }

    /** 
     * Add a new repository from location
     *
     *@param location directory of the repository
     */
    @SuppressWarnings( "squid:S4792" )
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the file is used only for checking its existence")
    public Repository addRepository( URI location )
    {
        // A null location is logged and yields null, whereas createRepository throws.
        if( location == null )
        {
            RepositoryServerPlugin.LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.add.null" ) );
            return null;
        }
        // Adding an already registered location (exact URI equality) returns the existing object,
        // so repeated calls are idempotent.
        for( Repository repository : repositories )
        {
            //  Don't add existing repository
            if( repository.getLocation().equals( location ) )
            {
                return repository;
            }
        }

        if( HD_TYPE.equals( location.getScheme() ) )
        {
            String dir = location.getPath();
            File file = new File( dir );
            // The directory named by the URI path must already exist; a missing one is logged and
            // null is returned.
            if( file.exists() )
            {
                Repository repository = new DiskRepository( location );
                // A repository whose root is null is not registered.
                if( repository.getRoot() == null )
                {
                    return null;
                }
                repositories.add( repository );

                // log 'add' event
                RepositoryEventLog.AddRepository.log( repository.getLocation().getPath() );

                return repository;
            }
            else
            {
                RepositoryServerPlugin.LOGGER
                        .error( REPOSITORY_MSG.getMsg( "error.cclog.add.notexist", location.toString() ) );
            }
        }
        else if( DB_TYPE.equals( location.getScheme() ) )
        {
            Repository repository = new DatabaseRepository( location );
            if( repository.getRoot() == null )
            {
                return null;
            }
            repositories.add( repository );

            // log 'add' event
            RepositoryEventLog.AddRepository.log( repository.getLocation() );

            return repository;
        }
        // Any scheme other than "file" or "jdbc" yields null without logging.
        return null;
    }

    /** 
     * Remove repository with given directory 
     *
     * @param location
     * @return whether it is remove or not
     */
    public boolean removeRepository( URI location )
    {
        if( location == null )
        {
            return false;
        }
        Repository repository = getRepository( location );
        if( repository != null )
        {
            // An active repository is deactivated first, so listeners receive a removed event
            // before it leaves the list.
            if( location.equals( activeRepository == null ? null : activeRepository.getLocation() ) )
            {
                setActiveRepository( null );
            }
            repositories.remove( repository );

            // log 'remove' event
            RepositoryEventLog.RemoveRepository.log( repository.getLocation().getPath() );

            return true;
        }
        return false;
    }

    /**
     * restore a repository from path
     * 
     * @param pathlist
     */
    private void restoreRepositories( String pathlist )
    {
        String activeLocation = null;

        // The list is cleared first; the active reference survives until it is compared with the
        // restored entries below.
        repositories.clear();
        // An empty path list deactivates; getActiveRepository cannot recurse back here because it
        // restores only from a non-empty list.
        if( pathlist == null || pathlist.length() == 0 )
        {
            if( getActiveRepository() != null )
            {
                setActiveRepository( null );
            }

            if( RepositoryServerPlugin.LOGGER.isDebug() )
            {
                RepositoryServerPlugin.LOGGER.debug( REPOSITORY_MSG.getMsg( "error.cclog.restore.notexist" ) );
            }
            return;
        }
        else
        {
            // Pattern.quote is needed because "|" is regex alternation and would otherwise split
            // between every character.
            String[] repos = pathlist.split( Pattern.quote( REPOS_DELIMITER ) );
            for( String repo : repos )
            {
                repo = repo.trim();
                // separate location and active_info next the last ";"
                if( repo.indexOf( URL_ACTIVE_DELIMITER ) != -1 )
                {
                    int index = repo.lastIndexOf( URL_ACTIVE_DELIMITER );
                    String location = repo.substring( 0, index );
                    String active = repo.substring( index + 1 );

                    Repository newRepository = null;
                    try
                    {
                        // Any failure, including an unsupported prefix, is logged at debug and the
                        // entry is dropped.
                        newRepository = createRepositoryFromString( location );
                    }
                    catch( Throwable e )
                    {
                        if( RepositoryServerPlugin.LOGGER.isDebug() )
                        {
                            RepositoryServerPlugin.LOGGER.debug( e.getMessage() );
                        }
                    }
                    if( newRepository != null )
                    {
                        // If several entries are flagged true, the last one wins.
                        if( active.equalsIgnoreCase( "true" ) )
                        {
                            activeLocation = newRepository.getLocation().toString();
                        }
                        repositories.add( newRepository );
                    }
                }
            }

            // With no flagged entry, an active repository is deactivated and the search engine
            // instance is cleared.
            if( activeLocation == null || activeLocation.trim().length() == 0 )
            {
                if( activeRepository != null )
                {
                    setActiveRepository( null );
                    RepositorySearchEngine.setInstance( null );
                }
            }
            else
            {
                try
                {
                    Repository activeRep = null;
                    // Looks up the newly created object, so activation uses the restored instance
                    // rather than the old one.
                    Repository repository = getRepository( new URI( activeLocation ) );
                    if( repository != null )
                    {
                        activeRep = repository;
                    }

                    String oldActiveLoc = activeRepository == null ? "" : activeRepository.getLocation().toString();
                    String newActiveLoc = activeRep == null ? "" : activeRep.getLocation().toString();
                    // Activation happens only when the flagged location string differs from the
                    // current one, so storing the same value twice does not restart the indexer.
                    if( newActiveLoc.length() > 0 && !oldActiveLoc.equals( newActiveLoc ) )
                    {
                        setActiveRepository( activeRep );
                    }
                }
                catch( URISyntaxException e )
                {
                    RepositoryServerPlugin.LOGGER.debug( e );
                }
            }
        }
    }

    /**
     * write the list of repositories and the active flag of each into the configuration
     */
    public void updateRepositoryConfig()
    {
        StringBuilder repositoryList = new StringBuilder();

        URI active = activeRepository == null ? null : activeRepository.getLocation();

        for( int index = 0; index < repositories.size(); index++ )
        {
            URI rep = repositories.get( index ).getLocation();
            // Persistence repositories are written as "Persistence" so createRepositoryFromString
            // can recognize them; all others are written as their URI.
            repositoryList.append( repositories.get( index ) instanceof PersistenceRepository ? "Persistence" : rep );
            repositoryList.append( URL_ACTIVE_DELIMITER );
            // Two repositories with the second active produce "file:/a;false|file:/b;true"; with
            // nothing active, every flag is "false".
            repositoryList.append( active == null ? "false" : Boolean.toString( active.equals( rep ) ) );
            // don't add tail delimiter
            if( index != repositories.size() - 1 )
            {
                repositoryList.append( REPOS_DELIMITER );
            }
        }
        ConfigurationManager.getInstance().getCurrent().put(
                                                             ConfigKey.CCREPOSITORY_PATHLIST.getKey(),
                                                             repositoryList.toString() );
    }

    /**
     * create a repository from its location string
     * 
     * @param repositoryLoc
     *            repository location
     * @return the repository or null if it could not be created
     */
    private Repository createRepositoryFromString( String repositoryLoc )
    {
        AbstractRepository repository = null;
        if( repositoryLoc != null )
        {

            repositoryLoc = repositoryLoc.trim();
            // Case-sensitive prefix match on the trimmed string, checked in the order "jdbc",
            // "file", then the exact "Persistence".
            if( repositoryLoc.startsWith( RepositoryManager.DB_TYPE ) )
            {
                try
                {
                    URI newUri = new URI( repositoryLoc );
                    // Construction errors are logged at warning and debug levels, and the method
                    // then returns null.
                    repository = new DatabaseRepository( newUri );

                }
                catch( Throwable e )
                {
                    if( RepositoryServerPlugin.LOGGER.isWarning() )
                    {
                        RepositoryServerPlugin.LOGGER.warn( e.getMessage() );
                    }
                    if( RepositoryServerPlugin.LOGGER.isDebug() )
                    {
                        RepositoryServerPlugin.LOGGER.debug( e );
                    }
                }
            }
            else if( repositoryLoc.startsWith( RepositoryManager.HD_TYPE ) )
            {
                try
                {
                    URI newUri = new URI( repositoryLoc );
                    repository = new DiskRepository( newUri );
                }
                catch( Throwable e )
                {
                    if( RepositoryServerPlugin.LOGGER.isWarning() )
                    {
                        RepositoryServerPlugin.LOGGER.warn( e.getMessage() );
                    }
                    if( RepositoryServerPlugin.LOGGER.isDebug() )
                    {
                        RepositoryServerPlugin.LOGGER.debug( e );
                    }
                }
            }
            else if( repositoryLoc.equals( "Persistence" ) )
            {
                try
                {
                    repository = new PersistenceRepository();
                }
                catch( Throwable e )
                {
                    if( RepositoryServerPlugin.LOGGER.isWarning() )
                    {
                        RepositoryServerPlugin.LOGGER.warn( e.getMessage() );
                    }
                    if( RepositoryServerPlugin.LOGGER.isDebug() )
                    {
                        RepositoryServerPlugin.LOGGER.debug( e );
                    }
                }
            }
            else
            {
                // Any other string throws; restoreRepositories catches this and skips the entry.
                throw new IllegalArgumentException(
                    REPOSITORY_MSG.getMsg( "error.IAE.create.invalide", repositoryLoc ) );
            }
        }
        // A null input returns null without logging.
        return repository;
    }

    /**
     * clear the repository configuration, deactivate and remove all repositories
     */
    public void clearConfig()
    {
        // The stored path list is emptied first, then deactivation notifies listeners, and only
        // then is the registry cleared.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.CCREPOSITORY_PATHLIST.getKey(), "" );
        setActiveRepository( null );
        repositories.clear();
    }

    /**
     * adding a repository listener
     * 
     * @param l
     *            the listener
     */
    public void addRepositoryChangeListener( RepositoryChangeListener l )
    {
        // Null listeners are ignored.
        if( l != null )
        {
            changeListeners.add( l );
        }
    }

    /**
     * remove a repository listener
     * 
     * @param l
     *            the listener
     */
    public void removeRepositoryChangeListener( RepositoryChangeListener l )
    {
        if( l != null )
        {
            changeListeners.remove( l );
        }
    }

    /**
     * Call the repository change listeners
     * 
     * @param oldRep
     *            the old repository
     * @param newRep
     *            the new repository
     */
    private void fireRepositoryChanged( Repository oldRep, Repository newRep )
    {
        // Reference comparison: re-activating the same object sends no event.
        if( oldRep == newRep )
        {
            return;
        }
        // No old repository gives activated, no new repository gives removed, and otherwise
        // changed; switching from A to B fires changed with B.
        RepositoryChangeListener.EventType event = oldRep == null ? RepositoryChangeListener.EventType.activated
                                        : newRep == null ? RepositoryChangeListener.EventType.removed
                                                         : RepositoryChangeListener.EventType.changed;

        if( changeListeners.size() > 0 )
        {
            // Iterates over a snapshot array, so listeners may add or remove listeners during
            // notification without a ConcurrentModificationException.
            RepositoryChangeListener[] currentList = changeListeners.toArray( new RepositoryChangeListener[0] );
            for( RepositoryChangeListener listener : currentList )
            {
                // Listeners receive only the new repository, which is null for a removed event.
                listener.repositoryChanged( event, newRep );
            }
        }
    }

    /**
     * signals that all vetos are done. enables the indexing and starts the indexer of the active repository
     */
    public void signalAllVetosDone()
    {
        // Enables indexing for later activations and starts the current repository's indexer;
        // unlike setActiveRepository, it does not set the search engine instance.
        indexingEnabled = true;
        if( activeRepository != null )
        {
            activeRepository.startIndexer();
        }
    }

    /**
     * disable the indexing of repositories
     */
    public static void disableRepoIndexing()
    {
        // Affects only later activations; an indexer that is already running is not stopped here.
        indexingEnabled = false;
    }

}
