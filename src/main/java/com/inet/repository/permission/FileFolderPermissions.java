/*
 * Stores a folder's permissions as JSON text in a ".inet.permissions" entry inside the folder's
 * persistence location. Reading fetches and parses that text into cachedPermissions, with empty
 * text or an empty set becoming null; unlike the database variant there is no legacy XML
 * conversion. Saving writes the JSON text and clears the cache, and the constructor loads once so
 * the cache is filled on creation.
 */
package com.inet.repository.permission;

import com.inet.permissions.url.PermissionJsonUtils;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.repository.CCFolder;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.persistence.PersistenceFolderImpl;
import com.inet.repository.persistence.PersistenceRepository;

/**
 * Permission access for the persistence based repository.
 */
public class FileFolderPermissions extends FolderPermissions
{
    private final PersistenceFolderImpl folderImpl;

    private PermissionUrlObject cachedPermissions;

    private FileFolderPermissions(CCFolder folder)
    {
        this.setFolder( folder );
        // Assumes an AbstractFolder backed by a PersistenceFolderImpl; other folders fail with a
        // ClassCastException.
        this.folderImpl = (PersistenceFolderImpl)((AbstractFolder)folder).getCCFolderImpl();
        getPermissionUrlObject();
    }

    /**
     * Creates a new instance of FolderPermissions for the persistence based repository.
     * 
     * @param folder the folder which permissions should be handled.
     * @return the instance
     */
    public static FolderPermissions create( CCFolder folder )
    {
        return new FileFolderPermissions( folder );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PermissionUrlObject getPermissionUrlObject()
    {
        if (virtualFolder)
        {
            cachedPermissions = getVirtualHomePermission();
        }
        else
        {
            // The entry path is the folder's repository-relative location plus
            // ".inet.permissions"; PersistenceRepository.getEntry puts it under the "repository"
            // subentry.
            String code = PersistenceRepository.getEntry( folderImpl.getLocation().toString() )
                    .resolve( ".inet.permissions" ).getString();

            // PersistenceFolderImpl.createFolderEntry writes "" into this entry, so a newly
            // created folder reads back as having no permissions.
            if (code != null && code.length() == 0)
            {
                code = null;
            }

            try
            {
                if (code != null)
                {
                    // When code is null, cachedPermissions is not reset and keeps any earlier
                    // value.
                    cachedPermissions = PermissionJsonUtils.read( code );
                    if (cachedPermissions.isEmpty())
                    {
                        cachedPermissions = null;
                    }
                }
            }
            catch (Exception e)
            {
                RepositoryServerPlugin.LOGGER.error( e );
            }
        }
        return cachedPermissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean savePermissions( PermissionUrlObject permissions )
    {
        // A null argument writes nothing and returns false, so stored permissions cannot be
        // cleared through this method.
        if (permissions != null)
        {
            String code = PermissionJsonUtils.writePermission( permissions );
            PersistenceRepository.getEntry( folderImpl.getLocation().toString() ).resolve( ".inet.permissions" )
                    .setString( code );
            // The cache is cleared rather than set to the new value; the next
            // getPermissionUrlObject call rereads the entry.
            cachedPermissions = null;
            return true;
        }
        return false;
    }

}
