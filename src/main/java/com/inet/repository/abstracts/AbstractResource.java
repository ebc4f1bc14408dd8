/*
 * Wraps a storage backend (ResourceImpl) as a repository resource. Most reads and writes first
 * pass the resource name to checkPermission against the parent folder, then delegate to the
 * backend. Tags are cached in a local list that is reloaded from the backend before each read or
 * change and written back whole by persistTags. Changing operations build a search-index cache
 * entry before the backend call and pass it to the change listener in a ResourceEvent, so the
 * listener sees the state from before the change. The static file filters sort directory entries
 * into hidden files, permission files and resource files by name.
 */
package com.inet.repository.abstracts;

import com.inet.lib.util.IOFunctions;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.IllegalNameException;
import com.inet.repository.RepositoryEventLog;
import com.inet.repository.RepositorySearchEngine;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.ResourceEvent;
import com.inet.repository.Utils;
import com.inet.repository.permission.FolderPermissions;
import com.inet.repository.persistence.PersistenceResource;
import com.inet.repository.virtual.VirtualResource;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.SuppressFBWarnings;

/**
 * Default implementation of a {@link CCResource} for reuse in specific implementations.
 */
public class AbstractResource implements CCResource
{
    /**
     * Set once in the constructor, which rejects null. Permission checks, the location and the
     * relative path all go through this folder.
     */
    private AbstractFolder parent;

    /**
     * Local cache of the backend's tags. Each reader and changer calls reloadTags first, so it
     * only holds state between a reload and the following persistTags.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    /**
     * May be null; every method that fires an event checks for null first.
     */
    private CCResourceChangeListener changeListener;

    public static final int DATA_NOT_SET = -1;

