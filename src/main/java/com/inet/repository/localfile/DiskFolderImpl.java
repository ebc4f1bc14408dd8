package com.inet.repository.localfile;

import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.Utils;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractResource;
import com.inet.repository.abstracts.CCFolderImpl;
import com.inet.repository.abstracts.RepositoryAccess;
import com.inet.repository.permission.FolderPermissions;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.SuppressFBWarnings;

/**
 * CCfolder implementation for local-disk folders.
 */
public class DiskFolderImpl implements CCFolderImpl
{

    /**
     * name of this folder
     */
    private String name;

    /**
     * disk location of this folder
     */
    private URI location;

    /**
     * Access to the repository
     */
    private RepositoryAccess owner;

    /**
     * This cache is filled from the owner on first use. renameImpl clears it so it is fetched
     * again after the location changes.
     */
    private FolderPermissions permissions;
    

    /**
     * Create new diskfolder
     * 
     * @param owner {@link RepositoryAccess}
     * @param location {@link URI} of the folder, can be null
     */
    public DiskFolderImpl( RepositoryAccess owner, URI location )
    {
        this.owner = owner;
        this.location = location;
        if( location != null )
        {
            name = Utils.getNameFromPath( location.getPath() );
        }
    }

    /**
     * Create new sub folder of this folder and return it or null on failure
     * 
     * @param name of the new folder
     * @return the new folder or null
     */
    @Override
    public AbstractFolder createFolderImpl( String name )
    {
        // This is null when a directory of that name already exists or mkdirs fails.
        if( !createSubfolder( name ) )
        {
            return null;
        }
        return getFolderImpl( name );
    }

    /**
     * @param name name of subfolder.
     * @return the subfolder or null if it is not a directory
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "file only created for checks")
    @Override
    public AbstractFolder getFolderImpl( String name )
    {
        // new File(URI) needs a hierarchical file: URI, and a null location throws
        // NullPointerException. The name is rejected only if ".index" exists there as a directory.
        // A missing ".index" gives null instead.
        File subFolder = new File( new File( location ), name );
        if( indexFilter.accept( subFolder ) )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.subfolder.invalide",
                                                                                              name ) );
        }
        if( subFolder.isDirectory() )
        {
            return owner.getFolderByLocation( subFolder.toURI() );
        }
        return null;
    }

    /**
     * Create a new resource in this folder.
     * 
     * @param name name of the resource
     * @return a object of the resource
     */
    @Override
    public CCResource createResourceImpl( String name )
    {
        return owner.getResource( name );
    }

