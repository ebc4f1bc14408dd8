/*
 * Presents an existing folder under a virtual name and location. It shares the wrapped folder's
 * storage implementation, but it builds its own URI from the parent's location and the virtual
 * name. Each child folder or resource it hands out is wrapped again with this folder as parent, so
 * locations stay inside the virtual tree. Equality compares locations only. Read, write and
 * permission checks use the virtual home permission, plus a reporting grant for the all-users
 * group. Delete and rename are refused while the virtual name differs from the underlying name.
 */
package com.inet.repository.virtual;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractResource;
import com.inet.repository.localfile.DiskFolderImpl;
import com.inet.repository.permission.FolderPermissions;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupKey;
import com.inet.usersandgroups.api.groups.UserGroupManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.SuppressFBWarnings;

/**
 * A folder that wraps another folder under a virtual name and location.
 * Use {@link #getWrappedFolder()} to compare VirtualFolders with the wrapped folder,
 * because {@link #getLocation()} has a different value.
 */
public class VirtualFolder extends AbstractFolder
{

    private final AbstractFolder wrappedFolder;

    /**
     * The name shown for this folder; only a successful rename changes it, and location must be
     * rebuilt whenever it does.
     */
    private String virtualName;

    /**
     * Derived by updateLocation from the parent's location and virtualName; child resources build
     * their locations from it.
     */
    private URI location;

    /**
     * @param parent new parent folder
     * @param wrappedFolder wrapped folder
     * @param changeListener the cc resource change listener
     */
    public VirtualFolder( AbstractFolder parent, AbstractFolder wrappedFolder, CCResourceChangeListener changeListener )
    {
        // Uses the wrapped folder's own name, so the virtual name matches and delete and rename
        // stay allowed.
        this( parent, wrappedFolder, wrappedFolder.getName(), changeListener );
    }

    /**
     * @param parent new parent folder
     * @param wrappedFolder wrapped folder.
     * @param virtualName the virtual name of the folder
     * @param changeListener the cc resource change listener
     */
    public VirtualFolder( AbstractFolder parent, AbstractFolder wrappedFolder, String virtualName, CCResourceChangeListener changeListener )
    {
        // Passing the wrapped folder's implementation makes every storage operation through super
        // act on the same data as the wrapped folder.
        super( parent, changeListener, wrappedFolder.getCCFolderImpl() );
        this.wrappedFolder = wrappedFolder;
        this.virtualName = virtualName;
        // Must run after super has set the parent and after virtualName is assigned, because it
        // reads both.
        updateLocation();
    }

    private void updateLocation()
    {
        URI parentLocation = getParent().getLocation();
        try
        {
            // A slash is added only when missing, and one is always appended: parent path "/repo"
            // or "/repo/" with name "home" both give "/repo/home/"; VirtualResource relies on that
            // trailing slash.
            String path = parentLocation.getPath() + ( parentLocation.getPath().endsWith( "/" ) ? "" : "/" ) + virtualName + "/";
            location = new URI( parentLocation.getScheme(), parentLocation.getUserInfo(),
                                parentLocation.getHost(), parentLocation.getPort(),
                                path,
                                parentLocation.getQuery(),
                                parentLocation.getFragment() );
        }
        catch( URISyntaxException e )
        {
            if( RepositoryServerPlugin.LOGGER.isDebug() )
            {
                RepositoryServerPlugin.LOGGER.debug( "Creating virtual folder location failed: " + e.getMessage() );
            }
            // On failure the folder takes its parent's location, so equals will then treat it as
            // equal to the parent.
            location = parentLocation;
        }
    }