    /**
     * A file filter that accepts OS hidden files.
     */
    private static final FileFilter HIDDEN_FILE_FILTER = new FileFilter()
    {
        @Override
        public boolean accept(File pathname)
        {
            // Only files count, and the name test is case-sensitive. ".project" is accepted, while
            // "._x", ".~tmp", ".directoryName" and ".version" are rejected. So ".directoryName" is
            // not treated as hidden, and EXTENDED_RESOURCE_FILE_FILTER still accepts it through
            // its ".directoryname" ending once the name is lowercased.
            return pathname.isFile() && pathname.getName().startsWith( "." ) && !pathname.getName().startsWith( "._" )
                && !pathname.getName().startsWith( ".~" ) && !pathname.getName().equals( ".directoryName" )
                && !pathname.getName().equals( ".version" );
        }
    };
    /**
     * A file filter that accepts permission files.
     */
    public static final FileFilter PERMISSIONS_FILE_FILTER = new FileFilter()
    {
        @Override
        public boolean accept( File pathname )
        {
            // A prefix match, so "reportPermissions.xml.old" also counts as a permission file.
            // Directories never match because of the isFile test.
            for( int i = 0; i < PERMISSIONS_FILE_FILTERS.length; i++ )
            {
                if( pathname.isFile() && pathname.getName().startsWith( PERMISSIONS_FILE_FILTERS[i] ) )
                {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * A file filter that accepts resource files, but no OS hidden files and no permission files.
     * Uses {@link #RESOURCE_FILE_ENDING} to filter for official supported extensions.
     */
    public static final FileFilter EXTENDED_RESOURCE_FILE_FILTER = new FileFilter()
    {
        @Override
        public boolean accept( File pathname )
        {
            // Lowercased so that endings match regardless of case, e.g. "Report.RPT" ends with
            // ".rpt".
            String lower = pathname.getName().toLowerCase();
            boolean normalFile = false;
            for( int i = 0; i < RESOURCE_FILE_ENDING.length; i++ )
            {
                if( lower.endsWith( RESOURCE_FILE_ENDING[i] ) )
                {
                    normalFile = true;
                    break;
                }
            }
            return normalFile && !HIDDEN_FILE_FILTER.accept( pathname ) && !PERMISSIONS_FILE_FILTER.accept( pathname );
        }
    };

    /**
     * A file filter that accepts resource files, but no OS hidden files and no permission files.
     */
    public static final FileFilter RESOURCE_FILE_FILTER = new FileFilter()
    {
        @Override
        public boolean accept( File pathname )
        {
            // Accepts any file, whatever its extension, as long as it is neither hidden nor a
            // permission file.
            return pathname.isFile() && !HIDDEN_FILE_FILTER.accept( pathname )
                && !PERMISSIONS_FILE_FILTER.accept( pathname );
        }
    };

    /**
     * A file filter that accepts resource file names, but no OS hidden files and no permission files.
     * <p>
     * Opposed to {@link #RESOURCE_FILE_FILTER} and {@link #EXTENDED_RESOURCE_FILE_FILTER} directories are returned.
     */
    public static final FileFilter RESOURCE_FILENAME_FILTER = new FileFilter()
    {
        @Override
        public boolean accept( File pathname )
        {
            // Both filters it calls require isFile, so every directory passes this filter.
            return !HIDDEN_FILE_FILTER.accept( pathname ) && !PERMISSIONS_FILE_FILTER.accept( pathname );
        }
    };
    /**
     * Contains the official supported extensions for files
     */
    public static final String[] RESOURCE_FILE_ENDING = new String[]{ ".rpt", ".xml", ".directoryname", ".dataview" };

    /**
     * Name prefixes tested by PERMISSIONS_FILE_FILTER.
     */
    public static final String[] PERMISSIONS_FILE_FILTERS = new String[]{ ".inet.permissions", "reportPermissions.xml" };

    /**
     * Prefix of Repository Files that are not visible in any folder.
     */
    public static final String START_TAG_PREFIX = ".";

    /**
     * Backend that holds the name, data, dates and tags. Every data operation here delegates to
     * it.
     */
    private final ResourceImpl ccResourceImpl;

    /**
     * Initialize the resource with the given parent folder and the repository implementation. This constructor is to
     * be called from subclasses.
     *
     * @param folder the parent folder of this file, never <code>null</code>.
     * @param listener called if resource is changed
     * @param ccResouceImpl the repository implementation of this resource
     * @throws IllegalArgumentException if parent is <code>null</code>
     */
    public AbstractResource( AbstractFolder folder, CCResourceChangeListener listener, ResourceImpl ccResouceImpl )
    {
        // Assigned before anything else because reloadTags at the end of the constructor reads
        // tags through it, so a null impl fails there with a NullPointerException.
        this.ccResourceImpl = ccResouceImpl;
        if( folder == null )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.folder.null" ) );
        }
        this.parent = folder;
        this.changeListener = listener;
        reloadTags();
    }

    /**
     * Load tags from the underling implementation.
     */
    protected void reloadTags()
    {
        // Clear first so tags removed in the backend vanish from the cache. A null list from the
        // backend leaves the cache empty.
        tags.clear();
        List<String> list = ccResourceImpl.getTags();
        if( list != null )
        {
            tags.addAll( list );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        // Two resources are equal when their locations are equal. This holds across different
        // CCResource implementations, not only instances of this class.
        if( obj == this )
        {
            return true;
        }
        if( obj instanceof CCResource )
        {
            URI thisLocation = getLocation();
            URI objLocation = ((CCResource)obj).getLocation();
            return thisLocation == null ? objLocation == null : thisLocation.equals( objLocation );
        }
        return super.equals( obj );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Built from the same location as equals, so equal resources get equal hash codes.
        return getLocation().hashCode();
    }

    /**
     * Convert tag to lowercase and store it at the resource
     *
     * @return <code>true</code> if tag was added
     */
    @Override
    public boolean addTag( String tag )
    {
        // Null or blank tags are rejected before any permission check.
        if( tag == null || tag.trim().length() == 0 )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.tag" ) );
        }
        // Normalized so that "  Sales " and "sales" count as the same tag.
        tag = tag.trim().toLowerCase();

        // Level 2 is the write bit, the same bit that isWritable tests.
        checkPermission( ccResourceImpl.getName(), 2 );

        // Reloaded so the duplicate check sees the backend's current tags and not an older cached
        // list.
        reloadTags();
        if( !tags.contains( tag ) )
        {
            tags.add( tag );
            RepositoryEventLog.AddTag.log( getRelativePath(), tag );
            // Writes the whole cached list to the backend and, on success, notifies the listener.
            persistTags();
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getCreationDate()
    {
        // Levels 4 and 1 are the bits tested by isReadable and isExecutable. exists() repeats this
        // check, and a missing resource reports 0.
        checkPermission( ccResourceImpl.getName(), 4, 1 );
        if( !exists() )
        {
            return 0;
        }

        return ccResourceImpl.getCreationDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLastModifiedDate()
    {
        checkPermission( ccResourceImpl.getName(), 4, 1 );
        if( !exists() )
        {
            return 0;
        }
        return ccResourceImpl.getLastModifiedDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return ccResourceImpl.getName();
    }

    /**
     * Reload the tags from the underlying implementation.
     *
     * @return a copy of the tags
     */
    @Override
    public List<String> getTags()
    {
        // Returns a copy so callers cannot change the cache.
        checkPermission( ccResourceImpl.getName(), 4, 1 );
        reloadTags();
        return new ArrayList<String>( tags );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "the file URI is used only for FileFilter check" )
    @Override
    public boolean rename( String fileName )
    {
        // Rejects names that Utils.isValidFileName refuses, before any filter or permission check
        // runs.
        if( !Utils.isValidFileName( fileName, false ) )
        {
            throw new IllegalNameException( true, fileName );
        }
        // Rejects names that the hidden or permission filters would match. The name is tested as a file, whether or
        // not a file of that name exists.
        if( !RESOURCE_FILENAME_FILTER.accept( new File( fileName )
        {
            // The hidden and permission filters only match when isFile is true, so forcing it
            // makes them judge the bare name.
            @Override
            public boolean isFile()
            {
                return true;
            }
        } ) )
        {
            // Example: ".secret" and "reportPermissions.xml" are rejected, while ".version" and
            // ".~tmp" pass through to the permission checks.
            throw new IllegalArgumentException(
                RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.rpt.rename.char", fileName ) );
        }
        // 6 combines the read and write bits (4|2) and 3 the write and execute bits (2|1). Both
        // the current name and the new name are checked.
        checkPermission( ccResourceImpl.getName(), 6, 3 );
        checkPermission( fileName, 6, 3 );

        HashMap<String, Object> item = null;
        // The index entry is built inside a privileged scope from the resource looked up under its
        // current name. This happens before the rename, so the entry describes the old state.
        // try-with-resources closes the scope before the rename itself.
        try (UserAccountScope scope = UserAccountScope.createPrivileged())
        {
            CCResource oldResource = getParent().getResource( ccResourceImpl.getName() );
            RepositorySearchEngine searchIndex = RepositorySearchEngine.getInstance();

            if( searchIndex != null )
                item = searchIndex.buildCacheEntry( oldResource );
            else
                item = new HashMap<>();
        }

        // Captured before calling ccResourceImpl.rename so that the log records the name that was
        // in use before the call.
        String oldName = this.getName();
        if( ccResourceImpl.rename( fileName ) )
        {
            // Names starting with ".~", e.g. ".~draft.rpt", are renamed without a log entry.
            if( !oldName.startsWith( START_TAG_PREFIX + "~" ) )
                RepositoryEventLog.RenameResource.log( getParent().getRelativePath(), oldName, fileName );
            if( getChangeListener() != null )
                getChangeListener().stateChanged( new ResourceEvent( this, 1, item ) );
            return true;
        }
        return false;
    }

    /**
     * Delete the resource. If a {@link CCResourceChangeListener} was set it will be notified on success using
     * DELETE state.
     *
     * @return <code>true</code> if deleted
     * @see CCResourceChangeListener
     */
    @Override
    public boolean delete()
    {
        checkPermission( ccResourceImpl.getName(), 6, 3 );

        HashMap<String, Object> item = null;
        RepositorySearchEngine searchIndex = RepositorySearchEngine.getInstance();
        // Built before the delete, while the resource can still be looked up by name, so the event
        // carries the entry of the removed resource.
        if( searchIndex != null )
            item = searchIndex.buildCacheEntry( getParent().getResource( ccResourceImpl.getName() ) );
        else
            item = new HashMap<>();

        if( ccResourceImpl.delete() )
        {
            // The cache is emptied so that no stale tags remain on this object.
            tags.clear();
            if( !getName().startsWith( START_TAG_PREFIX + "~" ) )
                RepositoryEventLog.DeleteResource.log( getParent().getRelativePath(), getName() );
            if( getChangeListener() != null )
                getChangeListener().stateChanged( new ResourceEvent( this, 2, item ) );
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadable()
    {
        // The three is* methods read one combined bit mask from the parent: 4 = read, 2 = write, 1
        // = execute.
        int permission = getParent().getPermission( ccResourceImpl.getName() );
        return ( permission & 4 ) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExecutable()
    {
        int permission = getParent().getPermission( ccResourceImpl.getName() );
        return ( permission & 1 ) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWritable()
    {
        int permission = getParent().getPermission( ccResourceImpl.getName() );
        return ( permission & 2 ) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getThumbnail()
    {
        // Looks for the entry "Thumbnails/thumbnail.png" in the data read as a ZIP archive. A
        // missing stream, a missing entry or an IOException all give null.
        checkPermission( ccResourceImpl.getName(), 4, 1 );
        ZipInputStream zip = null;
        try
        {
            InputStream is = ccResourceImpl.getDataStream();
            if( is == null )
            {
                // No data stream means no thumbnail.
                return null;
            }
            zip = new ZipInputStream( is );
            ZipEntry entry = null;
            while( ( entry = zip.getNextEntry() ) != null )
            {
                if( "Thumbnails/thumbnail.png".equals( entry.getName() ) )
                {
                    // Reads only the bytes of the current entry, i.e. the thumbnail image.
                    return IOFunctions.readBytes( zip );
                }
            }
            return null;
        }
        catch( IOException ex )
        {
            RepositoryServerPlugin.LOGGER.error( ex );
        }
        finally
        {
            try
            {
                // Closing the ZipInputStream also closes the stream it wraps.
                if( zip != null )
                    zip.close();
            }
            catch( IOException ex )
            {
                RepositoryServerPlugin.LOGGER.error( ex );
            }
        }
        return null;
    }

    /**
     * Remove tag from the resource.
     *
     * @param tag to remove
     * @return <code>true</code> if a tag was removed
     */
    @Override
    public boolean removeTag( String tag )
    {
        // A null tag returns false without a permission check.
        if( tag == null )
        {
            return false;
        }
        checkPermission( ccResourceImpl.getName(), 2 );

        reloadTags();
        // Normalized as in addTag, so removeTag("Sales") removes a stored "sales". The log
        // receives the argument as given.
        if( tags.remove( tag.trim().toLowerCase() ) )
        {
            RepositoryEventLog.RemoveTag.log( getRelativePath(), tag );
            persistTags();
            return true;
        }
        return false;
    }

    /**
     * Set tags
     */
    @Override
    public boolean setTags( List<String> tagList )
    {
        // Replaces the whole tag list. A null list clears all tags. Duplicates after normalizing
        // are dropped, so ["A", " a ", "b"] is stored as ["a", "b"].
        checkPermission( ccResourceImpl.getName(), 2 );
        tags.clear();
        if( tagList != null )
        {
            for( String tag : tagList )
            {
                tag = tag.trim().toLowerCase();
                if( !tags.contains( tag ) )
                {
                    tags.add( tag );
                    RepositoryEventLog.AddTag.log( getRelativePath(), tag );
                }
            }
        }
        persistTags();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractFolder getParent()
    {
        return parent;
    }

    /**
     * Contains the listener that need to be called if data are changed.
     *
     * @return listener
     */
    protected CCResourceChangeListener getChangeListener()
    {
        return changeListener;
    }

    /**
     * Check if the current session user has the permission for an operation
     *
     * @param fileName filename
     * @param permissionLevels Any level for the filename
     */
    protected void checkPermission( String fileName, int... permissionLevels )
    {
        // With permissions switched off this does nothing. Otherwise the name and levels go to
        // Utils.checkPermissionLevel for the parent folder.
        if( FolderPermissions.isPermissionsActivated() )
        {
            Utils.checkPermissionLevel( parent, fileName, permissionLevels );
        }
    }

    /**
     * Copy the current resource into the given folder.
     *
     * @param targetFolder parent of the target resource
     * @return <code>true</code> if operation succeed.
     */
    @Override
    public boolean copyTo( CCFolder targetFolder )
    {
        // Any existing target of the same name is deleted first, so the copy starts from a new
        // resource.
        CCResource target = targetFolder.getResource( getName() );
        if( target != null && target.exists() )
            target.delete();

        target = targetFolder.createResource( getName() );
        // createResource returning null ends the copy with false.
        if( target == null )
            return false;

        // true enforces the read permission (level 4) on the source.
        InputStream is = getDataStream( true );
        try
        {
            target.setData( is );
        }
        catch( IOException ex )
        {
            RepositoryServerPlugin.LOGGER.error(
                RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.copy.fail", ex.getLocalizedMessage() ) );
            return false;
        }
        finally
        {
            try
            {
                if( is != null )
                    is.close();
            }
            catch( IOException e )
            {
            }
        }

        // The modified date and tags are copied only after the data succeeds. The result is that
        // of setTags on the target.
        target.setLastModifiedDate( getLastModifiedDate() );
        return target.setTags( getTags() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRelativePath()
    {
        // The parent path and the name are joined directly, with no separator added here.
        return ( getParent() != null ? getParent().getRelativePath() : "/" ) + getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getLocation()
    {
        // The location is the parent location's path with a trailing "/" ensured, plus the name.
        URI parentLocation = getParent().getLocation();
        String parentPath = parentLocation.getPath();
        if( !parentPath.endsWith( "/" ) )
        {
            parentPath += "/";
        }
        String name = getName();

        try
        {
            if( ccResourceImpl instanceof PersistenceResource )
            {
                // PersistenceResource names are Base64url-encoded without padding, using the
                // platform charset. For example "ab" becomes "YWI", giving a path such as
                // "/reports/YWI".
                name = Base64.getUrlEncoder().withoutPadding().encodeToString( name.getBytes() );
            }
            // The four-argument URI constructor keeps the parent's scheme, host and fragment and
            // quotes characters that are illegal in a path.
            return new URI( parentLocation.getScheme(), parentLocation.getHost(), parentPath + name,
                parentLocation.getFragment() );
        }
        catch( URISyntaxException e )
        {
        }
        // Fallback that uses the raw, unencoded name and only a path, with no scheme or host.
        return URI.create( parentPath + getName() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        // Needs read or execute permission, like the other read-only accessors.
        checkPermission( ccResourceImpl.getName(), 4, 1 );
        return ccResourceImpl.exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastModifiedDate( long l )
    {
        checkPermission( ccResourceImpl.getName(), 2 );
        // On a resource that does not exist this does nothing.
        if( exists() )
        {
            ccResourceImpl.setLastModifiedDate( l );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize()
    {
        checkPermission( ccResourceImpl.getName(), 4, 1 );
        // A missing resource reports size 0.
        if( exists() )
        {
            return ccResourceImpl.getSize();
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setData( InputStream inputStream ) throws IOException
    {
        checkPermission( ccResourceImpl.getName(), 2 );

        HashMap<String, Object> item;

        RepositorySearchEngine searchIndex = RepositorySearchEngine.getInstance();

        // The entry is built before the write, so the event describes the content as it was
        // before.
        if( searchIndex != null )
            item = searchIndex.buildCacheEntry( getParent().getResource( ccResourceImpl.getName() ) );
        else
            item = new HashMap<>();

        if( ccResourceImpl.setData( inputStream ) )
        {
            // The cached tags are written to the backend again after each successful data write.
            persistTags();
            if( getChangeListener() != null )
                getChangeListener().stateChanged( new ResourceEvent( this, 1, item ) );
            return true;
        }
        return false;
    }

    private boolean persistTags()
    {
        HashMap<String, Object> item = null;
        CCResource oldResource = getParent().getResource( ccResourceImpl.getName() );
        // A virtual wrapper is unwrapped so that the index entry is built from the underlying
        // resource.
        if( oldResource instanceof VirtualResource )
        {
            oldResource = ( (VirtualResource)oldResource ).getWrappedResource();
        }

        RepositorySearchEngine searchIndex = RepositorySearchEngine.getInstance();

        if( searchIndex != null )
            item = searchIndex.buildCacheEntry( oldResource );
        else
            item = new HashMap<>();

        // The listener is notified only when the backend accepts the tags.
        if( ccResourceImpl.setTags( tags ) )
        {
            if( item != null && getChangeListener() != null )
                getChangeListener().stateChanged( new ResourceEvent( this, 1, item ) );
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getDataStream( boolean checkPermissions )
    {
        // With false, the read check is skipped and the stream is returned directly.
        if( checkPermissions )
            checkPermission( ccResourceImpl.getName(), 4 );
        return ccResourceImpl.getDataStream();
    }

    /**
     * Get the repository implementation of this resource.
     *
     * @return the repository implementation
     */
    public ResourceImpl getCcResouceImpl()
    {
        return ccResourceImpl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSHA256()
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance( "SHA-256" );
            // try-with-resources closes the stream even when hashing fails. The whole content is
            // read into memory before hashing.
            try (InputStream inputStream = ccResourceImpl.getDataStream())
            {
                byte[] sha256Bytes = md.digest( IOFunctions.readBytes( inputStream ) );
                // Signum 1 makes the number positive, so the hex form never has a minus sign.
                BigInteger number = new BigInteger( 1, sha256Bytes );
                String sha256Value = number.toString( 16 );

                // toString drops leading zeros. For example, a digest starting with byte 0x0A
                // yields 63 hex digits, and one "0" is prepended to reach 64.
                while( sha256Value.length() < 64 )
                {
                    sha256Value = "0" + sha256Value;
                }
                return sha256Value;
            }
        }
        catch( NoSuchAlgorithmException | IOException | NullPointerException e )
        {
        }
        // Reached on any caught exception, so callers get null instead of a hash.
        return null;
    }
}