    @Override
    public List<CCFolder> getFoldersImpl()
    {
        // A missing or unreadable directory gives an empty list, while getResourcesImpl gives null
        // for the same case.
        ArrayList<CCFolder> ccFolders = new ArrayList<>();
        if( !isReadableImpl() )
        {
            return ccFolders;
        }
        File folder = getDirectory();
        // CHECKSTYLE.OFF: EmptyBlock
        if( folder == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.notexist",
                                                                                               name ) );
            return ccFolders;
        }
        // listFiles returns null on an I/O error. directoryFilter keeps only subdirectories and
        // drops ".index".
        File[] files = folder.listFiles( directoryFilter );
        if( files == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.notdir",
                                                                                               name ) );
            return ccFolders;
        }
        for( int i = 0; i < files.length; i++ )
        {
            // Each subdirectory gets its own folder built through the owner, with its own factory.
            ccFolders.add( owner.getFolderByLocation( files[i].toURI() ) );
        }
        return ccFolders;
        // CHECKSTYLE.ON: EmptyBlock
    }

    /**
     * Rename this folder
     * 
     * @param newName new name for the folder
     * @return true if sucess
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "newName is checked that it does not exists")
    @Override
    public boolean renameImpl( String newName )
    {
        File loc = new File( location );
        File parentFolder = loc.getParentFile();
        // A location without a parent, such as a file-system root, cannot be renamed.
        if( parentFolder == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.rename",
                                                                                               name ) );
            return false;
        }
        File renameFile = new File( parentFolder, newName );
        // The rename never replaces an existing file or directory.
        if( renameFile.exists() )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.rename.exist",
                                                                                               name ) );
            return false;
        }
        // The access level is set to 2 before the move and again on failure. It goes back to 0
        // only after a successful rename.
        owner.setAccessLevel( 2 );
        if( loc.renameTo( renameFile ) )
        {
            // Location, name and cached permissions change only after the move succeeded.
            location = renameFile.toURI();
            name = Utils.getNameFromURI( location );
            permissions = null;
            owner.setAccessLevel( 0 );
            return true;
        }
        else
        {
            owner.setAccessLevel( 2 );
            return false;
        }
    }

    /**
     * Create a sub folder of this folder
     * 
     * @param name name of the new subfolder
     * @return true if successfully
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "only create the subFolderName as directory")
    private boolean createSubfolder( String name )
    {
        File subFolder = new File( new File( location ), name );
        if( subFolder.isDirectory() )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.rename.exist",
                                                                                               subFolder.getName() ) );
            return false;
        }
        // mkdirs also creates missing parents. Its false result on failure is passed on unchanged.
        return subFolder.mkdirs();
    }

    /**
     * @return the local file of this local location
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the file location in internal")
    private File getDirectory()
    {
        File folder = new File( location );
        if( !folder.isDirectory() )
        {
            return null;
        }
        return folder;
    }

    /**
     * @param fileName of the resource
     * @param inputPermission permission no check
     * @return the given permission without the read bit (4) if the file cannot be read<br>
     *         and without the write bit (2) if the file cannot be written
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "file  creation just for checkings")
    @Override
    public int getPermissionImpl( String fileName, int inputPermission )
    {
        // A bit is removed only when it is set, so the value never goes negative. For example, 6
        // for a readable file that cannot be written becomes 4. Directories and missing files
        // return the input unchanged, as does any Throwable, which is logged.
        int permission = inputPermission;
        try
        {
            File f = new File( new File( location ), fileName );
            if( f.isFile() )
            {
                if( !f.canRead() && (permission & 4) == 4 )
                {
                    permission -= 4;
                }
                if( !f.canWrite() )
                {
                    if( (permission & 2) == 2 )
                    {
                        permission -= 2;
                    }
                }
            }
        }
        catch( Throwable ex )
        {
            RepositoryServerPlugin.LOGGER.error( ex );
        }
        return permission;
    }

    /**
     * @return the permissions of this folder
     */
    @Override
    public FolderPermissions getFolderPermissions()
    {
        if( permissions == null )
        {
            permissions = owner.getPermissions();
        }
        return permissions;
    }

    /**
     * The listing of all resources located directly in this folder, not the sub-folders.
     * 
     * @return a list of the resources
     */
    @Override
    public List<CCResource> getResourcesImpl()
    {
        if( !existsImpl() )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.notexsist",
                                                                                               name ) );
            return null;
        }
        // existsImpl has just confirmed a directory, so getDirectory is expected to be non-null
        // here.
        File[] listFiles = getDirectory().listFiles( AbstractResource.RESOURCE_FILE_FILTER );

        if( listFiles == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.ioerror",
                                                                                               name ) );
            return null;
        }
        // A null comparator sorts by File's natural path order, so the listing order is stable.
        Arrays.sort( listFiles, null );
        ArrayList<CCResource> list = new ArrayList<>();
        for( int i = 0; i < listFiles.length; i++ )
        {
            String fileName = listFiles[i].getName();
            // Temporary ".~" files (listed by listTempResourcesImpl) and ".version" entries are
            // skipped.
            if( fileName == null || !(fileName.startsWith( ".~" ) || fileName.startsWith( ".version" )) )
            {
                try
                {
                    list.add( owner.getResource( fileName ) );
                }
                catch( AccessDeniedException ex )
                {
                    // skip resources that cannot be accessed
                }
            }
        }
        return list;

    }

    /**
     * Delete this folder and all sub folders.
     * 
     * @return true if success
     */
    @Override
    public boolean deleteImpl()
    {
        File folder = getDirectory();
        if( folder == null )
        {
            return false;
        }
        // Only an existing directory is deleted; otherwise the result is false.
        return FileUtils.deleteRecursively( folder );
    }

    /**
     * @return true if this folder exists
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "file creation just for checkings")
    @Override
    public boolean existsImpl()
    {
        return new File( location ).isDirectory();
    }

    /**
     * @return true if this folder can be read
     */
    @Override
    public boolean isReadableImpl()
    {
        File dir = getDirectory();
        return dir != null && dir.canRead();
    }

    /**
     * @return the location of this folder.
     */
    @Override
    public URI getLocation()
    {
        return location;
    }

    @Override
    public boolean isWritableImpl()
    {
        File dir = getDirectory();
        return dir != null && dir.canWrite();
    }

    /**
     * The listing of all temporary resources located directly in this folder, not the sub-folders.
     * 
     * @return a list of the temporary resources
     */
    @Override
    public List<CCResource> listTempResourcesImpl()
    {
        File folder = getDirectory();
        if( folder == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.notexsist",
                                                                                               name ) );
            return null;
        }

        File[] listFiles = folder.listFiles( AbstractResource.RESOURCE_FILE_FILTER );
        if( listFiles == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.ioerror",
                                                                                               name ) );
            return null;
        }
        ArrayList<CCResource> list = new ArrayList<>();

        for( int i = 0; i < listFiles.length; i++ )
        {
            String fileName = listFiles[i].getName();
            // only temporary files
            if( fileName != null && fileName.startsWith( ".~" ) )
            {
                try
                {
                    list.add( owner.getResource( fileName ) );
                }
                catch( AccessDeniedException ex )
                {
                    // skip resources that cannot be accessed
                }
            }
        }
        return list;

    }

    public static final FileFilter directoryFilter = new FileFilter()
    {
        @Override
        public boolean accept( File d )
        {
            // The index directory is never listed as a subfolder.
            return d.isDirectory() && !indexFilter.accept( d );
        }
    };

    public static final FileFilter visibleFilter = new FileFilter()
    {
        @Override
        public boolean accept( File file )
        {
            return !file.getName().startsWith( "." );
        }
    };

    public static final FileFilter indexFilter = new FileFilter()
    {
        @Override
        public boolean accept( File d )
        {
            // This matches only a directory named exactly ".index", with case respected.
            return d.isDirectory() && d.getName().equals( ".index" );
        }
    };

    /**
     * @return the name of this folder
     */
    @Override
    public String getName()
    {
        return name;
    }

}
