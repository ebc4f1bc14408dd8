package com.inet.repository.abstracts;

import com.inet.id.GUID;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.plugin.ServerPluginManager;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.FolderEvent;
import com.inet.repository.IllegalNameException;
import com.inet.repository.RepositoryEventLog;
import com.inet.repository.RepositoryResourceParser;
import com.inet.repository.Utils;
import com.inet.repository.VirtualHomeInfo;
import com.inet.repository.permission.FolderPermissions;
import com.inet.repository.virtual.VirtualFolder;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default implementation of a {@link CCFolder} for reuse in specific implementations. The storage is reached through
 * a {@link CCFolderImpl}; this class adds the name rules, the permission checks, the event log, the change events and
 * the virtual home folder of the current user below the root.
 */
public class AbstractFolder implements CCFolder
{
    /**
     * Null for the root of a repository.
     */
    private final AbstractFolder parent;

    private CCResourceChangeListener changeListener;

    private final CCFolderImpl ccFolderImpl;

    /**
     * Initialize the folder with the given parent folder and the repository implementation. This constructor is to be
     * called from the factories and from subclasses.
     *
     * @param parent the parent folder, <code>null</code> for the root of a repository
     * @param listener called if the folder or its content is changed
     * @param ccFolderImpl the repository implementation of this folder, never <code>null</code>
     */
    public AbstractFolder( AbstractFolder parent, CCResourceChangeListener listener, CCFolderImpl ccFolderImpl )
    {
        this.parent = parent;
        this.changeListener = listener;
        this.ccFolderImpl = ccFolderImpl;
    }

    /**
     * Get the repository implementation of this folder.
     *
     * @return the repository implementation
     */
    public CCFolderImpl getCCFolderImpl()
    {
        return ccFolderImpl;
    }

    /**
     * Create a sub folder. The name must pass {@link Utils#isValidFileName(String, boolean)} for folders.
     *
     * @param folderName the name of the new folder
     * @return the new folder or <code>null</code> if it exists already or can not be created
     * @throws IllegalNameException if the name is not valid
     */
    @Override
    public AbstractFolder createFolder( String folderName )
    {
        checkFolderName( folderName );
        checkPermission( folderName, 2 );
        AbstractFolder folder = ccFolderImpl.createFolderImpl( folderName );
        if( folder != null )
        {
            RepositoryEventLog.CreateFolder.log( getRelativePath() + folderName + "/" );
        }
        return folder;
    }

    /**
     * Get a sub folder. Below the root the reserved name of the home folder (see {@link ReservedFolderNames}) gives
     * the home folder of the current user.
     *
     * @param folderName the name of the sub folder
     * @return the folder or <code>null</code> if it does not exist
     * @throws IllegalNameException if the name is not valid
     */
    @Override
    public AbstractFolder getFolder( String folderName )
    {
        if( folderName == null )
        {
            return null;
        }
        if( parent == null && ReservedFolderNames.isReservedName( folderName ) )
        {
            // the home takes the first reserved name that no real folder has
            if( folderName.equalsIgnoreCase( ReservedFolderNames.findUnusedReservedName( this ) ) )
            {
                return getHomeFolder();
            }
            if( folderName.equals( "~" ) )
            {
                return null;
            }
        }
        checkFolderName( folderName );
        AbstractFolder folder = ccFolderImpl.getFolderImpl( folderName );
        if( folder == null || !folder.exists() )
        {
            return null;
        }
        return folder;
    }

    /**
     * Delete this folder and all its content. Without force only an empty folder is deleted. The root of a
     * repository can be deleted, a folder shown under another name than its own (the home folder) can not.
     *
     * @param force true, to delete the resources and sub folders too
     * @return true if deleted
     */
    @Override
    public boolean delete( boolean force )
    {
        if( !exists() || !getName().equals( ccFolderImpl.getName() ) )
        {
            return false;
        }
        checkPermission( "", 2 );
        if( parent != null )
        {
            parent.checkPermission( getName(), 2 );
        }
        if( !force && ( !ccFolderImpl.getFoldersImpl().isEmpty() || !isEmpty( ccFolderImpl.getResourcesImpl() ) ) )
        {
            return false;
        }
        String path = getRelativePath();
        // level 2: the content is about to go
        fireFolderEvent( 2 );
        if( ccFolderImpl.deleteImpl() )
        {
            RepositoryEventLog.DeleteFolder.log( path );
            return true;
        }
        if( exists() )
        {
            // level 0: what is left is there again
            fireFolderEvent( 0 );
        }
        return false;
    }

