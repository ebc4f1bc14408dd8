package com.inet.repository.permission;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.id.GUID;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.url.EntryList;
import com.inet.permissions.url.FilePermissions;
import com.inet.permissions.url.PermissionJsonUtils;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.plugin.ServerPluginManager;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.RepositoryEventLog;
import com.inet.repository.RepositoryResourceParser;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.Utils;
import com.inet.repository.virtual.VirtualResource;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * this class manages the permissions for the store-url<br>
 * it supplies methods to get and set permissions
 *
 */
public class FolderPermissions
{
    /**
     * Grants 7, all three low permission bits, for every resource regardless of user or settings.
     */
    public static final FolderPermissions ALL_PERMISSIONS = new FolderPermissions()
    {
        @Override
        public int getPermission( String resourceName )
        {
            return 7;
        }

        @Override
        public PermissionDefiner getPermissionDefiner( CCResource resource )
        {
            // The override above ignores its argument, so null is accepted.
            return new PermissionDefiner( getPermission(null), 0);
        }
    };

    private CCFolder folder;

    private URI folderLocation;

    private PermissionUrlObject cachedPermissions;

    /**
     * Lower than any file time, so an existing permission file counts as newer before the first
     * load.
     */
    private long lastLoadTime = Long.MIN_VALUE;

    /**
     * Shared by all instances; getSystemPermission() replaces it on each call.
     */
    private static PermissionUrlObject systemPermissions = new PermissionUrlObject();

    private static final ConfigValue<Boolean> permissionsEnabled = new ConfigValue<>( ConfigKey.SYSTEMPERMISSION_ENABLED );

    protected boolean virtualFolder = false;

    /**
     * Leaves folder and folderLocation null; only subclasses that override every method reading
     * them can use it.
     */
    protected FolderPermissions()
    {

    }

    /**
     * new instance
     *
     * @param folder the current folder
     */
    private FolderPermissions( CCFolder folder )
    {
        this.folder = folder;
        URI locationUri = folder.getLocation();

        // On a URISyntaxException the original location is kept and the error is only logged.
        String checkedFolder = Utils.checkDirectoryPath( locationUri.toString() );
        try
        {
            locationUri = new URI( checkedFolder );
        }
        catch( URISyntaxException e )
        {
            RepositoryServerPlugin.LOGGER.error( e );
        }

        this.folderLocation = locationUri;
    }

    /**
     * Sets the folder of these permissions.
     *
     * @param folder the folder
     */
    protected void setFolder( CCFolder folder )
    {
        this.folder = folder;
    }

    public static FolderPermissions getInstance( CCFolder folder )
    {
        return new FolderPermissions( folder );
    }

    /**
     * checks if the permissions are active
     *
     * @return true: permissions are enabled, false: FULL_PERMISSION for every folder and report
     */
    public static boolean isPermissionsActivated()
    {
        return permissionsEnabled.get();
    }

    /**
     * Returns the home access. If the current user is the super admin an empty object is returned.
     *
     * @return the homePermission
     */
    public static PermissionUrlObject getVirtualHomePermission()
    {
        PermissionUrlObject obj = new PermissionUrlObject();

        UserAccount currentAccount = UserManager.getInstance().getCurrentUserAccount();
        if( currentAccount != null )
        {
            GUID accountId = currentAccount.getID();
            if( !Objects.equals( UserManager.PRIVILEGED_ACCOUNT_ID, accountId ) )
            {
                // Default is 6 unless the All-Users group sets a value, which replaces it; each
                // group of the user is then ORed in, e.g. 6 with a group value of 1 gives 7.
                int permission = 6;
                UserGroupManager groupManager = UserGroupManager.getInstance();
                Integer defaultGroupPermission =
                    groupManager.getGroup( UsersAndGroups.GROUPID_ALLUSERS ).getValue( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION );
                if( defaultGroupPermission != null )
                {
                    permission = defaultGroupPermission;
                }
                for( UserGroupInfo group : groupManager.getGroupsForUser( accountId ) )
                {
                    Integer val = group.getValue( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION );
                    if( val != null )
                    {
                        permission |= val;
                    }
                }
                // A total of 0 adds no entry, leaving the object empty as for the privileged
                // account.
                if( permission > 0 )
                {
                    obj.addUserPermission( accountId, permission );
                }
            }
        }
        return obj;
    }

    /**
     * @return the systemPermission
     */
    public static PermissionUrlObject getSystemPermission()
    {
        // Each parser receives the previous result, and the final result becomes the input of the
        // next call.
        for( RepositoryResourceParser p : ServerPluginManager.getInstance().get( RepositoryResourceParser.class ) )
        {
            systemPermissions = p.modifySystemPermissions( systemPermissions );
        }
        return systemPermissions;
    }

