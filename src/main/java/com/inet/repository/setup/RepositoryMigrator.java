/*
 * Moves each user's home folder in the repository from a path built from the display name to one
 * built from the user ID, and records the result in a ".version" resource at the repository root.
 * needsMigration decides once whether work is pending and caches the answer in a static flag
 * shared by all instances. migrate then does the move inside a privileged account scope and
 * finishes by writing the version file, which sets that flag to false. Both static methods are
 * synchronized on the class, so the check and the version write do not interleave.
 */
package com.inet.repository.setup;

import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.abstracts.AbstractResource;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Set;

/**
 * Main class for migrating the repository for the user repository, where the user home directories are stored.
 */
public class RepositoryMigrator
{

    /**
     * The repository whose root and "/users/" folder are walked and rewritten.
     */
    private Repository repository;

    /**
     * Shared by all instances: null means not checked yet, TRUE means a migration is due, FALSE
     * means none is due or it has been done. It is never set back to null, so needsMigration
     * inspects the repository at most once per class load.
     */
    private static Boolean needsMigrationCache = null;

    /**
     * New instance for the given repository
     * 
     * @param repo The repository to migrate.
     */
    public RepositoryMigrator( Repository repo )
    {
        this.repository = repo;
    }

    /**
     * Migrate the home directories and the assigned permissions
     */
    public void migrate()
    {
        // Runs with a privileged account scope, which try-with-resources closes even when a step
        // fails.
        try (UserAccountScope scope = UserAccountScope.createPrivileged())
        {
            ensureHomePermission();
            CCFolder rootFolder = repository.getRoot();
            // The indexer is stopped before any folder is touched; nothing in this class starts it
            // again.
            repository.stopIndexer();

            if( RepositoryServerPlugin.LOGGER.isDebug() )
            {
                RepositoryServerPlugin.LOGGER.debug( "Start Migration of repo" );
            }
            // Only top-level folders named "users", in any letter case, are walked; everything
            // else in the root is left alone.
            for( CCFolder folder : repository.getRoot().getFolders() )
            {
                if( folder.getName().equalsIgnoreCase( "users" ) )
                {
                    // start the migration
                    migrateUserFolders( folder );
                }
            }

            // The version file is written even when no users folder exists. An exception before
            // this point skips it and leaves needsMigrationCache as it was.
            writeVersionFile( rootFolder );
        }
        catch( Exception ex )
        {
            // Errors are logged and not rethrown, so migrate always returns normally.
            RepositoryServerPlugin.LOGGER.error( ex );
        }
    }

    /**
     * Synchronized on the class like needsMigration, since both read or write the shared cache.
     * Writes "1" as "temp.version" and renames it to ".version" when no version file exists yet,
     * and writes "1" into a version file of an old version after a migration.
     */
    private static synchronized void writeVersionFile( CCFolder rootFolder )
    {
        // Holds the placeholder folder created when the root does not exist, so it can be deleted
        // after the version file is written.
        CCFolder emptyFolder = null;
        try
        {
            if( !rootFolder.exists() )
            {
                emptyFolder = rootFolder.createFolder( "empty" );
            }
            // A null result selects the create-and-rename branch. Both branches cast the resource
            // to AbstractResource to reach its implementation object.
            CCResource repositoryVersionFile = rootFolder.getResource( ".version" );
            RepositoryServerPlugin.LOGGER.debug( "Write version file: " + repositoryVersionFile );
            if( repositoryVersionFile == null )
            {
                CCResource newVersionFile = rootFolder.createResource( "temp.version" );
                if( newVersionFile != null )
                {
                    newVersionFile.setData( new FastByteArrayInputStream( "1".getBytes() ) );
                    ((AbstractResource)newVersionFile).getCcResouceImpl().rename( ".version" );
                }
            }
            else if( Boolean.TRUE.equals( needsMigrationCache ) )
            {
                // a version file of an old version is set to 1 once the migration is done
                ((AbstractResource)repositoryVersionFile).getCcResouceImpl().setData( new FastByteArrayInputStream( "1".getBytes() ) );
            }

            // Reached only if no exception was thrown above; from then on needsMigration returns
            // false without looking at the repository again.
            needsMigrationCache = Boolean.FALSE;
        }
        catch( MalformedURLException ex )
        {
            RepositoryServerPlugin.LOGGER.error( ex );
        }
        catch( IOException ex )
        {
            RepositoryServerPlugin.LOGGER.error( ex );
        }

        // Runs outside the try, so the placeholder folder is also removed after a caught
        // exception.
        if( emptyFolder != null )
        {
            emptyFolder.delete( true );
        }
    }