    /**
     * Delete this folder if it is empty.
     *
     * @return true if deleted
     * @see #delete(boolean)
     */
    @Override
    public boolean delete()
    {
        return delete( false );
    }

    /**
     * Returns the readable sub folders, sorted with {@link CCFolder#COMPARATOR}. The root lists the home folder of the
     * current user too.
     *
     * @return the sub folders, never <code>null</code>
     */
    @Override
    public List<CCFolder> getFolders()
    {
        List<CCFolder> folders = new ArrayList<>();
        List<CCFolder> list = ccFolderImpl.getFoldersImpl();
        if( list != null )
        {
            for( CCFolder folder : list )
            {
                // below a virtual folder the rights are checked by the virtual folder on its own wrappers
                if( this instanceof VirtualFolder || folder.isReadable() )
                {
                    folders.add( folder );
                }
            }
        }
        if( parent == null )
        {
            AbstractFolder home = getHomeFolder();
            if( home != null && home.isReadable() )
            {
                folders.add( home );
            }
        }
        Collections.sort( folders, COMPARATOR );
        return folders;
    }

    /**
     * Returns the resources of this folder that the current user can read or execute. Temp resources are not listed.
     *
     * @return the resources, never <code>null</code>
     * @see #listTempResources()
     */
    @Override
    public List<CCResource> getResources()
    {
        return filterAccessible( ccFolderImpl.getResourcesImpl() );
    }

    /**
     * Get a resource of this folder.
     *
     * @param resource the name of the resource
     * @return the resource or <code>null</code> if it does not exist
     * @throws AccessDeniedException if the current user can neither read nor execute the resource
     */
    @Override
    public CCResource getResource( String resource )
    {
        if( resource == null || !isPlainName( resource ) )
        {
            return null;
        }
        CCResource res = ccFolderImpl.createResourceImpl( resource );
        if( res == null || !resourceExists( res ) )
        {
            return null;
        }
        checkPermission( resource, 4, 1 );
        return res;
    }

