/*
 * Folder implementation over Persistence entries, where each folder or resource name is stored as
 * URL-safe Base64 of its UTF-8 bytes without padding and the location is a repository-relative URI
 * that always ends in "/". An entry with children is a folder, a leaf is a resource, and raw names
 * starting with "." hold metadata such as ".inet.permissions". Creating a folder writes an empty
 * ".inet.permissions" child, which gives the new entry the child that lookups need to see it as a
 * folder. Child folders, resources and permissions come from the RepositoryAccess factory, and
 * renaming copies the tree to the new encoded name before deleting the old one.
 */
package com.inet.repository.persistence;

import com.inet.lib.util.IOFunctions;
import com.inet.persistence.PersistenceEntry;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.Utils;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.CCFolderImpl;
import com.inet.repository.abstracts.RepositoryAccess;
import com.inet.repository.permission.FolderPermissions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nonnull;

/**
 * a {@link CCFolderImpl} for files
 */

public class PersistenceFolderImpl implements CCFolderImpl
{

    /** Decoded name of the folder */

    private String name = "";

    /** Path (repository relative) to folder */
    public URI location;

    /**
     * Source of child folders, resources and the permission object for this folder.
     */
    private RepositoryAccess factory;

    /**
     * Fetched from the factory on first use and kept afterwards.
     */
    private FolderPermissions permissions;