    /**
     * this method adds a permission for a user/role and saves it<br>
     *
     * @param permission the decimal int-representation of the permission
     * @param idObj the idObj (user/role)
     * @param isRole true =role, false =user
     */
    public void addPermission( int permission, GUID idObj, boolean isRole )
    {
        PermissionUrlObject perm = getPermissionUrlObject();
        if( perm == null )
        {
            // With nothing loaded yet, a new object is created and cached until the save below
            // clears the cache.
            perm = cachedPermissions = new PermissionUrlObject();
        }

        if( isRole )
        {
            perm.addRolePermission( idObj, permission );
            RepositoryEventLog.AddRolePermission.log( folder.getRelativePath(),
                                                      idObj, FilePermissions.getStringRepresentation( permission ).trim() );
        }
        else
        {
            perm.addUserPermission( idObj, permission );
            RepositoryEventLog.AddUserPermission.log( folder.getRelativePath(),
                                                      idObj, FilePermissions.getStringRepresentation( permission ).trim() );
        }
        savePermissions( perm );
    }

    /**
     * this method removes a permission for a user/role and saves it<br>
     *
     * @param permission the decimal int-representation of the permission
     * @param idObj the idObj (user/role)
     * @param isRole true =role, false =user
     */
    public void removePermission( int permission, GUID idObj, boolean isRole )
    {
        PermissionUrlObject perm = getPermissionUrlObject();
        // Without a loaded object there is nothing to remove, so nothing is logged or saved.
        if( perm != null )
        {
            if( isRole )
            {
                perm.removeRolePermission( idObj, permission );
                RepositoryEventLog.RemoveRolePermission.log( folder.getRelativePath(),
                                                             idObj, FilePermissions.getStringRepresentation( permission ).trim() );

            }
            else
            {
                perm.removeUserPermission( idObj, permission );
                RepositoryEventLog.RemoveUserPermission.log( folder.getRelativePath(),
                                                             idObj, FilePermissions.getStringRepresentation( permission ).trim() );

            }
            savePermissions( perm );
        }
    }

    /**
     * this method saves the PermissionUrlObject to disk
     *
     * @param perm the PermissionUrlObject to save
     * @return true if success, false if not
     */
    public boolean savePermissions( PermissionUrlObject perm )
    {
        // A null object counts as success without touching disk.
        if( perm != null )
        {
            try
            {
                FilePermissions.setPermission( folderLocation.toURL(), perm );
                return true;
            }
            catch( IOException ex )
            {
                RepositoryServerPlugin.LOGGER.error( ex );
                return false;
            }
            finally
            {
                // Clearing the cache makes the next read reload what was written; after an
                // IOException too, so a change that was not saved is not kept.
                cachedPermissions = null;
            }
        }
        return true;
    }

    /**
     * Copy the permission to the target folder.
     *
     * @param folder destination
     */
    @SuppressFBWarnings(value = "DE_MIGHT_IGNORE", justification = "ignore if the object could not be copied")
    public void copyTo( CCFolder folder )
    {
        FolderPermissions target = folder.getFolderPermissions();

        PermissionUrlObject perm = getPermissionUrlObject();
        if( perm != null )
        {
            // copy the permission or get access to the object
            try
            {
                // The JSON round trip gives the target its own copy instead of sharing this
                // folder's object; on failure nothing is saved.
                PermissionUrlObject permCopy = new PermissionUrlObject();
                EntryList entryList =
                    PermissionJsonUtils.readPermission(
                                                        PermissionJsonUtils.writePermission( perm ) );
                permCopy.setPermissions( entryList );
                perm = permCopy;
            }
            catch( Exception ex )
            {
                // ignore
                return;
            }
        }

        // With no permissions here perm is null, so the target keeps its existing permissions.
        target.savePermissions( perm );
    }

    /**
     * checks the permission for the given resource/report url on this folderLocation
     *
     * @param resourceName (just a non null value)
     * @return the permission as a decimal int-representation
     */
    public int getPermission( String resourceName )
    {
        // With permissions disabled everyone gets all bits.
        if( !isPermissionsActivated() )
        {
            return 7;
        }
        //if the current user is the admin the user is authorized for every permission
        UserAccount account = UserManager.getInstance().getCurrentUserAccount();
        if( account != null )
        {
            // The privileged account, an Administrator account type or membership in the
            // administrators group each yield 7.
            if( account.getID().equals( UserManager.PRIVILEGED_ACCOUNT_ID ) )
            {
                return 7;
            }
            else
            {
                Set<UserGroupInfo> groups = UserGroupManager.getInstance().getGroupsForUser( account.getID() );

                UserGroupInfo adminGroup = UserGroupManager.getInstance().getGroup( UsersAndGroups.GROUP_ADMINISTRATORS );
                if( account.getAccountType() == UserAccountType.Administrator )
                {
                    return 7;
                }
                if( adminGroup != null )
                {
                    for( UserGroupInfo group : groups )
                    {
                        if( group.getID().equals( adminGroup.getID() ) )
                        {
                            return 7;
                        }
                    }
                }
            }
        }

        int permission = 0;
        // Parser bits use the lower-cased name, so resourceName must not be null.
        for( RepositoryResourceParser p : ServerPluginManager.getInstance().get( RepositoryResourceParser.class ) )
        {
            //combine the permissions supplied by the parsers
            permission = permission | p.checkPermissionToAdd( resourceName.toLowerCase() );
        }
        PermissionUrlObject localObj = getPermissionUrlObject();
        if( localObj == null )
        {
            // Without a local object only the nearest ancestor that has one is used; objects
            // further up are not merged.
            CCFolder folderTmp = folder;
            while( folderTmp != null && (folderTmp = folderTmp.getParent()) != null )
            {
                FolderPermissions parentPermission = folderTmp.getFolderPermissions();
                localObj = parentPermission.getPermissionUrlObject();
                if( localObj != null )
                {
                    break;
                }
            }
        }
        if( localObj != null )
        {
            // Parser bits ORed with the folder access, e.g. 1 and 4 give 5.
            permission = permission | localObj.getAccess();
        }
        return permission;
    }

