package com.inet.repository;

import com.inet.repository.permission.FolderPermissions;
import com.inet.repository.virtual.VirtualFolder;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a folder in the repository.
 */
public interface CCFolder extends CCElement, Serializable
{

    public CCFolder createFolder( String folderName );

    public CCFolder getFolder( String folderName );

    /**
     * This method delete all resources in the folder and all subfolders (recursively), if the value of force is <code>true</code>.
     * 
     * @param force specifies whether the folder and all its subfolders should be deleted or not.
     * @return {@code true} if successful, {@code false} if not.
     */
    public boolean delete( boolean force );

    public List<CCFolder> getFolders();

    public List<CCResource> getResources();

    public CCResource getResource( String resource );

    public CCResource createResource( String resource );

    public boolean deleteResource( String resource );

    public boolean copyFolderContent( CCFolder targetFolder );

    /**
     * Get the repository permission for this folder. The structure of the folder permission is the permission of the parent and the folder permission
     * itself. A child is allowed to specify only read permission if the parent permission is null, for instance.
     * 
     * @param permissionName The permission name
     * @return The bit mask for the permission. The bit mask can be <code>PERMISSION_NOPERMISSION</code>, <code>PERMISSION_YES</code>
     *         or <code>PERMISSION_NO</code>.
     * @see FolderPermissions
     */
    public int getPermission( String permissionName );

    /**
     * Checks whether this folder is the root of a repository.
     * 
     * @return <code>true</code> if this folder is the root of a repository, otherwise <code>false</code>.
     * @see #getFolderPermissions()
     */
    public boolean isRootOfSomeRepository();

    /**
     * Return the permission of this folder. If the folder is the root of a repository the result of the method is <code>null</code>.
     * 
     * @return the permission of this folder or <code>null</code>.
     */
    public FolderPermissions getFolderPermissions();

    public void setResourceChangeListener( CCResourceChangeListener changeListener );

    public boolean isReadable();

    public boolean isWritable();

    /**
     * A temp resource is a dummy resource (resource type {@link AbstractCCResource.type#TEMP}) in the folder.<br>
     * The temp resources are ignored by the search in the repository. Additional, the resources does not exists on the file system.<br>
     * For instance a temp resource can represent a folder only in the designer core repository to avoid a conflict to the permissions for the virtual
     * folders.
     * 
     * @return a list of all temporary resources in the folder. If not temp resource are in the folder the result is an empty list, not
     *         <code>null</code>.
     * @see #createResource(String)
     * @see AbstractCCResource.type#TEMP
     * @see SearchCommand
     */
    public List<CCResource> listTempResources();

    public CCResourceChangeListener getChangeListener();

    /**
     * Sort order: virtual folders first, then the active home folder, then by name ignoring case.
     */
    public Comparator<CCFolder> COMPARATOR = new Comparator<CCFolder>()
    {
        @Override
        public int compare( CCFolder o1, CCFolder o2 )
        {
            return compareFolders( o1, o2 );
        }

        private int compareFolders( CCFolder o1, CCFolder o2 )
        {
            boolean isVirtual1 = o1 instanceof VirtualFolder;
            boolean isVirtual2 = o2 instanceof VirtualFolder;
            if( isVirtual1 != isVirtual2 )
            {
                // A virtual folder sorts before a non-virtual one regardless of name.
                return isVirtual1 ? -1 : 1;
            }
            boolean isHomeFolder1 = isHomeFolder( o1 );
            boolean isHomeFolder2 = isHomeFolder( o2 );
            if( isHomeFolder1 != isHomeFolder2 )
            {
                return isHomeFolder1 ? -1 : 1;
            }
            // A null name sorts before any non-null name; two null names compare as equal.
            return o1.getName() == null ? o2.getName() == null ? 0 : -1 : o2.getName() == null ? 1 : o1.getName()
                    .compareToIgnoreCase( o2.getName() );
        }

        private boolean isHomeFolder( CCFolder o )
        {
            // A home folder is the "/users/" folder directly below the root (its parent has no
            // parent) that has folder permissions, which a repository root never has. It counts
            // only while VirtualHomeInfo reports it active.
            if( o.getRelativePath().equals( "/users/" ) && o.getParent() != null && o.getParent().getParent() == null
                    && o.getFolderPermissions() != null )
            {
                VirtualHomeInfo virtualHomeInfo = new VirtualHomeInfo();
                if( virtualHomeInfo.isActive() )
                {
                    return true;
                }
            }
            return false;
        }
    };

}