    /**
     * Constructor
     * 
     * @param factory the context of the folder
     * @param location the relative folder location
     */
    public PersistenceFolderImpl( RepositoryAccess factory, @Nonnull URI location )
    {
        this.factory = factory;
        this.location = location;

        // The trailing slash makes location.resolve(name) append a child: "/a".resolve("b") gives
        // "/b", while "/a/".resolve("b") gives "/a/b".
        if (!this.location.toString().endsWith( "/" ))
        {
            try
            {
                this.location = new URI( this.location.toString() + "/" );
            }
            catch (URISyntaxException e)
            {
                //should never happen
            }
        }

        // The name is taken from the location parameter as passed, not from the slash-extended
        // field; the root location "/" is named "repository".
        if (location != null && !this.location.toString().equals( "/" ))
        {
            try
            {
                // The last path name is Base64-decoded, so a segment "UmVwb3J0cw" gives the name
                // "Reports".
                this.name = new String( Base64.getUrlDecoder().decode( Utils.getNameFromPath( location.getPath() ) ),
                                        Charset.forName( "UTF-8" ) );
            }
            catch (IllegalArgumentException e)
            {
                // An undecodable segment leaves the name as "".
                RepositoryServerPlugin.LOGGER.debug( "Invalid Base64 Name :" + Utils.getNameFromPath( location.getPath() ) );
            }
        }
        else
        {
            name = "repository";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractFolder createFolderImpl( String name )
    {
        // createFolderEntry always reports true, so a null result comes only from getFolderImpl
        // not finding the entry.
        if (createFolderEntry( name ))
        {
            return getFolderImpl( name );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractFolder getFolderImpl( String name )
    {
        PersistenceEntry entry = PersistenceRepository.getEntry( location.getPath() );
        // Encodes the display name the same way the constructor decodes it, for example "Reports"
        // to "UmVwb3J0cw".
        name = Base64.getUrlEncoder().withoutPadding().encodeToString( name.getBytes( Charset.forName( "UTF-8" ) ) );
        PersistenceEntry childEntry = entry.resolve( name );
        // A child counts as a folder only when it exists and has at least one child entry; a leaf
        // with that name is a resource and yields null.
        if (childEntry.exists() && childEntry.getChildren().size() > 0)
        {
            return factory.getFolderByLocation( location.resolve( name ) );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCResource createResourceImpl( String name )
    {
        return factory.getResource( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCFolder> getFoldersImpl()
    {
        List<CCFolder> folders = new ArrayList<>();
        if (isReadableImpl())
        {
            List<PersistenceEntry> children = PersistenceRepository.getEntry( location.toString() ).getChildren();
            for (PersistenceEntry persistenceEntry : children)
            {
                if (persistenceEntry.getChildren().size() > 0)
                {
                    String name = persistenceEntry.getName();
                    if (!name.startsWith( "." ) || name.startsWith( ".~" ))
                    {
                        name = new String( Base64.getUrlDecoder().decode( name ), Charset.forName( "UTF-8" ) );
                    }
                    // Each name goes back through getFolderImpl, which re-encodes it and checks
                    // existence again before the factory builds the folder.
                    AbstractFolder folderImpl = getFolderImpl( name );
                    if (folderImpl != null)
                    {
                        folders.add( folderImpl );
                    }
                }
            }
        }
        return folders;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean renameImpl( String name )
    {
        PersistenceEntry oldFolder = PersistenceRepository.getEntry( location.toString() );
        // The new entry is a sibling under the same parent, named by the encoded new name.
        PersistenceEntry newFolder = oldFolder.getParent()
                .resolve( Base64.getUrlEncoder().withoutPadding().encodeToString( name.getBytes( Charset.forName( "UTF-8" ) ) ) );
        // An existing target aborts before anything is changed or signalled.
        if (newFolder.exists())
        {
            RepositoryServerPlugin.LOGGER.warn( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.rename.exist",
                                                                                              newFolder.getPath() ) );
            return false;
        }
        // The content leaves the index under the old location and comes back under the new one.
        factory.setAccessLevel( 2 );
        URI oldLocation = this.location;
        String oldName = this.name;
        // update location (relative to the repository folder)
        try
        {
            // The entry's URL path is made repository-relative and slash-terminated like the
            // constructor's locations; if it is "/repository/UmVwb3J0cw", the new location becomes
            // "/UmVwb3J0cw/".
            String location = newFolder.toURL().getPath();
            String repositoryPath = "/repository";
            if (location.startsWith( repositoryPath ))
            {
                location = location.substring( repositoryPath.length() );
            }
            if (!location.endsWith( "/" ))
            {
                location += "/";
            }
            this.location = new URI( location );
        }
        catch (URISyntaxException e)
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.rename",
                                                                                               oldFolder.getPath(),
                                                                                               newFolder.toURL() ) );
        }
        // location and name already hold the new values when the copy below runs; a failed copy
        // sets them back.
        this.name = name;
        // The old tree is deleted only after the full copy succeeded, so a failed copy leaves the
        // original in place.
        boolean success = copyTree( oldFolder, newFolder );
        if (success)
        {
            oldFolder.deleteTree();
            factory.setAccessLevel( 0 );
            return true;
        }
        // Restores both fields so the object again matches the entries that were not moved.
        this.location = oldLocation;
        this.name = oldName;
        factory.setAccessLevel( 0 );
        return false;

    }

    /**
     * Copies the source entry's data stream, if any, to the target and then recurses into each
     * child under the same raw name. A failure on this entry's own data returns false at once.
     */
    private boolean copyTree( PersistenceEntry source, PersistenceEntry target )
    {
        boolean success = true;
        try (InputStream s = source.getInputStream())
        {
            // A null input stream means no data is copied for this entry; its children are still
            // copied.
            if (s != null)
            {
                try (OutputStream t = target.getOutputStream())
                {
                    if (t != null)
                    {
                        IOFunctions.copyData( s, t );
                    }
                    else
                    {
                        RepositoryServerPlugin.LOGGER.warn( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.copy.writenodata" ) );
                        return false;
                    }
                }
                catch (Exception ioe)
                {
                    RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.copy.write",
                                                                                                       target.getPath() ) );
                    return false;
                }
            }
        }
        catch (IOException e)
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.copy.read",
                                                                                               source.getPath() ) );
            return false;
        }
        List<PersistenceEntry> children = source.getChildren();
        for (PersistenceEntry persistenceEntry : children)
        {
            PersistenceEntry newFolder = target.resolve( persistenceEntry.getName() );
            // The && short-circuits, so after the first failed child the remaining children are
            // not copied.
            success = success && copyTree( persistenceEntry, newFolder );
        }
        return success;
    }

    private boolean createFolderEntry( String name )
    {
        name = Base64.getUrlEncoder().withoutPadding().encodeToString( name.getBytes( Charset.forName( "UTF-8" ) ) );
        // Writing into the child entry creates the encoded folder entry with one child, which is
        // what getFolderImpl and getFoldersImpl need to treat it as a folder;
        // FileFolderPermissions reads the empty text as no permissions.
        PersistenceEntry permissionsEntry = PersistenceRepository.getEntry( location.resolve( name ).toString() ).resolve( ".inet.permissions" );
        permissionsEntry.setString( "" );
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPermissionImpl( String resource, int permissions )
    {
        // Permissions passed in are returned unchanged; this implementation adds no restriction of
        // its own.
        return permissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderPermissions getFolderPermissions()
    {
        if (permissions == null)
        {
            // May stay null when the factory has no folder, in which case the factory is asked
            // again on the next call.
            permissions = this.factory.getPermissions();
        }
        return permissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> getResourcesImpl()
    {
        // A missing folder gives null rather than an empty list.
        if (!existsImpl())
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.notexsist",
                                                                                               name ) );
            return null;
        }
        // The TreeSet sorts by CCResource.COMPARATOR and drops resources the comparator sees as
        // equal.
        SortedSet<CCResource> set = new TreeSet<CCResource>( CCResource.COMPARATOR );
        List<PersistenceEntry> children = PersistenceRepository.getEntry( location.toString() ).getChildren();
        for (PersistenceEntry persistenceEntry : children)
        {
            String name = persistenceEntry.getName();
            // && binds tighter than ||, so the test is: leaf entries not starting with "." and not
            // named "reportPermissions.xml", or any entry named ".directoryname" or ".dataview"
            // whether or not it has children.
            if ((persistenceEntry.getChildren().size() == 0 && !name.startsWith( "." ) && !name.equals( ".inet.permissions" )
                    && !name.equals( "reportPermissions.xml" )
                    || name.equals( ".directoryname" ) || (name.equals( ".dataview" ))))
            {
                try
                {
                    // Raw dot names are passed on as they are; all other names are Base64-decoded
                    // first.
                    if (!name.startsWith( "." ))
                    {
                        name = new String( Base64.getUrlDecoder().decode( name ), Charset.forName( "UTF-8" ) );
                    }
                    // Decoded names starting with ".~" are temporary resources, which are left out
                    // here and listed by listTempResourcesImpl.
                    if (!name.startsWith( ".~" ))
                    {
                        set.add( factory.getResource( name ) );
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // Names that are not valid Base64 are skipped.
                    RepositoryServerPlugin.LOGGER.debug( "Invalid Base64 Name :" + name );
                }
            }
        }
        return new ArrayList<CCResource>( set );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteImpl()
    {
        PersistenceEntry entry = PersistenceRepository.getEntry( location.getRawPath() );
        if (entry.exists())
        {
            // Returns true only when the entry existed and is gone after the delete; a folder that
            // did not exist gives false.
            entry.deleteTree();
            if (!entry.exists())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existsImpl()
    {
        return PersistenceRepository.getEntry( location.getPath() ).exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadableImpl()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWritableImpl()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> listTempResourcesImpl()
    {
        if (!existsImpl())
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.notexsist",
                                                                                               name ) );
            // A missing folder gives null rather than an empty list.
            return null;
        }
        List<CCResource> list = new ArrayList<CCResource>();
        List<PersistenceEntry> children = PersistenceRepository.getEntry( location.toString() ).getChildren();
        for (PersistenceEntry persistenceEntry : children)
        {
            String name = persistenceEntry.getName();
            // Temporary resources are leaf entries whose Base64-decoded name starts with ".~". Names
            // that are not valid Base64 are skipped.
            if ((persistenceEntry.getChildren().size() == 0 && !name.startsWith( "." )))
            {
                try
                {
                    name = new String( Base64.getUrlDecoder().decode( name ), Charset.forName( "UTF-8" ) );
                    if (name.startsWith( ".~" ))
                        list.add( factory.getResource( name ) );
                }
                catch (IllegalArgumentException e)
                {
                    RepositoryServerPlugin.LOGGER.debug( "Invalid Base64 Name :" + name );
                }
            }
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getLocation()
    {
        return location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }
}