    /**
     * Returns the permission defined on this folder.
     *
     * @param resource to calculate the permission for
     * @return permission definer
     */
    public PermissionDefiner getPermissionDefiner( CCResource resource )
    {
        if( !isPermissionsActivated() )
        {
            return new PermissionDefiner( 7, 0 );
        }
        if( SystemPermissionChecker.isAdministrator() )
        {
            return new PermissionDefiner( 7, 0 );
        }
        if( resource instanceof VirtualResource )
        {
            VirtualResource current = (VirtualResource)resource;
            // A virtual resource takes its parent's permission whole as the global part.
            return new PermissionDefiner( current.getParent().getPermission( current.getName() ), 0 );
        }
        int folderPermission = 0;
        int parserPermission = 0;

        // The parser bits collected in parserPermission become the global argument below, and the
        // folder access the local one.
        for( RepositoryResourceParser p : ServerPluginManager.getInstance().get( RepositoryResourceParser.class ) )
        {
            //combine the permissions supplied by the parsers
            parserPermission = parserPermission | p.checkPermissionToAdd( resource.getName().toLowerCase() );
        }
        PermissionUrlObject localObj = getPermissionUrlObject();
        if( localObj == null )
        {
            CCFolder folderTmp = folder;
            while( folderTmp != null && (folderTmp = folderTmp.getParent()) != null )
            {
                FolderPermissions parentPermission = folderTmp.getFolderPermissions();
                localObj = parentPermission.getPermissionUrlObject();
                if( localObj != null )
                {
                    break;
                }
            }
        }
        if( localObj != null )
        {
            folderPermission = folderPermission | localObj.getAccess();
        }
        return new PermissionDefiner( parserPermission, folderPermission );
    }

    /**
     * Returns the roles which have permission on the current folderLocation.
     *
     * @return a array of roleids which can have permissions
     */
    public GUID[] getRoles()
    {
        PermissionUrlObject localObj = getPermissionUrlObject();
        if( localObj != null )
        {
            return localObj.getRoleIds();
        }
        // No object gives an empty array, never null.
        return new GUID[0];
    }

    /**
     * Loads the PermissionUrlObject from the disk
     *
     * @return the loaded PermissionUrlObject
     */
    @Nullable
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the file URI is set internally")
    public PermissionUrlObject getPermissionUrlObject()
    {
        if( virtualFolder )
        {
            // Virtual folders are recomputed on every call and overwrite the cache.
            cachedPermissions = getVirtualHomePermission();
        }
        else
        {
            try
            {
                URL url = folderLocation.toURL();
                // The dot file wins; the XML file is consulted only when the dot file is absent.
                File permissionFile = new File( new File( url.toURI() ), ".inet.permissions" ); //$NON-NLS-1$
                // if no new permission file with dot exists try the old xml file
                if( !permissionFile.isFile() )
                {
                    permissionFile = new File( new File( url.toURI() ), "reportPermissions.xml" ); //$NON-NLS-1$
                }
                // Reloads when nothing is cached, when neither file exists, or when the file
                // changed after the last load; while no file exists every call reloads.
                if( cachedPermissions == null || !permissionFile.isFile()
                    || (permissionFile.isFile() && lastLoadTime < permissionFile.lastModified()) )
                {
                    cachedPermissions = FilePermissions.getPermission( url );
                    lastLoadTime = System.currentTimeMillis();
                }
            }
            catch( MalformedURLException | URISyntaxException e )
            {
                // no permissions enabled
            }
        }
        // May be null; a URL or URI error keeps whatever was cached before.
        return cachedPermissions;
    }

    /**
     * @param isVirtual set it to true if you want a virtual permission the this folder (for example the home folder user)
     */
    public void setIsVirtualFolder( boolean isVirtual )
    {
        this.virtualFolder = isVirtual;
    }
}