    /**
     * If no group has a positive value in the repository home permission field, the all-users
     * group gets the value 6. A single group with a positive value is enough to leave all groups
     * unchanged.
     */
    private void ensureHomePermission()
    {
        boolean repoHomesFound = false;
        UserGroupManager mgr = UserGroupManager.getInstance();
        Set<UserGroupInfo> allGroups = mgr.getAllGroups();
        //Check for necessary Permissions
        for( UserGroupInfo ug : allGroups )
        {
            Integer perm = ug.getValue( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION );
            if( perm != null && perm.intValue() > 0 )
            {
                repoHomesFound = true;
                break;
            }
        }
        // If necessary permissions not available, then set the home permission for all users.
        if( !repoHomesFound )
        {
            MutableUserGroupData data = new MutableUserGroupData();
            data.put( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, 6 );
            mgr.updateGroupData( UsersAndGroups.GROUPID_ALLUSERS, data );
        }
    }

    /**
     * Check if a migration is needed.
     * 
     * @param repository The repository to check.
     * @return true, if repository need to migrate.
     */
    public static synchronized boolean needsMigration( Repository repository )
    {
        // A cached answer is returned without touching the repository.
        if( needsMigrationCache != null )
        {
            return needsMigrationCache;
        }
        // Set to FALSE before the check, so any path that does not set TRUE below, including a
        // null root, caches false.
        needsMigrationCache = Boolean.FALSE;
        RepositoryServerPlugin.LOGGER.debug( "Checking repository :" + repository.getLocation() );
        try (UserAccountScope scope = UserAccountScope.createPrivileged())
        {
            CCFolder rootFolder = repository.getRoot();
            if( rootFolder != null )
            {
                CCFolder userFolder = null;
                for( CCFolder folder : repository.getRoot().getFolders() )
                {
                    if( folder.getName().equalsIgnoreCase( "users" ) )
                    {
                        userFolder = folder;
                        break;
                    }
                }
                // A missing or empty users folder means nothing to move. writeVersionFile is also
                // synchronized on the class, and Java monitors are reentrant, so this nested call
                // does not block.
                if( userFolder == null || userFolder.getFolders().isEmpty() )
                {
                    // There is not folder/repository to migrate, so write just the version file
                    // from here on this will always return false
                    writeVersionFile( rootFolder );
                    RepositoryServerPlugin.LOGGER.debug( "No users directory, so no need to migrate. Just write the version file." );
                    return false;
                }
                // Only the first line of an existing ".version" is read to decide whether the
                // stored version is old.
                CCResource resource = rootFolder.getResource( ".version" );
                if( resource == null )
                {
                    // There is no version file, so lets proceed to migrate and write the file.
                    RepositoryServerPlugin.LOGGER.debug( "Need migration, no version file found." );
                    needsMigrationCache = Boolean.TRUE;
                }
                else
                {
                    try (InputStream dataStream = resource.getDataStream( false ))
                    {
                        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( dataStream ) );
                        try
                        {
                            String line = bufferedReader.readLine();
                            // A file with no line counts as version 0, and any number below 1
                            // means migration is due, e.g. "0" gives 0 < 1 and sets TRUE, while
                            // "1" leaves the cache FALSE.
                            int version = Integer.parseInt( line == null ? "0" : line );
                            if( version < 1 )
                            {
                                RepositoryServerPlugin.LOGGER.debug( "Need migration, version file with old version " + version + " found." );
                                needsMigrationCache = Boolean.TRUE;
                            }
                        }
                        catch( IOException ex )
                        {
                            RepositoryServerPlugin.LOGGER.error( ex );
                        }
                        finally
                        {
                            if( bufferedReader != null )
                            {
                                bufferedReader.close();
                            }
                        }
                    }
                    catch( IOException ex )
                    {
                        RepositoryServerPlugin.LOGGER.error( ex );
                    }
                }
            }
        }
        return needsMigrationCache;
    }

    /**
     * Walks the folder tree depth-first from a users folder. For each user ID in a folder's
     * permissions whose account still exists, the folder counts as that user's old home when its
     * relative path equals "/users/" plus the display name with backslashes turned into slashes,
     * ignoring case; e.g. display name "a\b" matches "/users/a/b/".
     */
    private void migrateUserFolders( CCFolder folder )
    {
        PermissionUrlObject urlObject = folder.getFolderPermissions().getPermissionUrlObject();
        if( urlObject != null )
        {
            for( GUID userId : urlObject.getUserIds() )
            {
                if( RepositoryServerPlugin.LOGGER.isDebug() )
                {
                    RepositoryServerPlugin.LOGGER.debug( "Check user " + userId );
                }
                UserAccount userAccount = UserManager.getInstance().getUserAccount( userId );
                if( userAccount != null )
                {
                    // Check if the home directory has the right name
                    String relativePath = folder.getRelativePath();
                    String userPath = "/users/" + userAccount.getDisplayName().replace( '\\', '/' ) + "/";
                    if( RepositoryServerPlugin.LOGGER.isDebug() )
                    {
                        RepositoryServerPlugin.LOGGER.debug( "Check Folders " + relativePath + " : " + userPath );
                    }
                    if( relativePath.equalsIgnoreCase( userPath ) )
                    {
                        if( RepositoryServerPlugin.LOGGER.isDebug() )
                        {
                            RepositoryServerPlugin.LOGGER.debug( "Found Folder " + folder.getRelativePath() );
                        }
                        // The home moves into a bucket folder named "_" plus the first three
                        // characters of the user ID text, e.g. an ID string starting "3fa" gives
                        // "/users/_3fa/<id>/"; substring(0, 3) needs at least three characters.
                        String subFolderName = '_' + userId.toString().substring( 0, 3 );
                        CCFolder userBaseFolder = repository.getFolder( "/users/" );
                        CCFolder sub = userBaseFolder.getFolder( subFolderName );
                        if( sub == null )
                        {
                            sub = userBaseFolder.createFolder( subFolderName );
                        }
                        if( sub != null )
                        {
                            // An existing target folder is left as it is and the old folder is not
                            // touched, so a repeated run does not copy twice.
                            if( sub.getFolder( String.valueOf( userId ) ) == null )
                            {
                                CCFolder destFolder = sub.createFolder( String.valueOf( userId ) );
                                if( RepositoryServerPlugin.LOGGER.isDebug() )
                                {
                                    RepositoryServerPlugin.LOGGER.debug( "Move Folder : " + folder.getRelativePath() + " --> " + destFolder.getRelativePath() );
                                }
                                // Content and permissions are copied to the new folder; the old
                                // folder is deleted only when all its content was copied.
                                boolean copied = folder.copyFolderContent( destFolder );
                                // copy the permission
                                folder.getFolderPermissions().copyTo( destFolder );
                                if( RepositoryServerPlugin.LOGGER.isDebug() )
                                {
                                    RepositoryServerPlugin.LOGGER.debug( "Successful copy folder? " + copied );
                                }
                                boolean success = copied && folder.delete( true );
                                if( RepositoryServerPlugin.LOGGER.isDebug() )
                                {
                                    RepositoryServerPlugin.LOGGER.debug( "Successful delete old folder? " + folder.getRelativePath() + " : " + success );
                                }
                            }
                            else
                            {
                                if( RepositoryServerPlugin.LOGGER.isDebug() )
                                {
                                    RepositoryServerPlugin.LOGGER.debug( "Users folder exists :" + sub.getFolder( String.valueOf( userId ) ).getRelativePath() );
                                }
                            }
                        }
                        else
                        {
                            RepositoryServerPlugin.LOGGER.error( "SubFolder can not be created :" + subFolderName );
                        }
                    }
                }
            }
        }
        // Children are handled only after this folder's own check, and before the emptiness test
        // below.
        for( CCFolder subFolder : folder.getFolders() )
        {
            migrateUserFolders( subFolder );
        }
        // If the folder is empty, delete it
        if( folder.exists() && folder.getFolders().isEmpty() && folder.getResources().isEmpty() )
        {
            folder.delete();
        }
    }

}