    /**
     * Create a new resource. It exists as soon as its data is set. The name must pass
     * {@link Utils#isValidFileName(String, boolean)} for files. The registered {@link RepositoryResourceParser}s are
     * told about it.
     *
     * @param resource the name of the new resource
     * @return the new resource or <code>null</code> if it exists already or can not be created
     * @throws IllegalNameException if the name is not valid
     */
    @Override
    public CCResource createResource( String resource )
    {
        if( !Utils.isValidFileName( resource, false ) )
        {
            throw new IllegalNameException( true, resource );
        }
        checkPermission( resource, 2 );
        CCResource res = ccFolderImpl.createResourceImpl( resource );
        if( res == null || resourceExists( res ) )
        {
            return null;
        }
        if( !resource.startsWith( AbstractResource.START_TAG_PREFIX + "~" ) )
        {
            RepositoryEventLog.CreateResource.log( getRelativePath(), resource );
        }
        for( RepositoryResourceParser p : ServerPluginManager.getInstance().get( RepositoryResourceParser.class ) )
        {
            p.afterCreateNew( res );
        }
        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteResource( String resource )
    {
        CCResource res = getResource( resource );
        return res != null && res.delete();
    }

    /**
     * Copy the resources and sub folders of this folder, with the permissions of the sub folders, into the target
     * folder. A target inside this folder is refused.
     *
     * @param targetFolder the folder to copy into
     * @return true if everything was copied
     */
    @Override
    public boolean copyFolderContent( CCFolder targetFolder )
    {
        if( targetFolder == null || Utils.checkTargetInParentFolder( unwrap( this ), unwrap( targetFolder ) ) )
        {
            return false;
        }
        return copyContent( this, targetFolder );
    }

    /**
     * Copy the content of a folder recursively.
     *
     * @param source the folder to copy from
     * @param target the folder to copy into
     * @return true if everything was copied
     */
    static boolean copyContent( CCFolder source, CCFolder target )
    {
        boolean success = true;
        for( CCResource resource : source.getResources() )
        {
            success = resource.copyTo( target ) && success;
        }
        for( CCFolder folder : source.getFolders() )
        {
            if( folder instanceof VirtualFolder && !( source instanceof VirtualFolder ) )
            {
                // the home folder below the root is a view of a folder that is copied on its own
                continue;
            }
            CCFolder targetSub = target.getFolder( folder.getName() );
            if( targetSub == null )
            {
                targetSub = target.createFolder( folder.getName() );
            }
            if( targetSub == null )
            {
                success = false;
                continue;
            }
            if( folder.getFolderPermissions() != null && targetSub.getFolderPermissions() != null )
            {
                folder.getFolderPermissions().copyTo( targetSub );
            }
            success = copyContent( folder, targetSub ) && success;
        }
        return success;
    }

    /**
     * Returns the permission bits (4 read, 2 write, 1 execute) of the current user for the given resource of this
     * folder: the folder permissions, added to by {@link #getPermissionObjects(FolderPermissions)}, and limited by the
     * implementation.
     *
     * @param permissionName the name of a resource, or "" for the folder itself
     * @return the permission bits
     */
    @Override
    public int getPermission( String permissionName )
    {
        permissionName = normalizeResourceName( permissionName );
        if( !FolderPermissions.isPermissionsActivated() )
        {
            return getPermissionImpl( permissionName, 7 );
        }
        FolderPermissions folderPermissions = getFolderPermissions();
        int access = folderPermissions == null ? 0 : folderPermissions.getPermission( permissionName );
        PermissionUrlObject[] permissions = getPermissionObjects( folderPermissions );
        if( permissions != null )
        {
            for( PermissionUrlObject po : permissions )
            {
                if( po != null )
                {
                    access |= po.getAccess();
                }
            }
        }
        return getPermissionImpl( permissionName, access );
    }

    /**
     * The permission objects whose rights are added to the rights of the folder permissions.
     *
     * @param folderPermissions the permissions of this folder, can be <code>null</code>
     * @return the system permissions, as the {@link RepositoryResourceParser}s modify them
     */
    protected PermissionUrlObject[] getPermissionObjects( FolderPermissions folderPermissions )
    {
        return new PermissionUrlObject[]{ FolderPermissions.getSystemPermission() };
    }

    /**
     * Limit the given permission bits by what the implementation allows for the resource.
     *
     * @param resourceName the name of the resource
     * @param permission the permission bits
     * @return the allowed bits
     */
    protected int getPermissionImpl( String resourceName, int permission )
    {
        return ccFolderImpl.getPermissionImpl( resourceName, permission );
    }

    /**
     * Reduce a resource name or path to the name of the resource.
     *
     * @param resourceName a name, a path or <code>null</code>
     * @return the name, "" for <code>null</code>
     */
    protected String normalizeResourceName( String resourceName )
    {
        if( resourceName == null )
        {
            return "";
        }
        return Utils.getNameFromPath( resourceName );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRootOfSomeRepository()
    {
        return parent == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderPermissions getFolderPermissions()
    {
        return ccFolderImpl.getFolderPermissions();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResourceChangeListener( CCResourceChangeListener changeListener )
    {
        this.changeListener = changeListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCResourceChangeListener getChangeListener()
    {
        return changeListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadable()
    {
        return ccFolderImpl.isReadableImpl() && ( getPermission( "" ) & 4 ) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWritable()
    {
        return ccFolderImpl.isWritableImpl() && ( getPermission( "" ) & 2 ) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> listTempResources()
    {
        return filterAccessible( ccFolderImpl.listTempResourcesImpl() );
    }

    /**
     * Returns all resources of this folder and, if recursive, of all sub folders, for which the current user has the
     * given permission bits. The home folder view is not followed.
     *
     * @param permissionLevel the needed permission bits, 0 for all resources
     * @param recursive true, to include the sub folders
     * @return the resources, never <code>null</code>
     */
    public List<CCResource> getAllResources( int permissionLevel, boolean recursive )
    {
        List<CCResource> result = new ArrayList<>();
        collectResources( this, permissionLevel, recursive, result );
        return result;
    }

    /**
     * Collect the resources of a folder.
     *
     * @param folder the folder
     * @param permissionLevel the needed permission bits
     * @param recursive true, to include the sub folders
     * @param result the list to fill
     */
    private static void collectResources( AbstractFolder folder, int permissionLevel, boolean recursive, List<CCResource> result )
    {
        List<CCResource> resources = folder.getCCFolderImpl().getResourcesImpl();
        if( resources != null )
        {
            for( CCResource resource : resources )
            {
                if( permissionLevel == 0
                    || ( resource.getParent().getPermission( resource.getName() ) & permissionLevel ) == permissionLevel )
                {
                    result.add( resource );
                }
            }
        }
        if( recursive )
        {
            for( CCFolder sub : folder.getCCFolderImpl().getFoldersImpl() )
            {
                if( sub instanceof AbstractFolder )
                {
                    collectResources( (AbstractFolder)sub, permissionLevel, true, result );
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return ccFolderImpl.getName();
    }

    /**
     * Rename this folder. The root and the home folder can not be renamed.
     *
     * @param newName the new name, it must pass {@link Utils#isValidFileName(String, boolean)} for folders
     * @return true if renamed
     * @throws IllegalNameException if the name is not valid
     */
    @Override
    public boolean rename( String newName )
    {
        checkFolderName( newName );
        if( parent == null || !getName().equals( ccFolderImpl.getName() ) )
        {
            return false;
        }
        parent.checkPermission( getName(), 2 );
        parent.checkPermission( newName, 2 );
        String oldName = getName();
        if( ccFolderImpl.renameImpl( newName ) )
        {
            RepositoryEventLog.RenameFolder.log( parent.getRelativePath(), oldName, newName );
            return true;
        }
        return false;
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
     * {@inheritDoc}
     */
    @Override
    public URI getLocation()
    {
        return ccFolderImpl.getLocation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        return ccFolderImpl.existsImpl();
    }

    /**
     * Returns the path from the root, starting and ending with "/", the root itself is "/".
     *
     * @return the relative path
     */
    @Override
    public String getRelativePath()
    {
        return parent == null ? "/" : parent.getRelativePath() + getName() + "/";
    }

    /**
     * Folders are equal if their locations are equal.
     *
     * @param obj the other object
     * @return true if equal
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj == this )
        {
            return true;
        }
        if( obj instanceof CCFolder )
        {
            URI location = getLocation();
            URI otherLocation = ( (CCFolder)obj ).getLocation();
            return location == null ? otherLocation == null : location.equals( otherLocation );
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        URI location = getLocation();
        return location == null ? 0 : location.hashCode();
    }

    /**
     * Returns the home folder of the current user, a {@link VirtualFolder} below the root named with the first unused
     * reserved name. The real folder is "/users/_&lt;first 3 characters of the user id&gt;/&lt;user id&gt;/" and is
     * created if missing.
     *
     * @return the home folder or <code>null</code> if this is not a root, the user directories are disabled or there is
     *         no user
     */
    AbstractFolder getHomeFolder()
    {
        if( parent != null || !exists() )
        {
            return null;
        }
        VirtualHomeInfo info = new VirtualHomeInfo();
        if( !info.isActive() )
        {
            return null;
        }
        GUID userId = info.getUserAccountId();
        if( userId == null )
        {
            // without a login, for example in a scope of the user; guests need the login check of VirtualHomeInfo
            UserAccount account = UserManager.getInstance().getCurrentUserAccount();
            if( account != null && account.getAccountType() != UserAccountType.Guest )
            {
                userId = account.getID();
            }
        }
        if( userId == null || userId.equals( UserManager.PRIVILEGED_ACCOUNT_ID ) )
        {
            return null;
        }
        String homeName = ReservedFolderNames.findUnusedReservedName( this );
        if( homeName == null )
        {
            return null;
        }
        AbstractFolder userFolder;
        try (UserAccountScope scope = UserAccountScope.createPrivileged())
        {
            AbstractFolder users = getFolder( "users" );
            if( users == null )
            {
                users = createFolder( "users" );
                if( users != null && users.getFolderPermissions() != null )
                {
                    // no rights of its own would inherit the rights of the root: the homes are for their users only.
                    // Only the administrators, who have all rights anyway: an empty set reads as none of its own on
                    // the database and persistence stores.
                    PermissionUrlObject closed = new PermissionUrlObject();
                    UserGroupInfo admins = UserGroupManager.getInstance().getGroup( UsersAndGroups.GROUP_ADMINISTRATORS );
                    if( admins != null )
                    {
                        closed.addRolePermission( admins.getID(), 7 );
                    }
                    users.getFolderPermissions().savePermissions( closed );
                }
            }
            AbstractFolder bucket = users == null ? null : getOrCreateFolder( users, '_' + userId.toString().substring( 0, 3 ) );
            userFolder = bucket == null ? null : getOrCreateFolder( bucket, userId.toString() );
        }
        if( userFolder == null )
        {
            return null;
        }
        if( userFolder.getFolderPermissions() != null )
        {
            // this instance is the current user's home: it and what lies below it take her home folder rights
            userFolder.getFolderPermissions().setIsVirtualFolder( true );
        }
        return new VirtualFolder( this, userFolder, homeName, getChangeListener() );
    }

    /**
     * Get or create a sub folder.
     *
     * @param folder the parent folder
     * @param name the name of the sub folder
     * @return the sub folder or <code>null</code> if it can not be created
     */
    private static AbstractFolder getOrCreateFolder( AbstractFolder folder, String name )
    {
        AbstractFolder sub = folder.getFolder( name );
        return sub != null ? sub : folder.createFolder( name );
    }

    /**
     * Check the rights of the current user, if the permissions are activated.
     *
     * @param name the name of the resource or folder in this folder, "" for the folder itself
     * @param permissionLevels alternative permission bits, one of them must be given
     * @throws AccessDeniedException if none of them is given
     */
    private void checkPermission( String name, int... permissionLevels )
    {
        if( FolderPermissions.isPermissionsActivated() )
        {
            Utils.checkPermissionLevel( this, name, permissionLevels );
        }
    }

    /**
     * Tell the change listener that the content of this folder changes.
     *
     * @param level 2 before the content goes, 0 when it is there
     */
    private void fireFolderEvent( int level )
    {
        if( changeListener != null )
        {
            changeListener.stateChanged( new FolderEvent( this, level ) );
        }
    }

    /**
     * @param resource a resource of this folder
     * @return true if the resource exists; checked without the rights of its own parent, which for a virtual folder is
     *         the wrapped one
     */
    private static boolean resourceExists( CCResource resource )
    {
        if( resource instanceof AbstractResource )
        {
            return ( (AbstractResource)resource ).getCcResouceImpl().exists();
        }
        return resource.exists();
    }

    /**
     * Keep the resources that the current user can read or execute.
     *
     * @param resources the resources or <code>null</code>
     * @return the accessible resources, never <code>null</code>
     */
    private List<CCResource> filterAccessible( List<CCResource> resources )
    {
        List<CCResource> result = new ArrayList<>();
        if( resources != null )
        {
            boolean check = FolderPermissions.isPermissionsActivated();
            for( CCResource resource : resources )
            {
                if( !check || ( getPermission( resource.getName() ) & 5 ) != 0 )
                {
                    result.add( resource );
                }
            }
        }
        return result;
    }

    /**
     * @param list a list or <code>null</code>
     * @return true if the list is <code>null</code> or empty
     */
    private static boolean isEmpty( List<?> list )
    {
        return list == null || list.isEmpty();
    }

    /**
     * Throws an {@link IllegalNameException} for names a folder can not have.
     *
     * @param folderName the name
     */
    private static void checkFolderName( String folderName )
    {
        if( !Utils.isValidFileName( folderName, true ) || !isPlainName( folderName ) )
        {
            throw new IllegalNameException( false, folderName );
        }
    }

    /**
     * @param name a name
     * @return false for "." and ".." and for names with a path separator, which would leave the folder
     */
    private static boolean isPlainName( String name )
    {
        return !name.equals( "." ) && !name.equals( ".." ) && name.indexOf( '/' ) < 0 && name.indexOf( '\\' ) < 0;
    }

    /**
     * @param folder a folder
     * @return the real folder behind a {@link VirtualFolder}
     */
    static CCFolder unwrap( CCFolder folder )
    {
        while( folder instanceof VirtualFolder )
        {
            folder = ( (VirtualFolder)folder ).getWrappedFolder();
        }
        return folder;
    }
}
