/*
 * Builds the resources, child folders and permission object for one folder of the persistence
 * repository, handing the shared change listener to each. getFolderByLocation creates a new
 * factory for every folder it builds and then points that factory back at the folder, so each
 * folder gets a factory bound to itself. A factory whose folder is null gives resources a null
 * location and has no permissions object.
 */
package com.inet.repository.persistence;

import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.FolderEvent;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractResource;
import com.inet.repository.abstracts.RepositoryAccess;
import com.inet.repository.permission.FileFolderPermissions;
import com.inet.repository.permission.FolderPermissions;

import java.net.URI;

/**
 * {@link PersistenceResource} factory for the {@link PersistenceRepository}
 */
public class PersistenceFolderFactory implements RepositoryAccess
{
    private final CCResourceChangeListener changeListener;

    /**
     * Not final because getFolderByLocation sets it on a new factory after the folder exists.
     */
    private AbstractFolder folder;

    private FolderPermissions permissions;

    /**
     * Constructor
     * 
     * @param folder the context folder of the repository or null for the repository root
     * @param changeListener to notify for changes
     */
    public PersistenceFolderFactory( AbstractFolder folder, CCResourceChangeListener changeListener )
    {
        this.folder = folder;
        this.changeListener = changeListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCResource getResource( String name )
    {
        // With no context folder the resource is created with a null location.
        return new AbstractResource( folder, changeListener,
            new PersistenceResource( folder == null ? null : folder.getLocation(), name ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractFolder getFolderByLocation( URI location )
    {
        // The new factory starts without a folder because the folder can only be built from an
        // implementation that already holds this factory.
        PersistenceFolderFactory factory = new PersistenceFolderFactory( null, changeListener );
        // this.folder becomes the parent of the new folder; for the root factory that parent is
        // null.
        AbstractFolder folder = new AbstractFolder( this.folder, changeListener,
            new PersistenceFolderImpl( factory, location ) );
        // Links the child's factory to its own folder, so its resources and permissions belong to
        // the new folder rather than to this one.
        factory.folder = folder;
        return folder;
    }

    @Override
    public FolderPermissions getPermissions()
    {
        // Created once on first use; while folder is null the method keeps returning null.
        if (permissions == null && folder != null)
        {
            permissions = FileFolderPermissions.create( folder );
        }
        return permissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAccessLevel( int accessLevel )
    {
        // renameImpl in PersistenceFolderImpl sends 2 before moving a folder and 0 afterwards;
        // without a listener the level is dropped.
        if (changeListener != null)
        {
            changeListener.stateChanged( new FolderEvent( folder, accessLevel ) );
        }
    }
}
