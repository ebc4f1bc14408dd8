/*
 * Creates the folder and resource objects of a disk repository. Each factory is bound to one
 * folder, which becomes the parent of what it creates. It also serves that folder's permissions
 * and forwards access-level changes to the listener.
 */
package com.inet.repository.localfile;

import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.FolderEvent;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractResource;
import com.inet.repository.abstracts.RepositoryAccess;
import com.inet.repository.permission.FolderPermissions;

import java.net.URI;

/**
 * Factory for a abstracts element. (CCFolder, CCResource and FolderPermissions)
 *
 */
public class ElementFactory implements RepositoryAccess
{

    private AbstractFolder folder;

    private final CCResourceChangeListener listener;

    private FolderPermissions permissions;

    public ElementFactory( AbstractFolder folder, CCResourceChangeListener listener )
    {
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    public CCResource getResource( String name )
    {
        // Resources land in the bound folder's location, or get a null location when no folder is
        // bound.
        return new AbstractResource( folder, listener, new LocalFileResource( folder == null ? null : folder.getLocation(), name ) );
    }

    @Override
    public AbstractFolder getFolderByLocation( URI location )
    {
        // The child's factory needs the new folder, which itself needs the factory, so the
        // factory's folder is filled in after construction.
        ElementFactory factory = new ElementFactory( null, listener );
        AbstractFolder af = new AbstractFolder( folder, listener, new DiskFolderImpl( factory, location ) );
        factory.folder = af;
        return af;
    }

    @Override
    public FolderPermissions getPermissions()
    {
        // Loaded once and cached; with no bound folder it stays null.
        if( permissions == null && folder != null )
        {
            permissions = FolderPermissions.getInstance( folder );
        }
        return permissions;
    }

    @Override
    public void setAccessLevel( int accessLevel )
    {
        if( listener != null )
        {
            // Without a listener the level change is dropped.
            listener.stateChanged( new FolderEvent( folder, accessLevel ) );
        }
    }

}
