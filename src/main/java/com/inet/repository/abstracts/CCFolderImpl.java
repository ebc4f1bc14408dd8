package com.inet.repository.abstracts;

import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.permission.FolderPermissions;

import java.net.URI;
import java.util.List;

/**
 * This interface complements the definition of a {@link CCFolder}. It defines methods that a folder implementation
 * needs to provide to get work.
 * <p>
 * For details see {@link CCFolder}.
 *
 */
public interface CCFolderImpl
{

    /**
     * Create a new folder with the given name.
     * <p>
     * If creating a folder fails <code>null</code> is returned.
     * </p>
     *
     * @param folderName of the new folder.
     * @return the new folder object or <code>null</code> if creating the folder is not possible.
     */
    public AbstractFolder createFolderImpl( String folderName );

    /**
     * Return a sub folder within the current folder. It might or might not exists.
     *
     * @param folderName of the folder to return. Never <code>null</code>.
     * @return the folder with the given name.
     */
    public AbstractFolder getFolderImpl( String folderName );

    /**
     * Return a resource with the given name within the current folder.
     *
     * @param fileName of the resource to return. Never <code>null</code>.
     * @return the resource with the given name.
     */
    public CCResource createResourceImpl( String fileName );

    /**
     * Return all folders in the current folder.
     *
     * @return a list of CCFolder
     */
    public List<CCFolder> getFoldersImpl();

    /**
     * Rename this folder to the name given by <code>newName</code>.
     *
     * @param newName the new name to use for this folder.
     * @return <code>true</code> if rename was successful.
     */
    public boolean renameImpl( String newName );

    /**
     * Return the permissions for a given fileName in a folder.
     *
     * @param fileName the name of a file
     * @param permission the permission bits to limit
     * @return a combination of bits defined in {@link FolderPermissions}
     */
    public int getPermissionImpl( String fileName, int permission );

    /**
     * Return all files in the current folder.
     *
     * @return a list of resources
     */
    public List<CCResource> getResourcesImpl();

    /**
     * Delete this object and all recursive content.
     *
     * @return <code>true</code> if this object is deleted.
     */
    public boolean deleteImpl();

    /**
     * These report on this folder itself. Per-file rights come from getPermissionImpl.
     */
    public boolean existsImpl();

    public boolean isReadableImpl();

    public boolean isWritableImpl();

    /**
     * List all temp files of this folder.
     *
     * @return temp files
     */
    public List<CCResource> listTempResourcesImpl();

    /**
     * Return the permission configuration of this folder.
     *
     * @return the permissions
     */
    public FolderPermissions getFolderPermissions();

    /**
     * Location of this folder. Child locations are formed by appending a name to its path, after
     * adding a trailing slash if needed.
     */
    public URI getLocation();

    /**
     * Name of this folder within its parent, used when comparing against reserved names.
     */
    public String getName();
}