    @Override
    public AbstractFolder createFolder( String folderName )
    {
        // Names starting with a dot are rejected unless they start with "._" or ".~"; ".cache"
        // throws, "._meta" and ".~lock" pass.
        if( folderName.startsWith( "." ) && !folderName.startsWith( "._" ) && !folderName.startsWith( ".~" ) )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.subfolder.invalide", folderName ) );
        }
        AbstractFolder sub = super.createFolder( folderName );
        if( sub == null )
        {
            return sub;
        }
        // The new subfolder is wrapped with this folder as parent, so its location lies under the
        // virtual path.
        return new VirtualFolder( this, sub, getChangeListener() );
    }

    @Override
    public CCResource createResource( String filename )
    {
        CCResource cr = super.createResource( filename );
        if( cr == null )
        {
            return cr;
        }
        // The created resource is wrapped so that its parent and location are virtual.
        return new VirtualResource( getChangeListener(), (AbstractResource)cr, this );
    }

    @Override
    public boolean delete()
    {
        if( !virtualName.equals( super.getName() ) )
        {
            // A folder shown under another name than its underlying one is not deleted.
            return false; // can't delete virtual folder
        }
        return super.delete();
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof CCElement ) )
        {
            return false;
        }

        CCElement other = (CCElement)obj;

        URI location = getLocation();
        URI otherLocation = other.getLocation();
        // Only the location counts, so two wrappers of one folder under different names differ,
        // and a wrapper never equals a plain folder with the real location.
        return location == null ? otherLocation == null : location.equals( otherLocation );
    }

    @Override
    public AbstractFolder getFolder( String name )
    {
        AbstractFolder sub = super.getFolder( name );
        // Found subfolders are wrapped like created ones; a missing one stays null.
        return sub != null ? new VirtualFolder( this, sub, getChangeListener() ) : null;
    }

    @Override
    @SuppressFBWarnings( value="PATH_TRAVERSAL_IN", justification="the file is used only for FileFilter checking" )
    public List<CCFolder> getFolders()
    {
        List<CCFolder> list = super.getFolders();
        if( list == null )
        {
            // Null from the superclass passes through; otherwise a new list is built.
            return null;
        }
        List<CCFolder> result = new ArrayList<>();
        for( CCFolder f : list )
        {
            VirtualFolder cf = new VirtualFolder( this, (AbstractFolder)f, getChangeListener() );
            // Wrapping comes before the check, so readability uses the virtual home permission;
            // the File is built from the bare name only to run the visibility filter.
            if( cf.isReadable() && DiskFolderImpl.visibleFilter.accept( new File( f.getName() ) ) )
            {
                result.add( cf );
            }
        }
        return result;
    }

    @Override
    public URI getLocation()
    {
        return location;
    }

    @Override
    public String getName()
    {
        return virtualName;
    }

    @Override
    public int getPermission( String permissionName )
    {
        permissionName = normalizeResourceName( permissionName );
        // combine the access of all permission objects into a single check
        if( FolderPermissions.isPermissionsActivated() )
        {
            // Access bits of all permission objects are ORed, e.g. home access 4 plus the
            // reporting object's 1 gives 5.
            int supportedAccess = 0;
            PermissionUrlObject[] permissions = getPermissionObjects( getFolderPermissions() );
            if( permissions != null )
            {
                for( PermissionUrlObject po : permissions )
                {
                    if( po != null )
                    {
                        supportedAccess |= po.getAccess();
                    }
                }
            }
            return getPermissionImpl( permissionName, supportedAccess );
        }
        else
        {
            // With folder permissions switched off, the bits 4 and 2 that the read and write
            // checks test are passed together with bit 1.
            return getPermissionImpl( permissionName, 7 );
        }
    }

    @Override
    public CCResource getResource( String name )
    {
        CCResource cr = super.getResource( name );
        if( cr == null )
        {
            return cr;
        }
        return new VirtualResource( getChangeListener(), (AbstractResource)cr, this );
    }

    @Override
    public boolean isReadable()
    {
        PermissionUrlObject home = FolderPermissions.getVirtualHomePermission();
        if( home == null )
        {
            // Without a virtual home permission the folder is unreadable, even when folder
            // permissions are off.
            return false;
        }
        // With permissions activated, bit 4 of the home access must be set as well as storage
        // readability.
        return getCCFolderImpl().isReadableImpl() && (!FolderPermissions.isPermissionsActivated() || (home.getAccess() & 4) > 0);
    }

    @Override
    public boolean isRootOfSomeRepository()
    {
        return false;
    }

    @Override
    public boolean isWritable()
    {
        PermissionUrlObject home = FolderPermissions.getVirtualHomePermission();
        if( home == null )
        {
            return false;
        }
        // Same rule as isReadable, but with bit 2 of the home access and storage writability.
        return getCCFolderImpl().isWritableImpl() && (!FolderPermissions.isPermissionsActivated() || (home.getAccess() & 2) > 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> getResources()
    {
        // Wrapping keeps a null list as null.
        return wrapResources( super.getResources() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> listTempResources()
    {
        return wrapResources( super.listTempResources() );
    }

    @Override
    public boolean rename( String newName )
    {
        if( newName.startsWith( "." ) && !newName.startsWith( "._" ) && !newName.startsWith( ".~" ) )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.subfolder.invalide", newName ) );
        }
        if( !virtualName.equals( super.getName() ) )
        {
            // A folder shown under another name than its underlying one is not renamed; the
            // dot-name check runs before this.
            return false;// can't rename virtual folder
        }
        if( super.rename( newName ) )
        {
            // Name and location change only after the underlying rename succeeds, so a failed
            // rename leaves the wrapper unchanged.
            virtualName = newName;
            updateLocation();
            return true;
        }
        return false;
    }

    /**
     * wraps a list of resources
     *
     * @param superResources resource list
     * @return wrapped resources
     */
    private List<CCResource> wrapResources( List<CCResource> superResources )
    {
        if( superResources == null )
        {
            return null;
        }
        // Each resource gets this folder as parent, so its location is built from the virtual
        // path.
        List<CCResource> list = new ArrayList<>( superResources.size() );
        for( CCResource r : superResources )
        {
            list.add( new VirtualResource( getChangeListener(), (AbstractResource)r, this ) );
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> getAllResources( int permissionLevel, boolean recursive )
    {
        return wrapResources( super.getAllResources( permissionLevel, recursive ) );
    }

    /**
     * Limit the rights of the home folder for the "Alle Anwender"-group to the reporting rights
     *
     * @return the permission array for this instance.
     */
    @Override
    protected PermissionUrlObject[] getPermissionObjects( FolderPermissions folderPermissions )
    {
        // The extra grant is added only when the caller has the "reporting" system permission and
        // the all-users group exists.
        if( SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "reporting" ) ) )
        {
            UserGroupKey key = UsersAndGroups.GROUP_ALLUSERS;
            UserGroupInfo userGroupInfo = UserGroupManager.getInstance().getGroup( key.getName(), key.getType() );
            if( userGroupInfo != null )
            {
                PermissionUrlObject allowReportingForAllUsers = new PermissionUrlObject();
                // Gives the all-users group access 1 on this folder, which getPermission ORs with
                // the home permission's access.
                allowReportingForAllUsers.addRolePermission( userGroupInfo.getID(), 1 );
                return new PermissionUrlObject[]{ FolderPermissions.getVirtualHomePermission(), allowReportingForAllUsers};
            }
        }
        return new PermissionUrlObject[]{ FolderPermissions.getVirtualHomePermission() };
    }

    /**
     * @return the wrapped folder
     */
    public AbstractFolder getWrappedFolder()
    {
        // Compare folders through this, since the location differs from the wrapped folder's.
        return wrappedFolder;
    }
}
