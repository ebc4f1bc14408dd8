package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains all shared information of the current module instance.
 * 
 */
public class RepositoryBrowserState implements Serializable
{

    /** Listeners for folder changes. **/
    private List<FolderChangeListener> folderChangeListeners = new ArrayList<FolderChangeListener>();

    /** Listeners for folder selection. **/
    private List<FolderSelectionListener> folderSelectionListeners = new ArrayList<FolderSelectionListener>();

    /** Listeners for resource list changes. **/
    private List<ResourceListListener> resourceListListeners = new ArrayList<ResourceListListener>();

    /** The current folder. **/
    private CCFolder currentFolder;

    /** The current resource. **/
    private CCResource currentResource;

    /**
     * Adds an object which will be notified about any state change.
     * 
     * @param listener the listener
     */
    public void addFolderChangeListener( FolderChangeListener listener )
    {
        synchronized( folderChangeListeners )
        {
            folderChangeListeners.add( listener );
        }
    }

    /**
     * Adds an object which will be notified about any list change.
     * 
     * @param listener the listener
     */
    public void addResourceListListener( ResourceListListener listener )
    {
        synchronized( resourceListListeners )
        {
            resourceListListeners.add( listener );
        }
    }

    /**
     * Adds an object which will be notified about any folder action.
     * 
     * @param listener the listener
     */
    public void addFolderSelectionListener( FolderSelectionListener listener )
    {
        synchronized( folderSelectionListeners )
        {
            folderSelectionListeners.add( listener );
        }
    }

    /**
     * Sets a folder as the current selected one.
     * 
     * @param folder the new current folder
     */
    public void setCurrentFolder( CCFolder folder )
    {
        // Assigned before notifying, so listeners calling getCurrentFolder see the new value. The
        // field itself is not guarded by any lock.
        currentFolder = folder;
        synchronized( folderChangeListeners )
        {
            for( FolderChangeListener listener : folderChangeListeners )
            {
                listener.folderChanged( folder );
            }
        }
    }

    /**
     * Resource changes are sent to the FolderChangeListeners, not the ResourceListListeners. The
     * field is set before they are called.
     */
    public void setCurrentResource( CCResource resource )
    {
        currentResource = resource;
        synchronized( folderChangeListeners )
        {
            for( FolderChangeListener listener : folderChangeListeners )
            {
                listener.resourceChanged( resource );
            }
        }
    }

    /**
     * Tells all {@link ResourceListListener}s that the resource list has changed.
     * 
     * @param resources the new resources
     */
    public void fireResourceListChanged( List<CCResource> resources )
    {
        synchronized( resourceListListeners )
        {
            for( ResourceListListener listener : resourceListListeners )
            {
                listener.resourceListChanged( resources );
            }
        }
    }

    /**
     * Tells all {@link ResourceListListener}s that the resource list has been cleared.
     */
    public void fireResourceListCleared()
    {
        synchronized( resourceListListeners )
        {
            for( ResourceListListener listener : resourceListListeners )
            {
                listener.resourceListCleared();
            }
        }
    }

    /**
     * Tells all {@link FolderSelectionListener}s that a folder has been selected.
     * 
     * @param folder the selected folder
     */
    public void fireFolderSelected( CCFolder folder )
    {
        synchronized( folderSelectionListeners )
        {
            for( FolderSelectionListener listener : folderSelectionListeners )
            {
                listener.folderSelected( folder );
            }
        }
    }

    /**
     * Tells all {@link FolderSelectionListener}s that an action has been performed on a folder.
     * 
     * @param folder the affected folder
     * @param action the object that triggered the action
     */
    public void fireFolderActionPerformed( CCFolder folder, Object action )
    {
        synchronized( folderSelectionListeners )
        {
            for( FolderSelectionListener listener : folderSelectionListeners )
            {
                listener.folderActionPerformed( folder, action );
            }
        }
    }

    /**
     * Getter for the current folder.
     * 
     * @return the current folder
     */
    public CCFolder getCurrentFolder()
    {
        return currentFolder;
    }

    /**
     * Getter for the current file.
     * 
     * @return the current File
     */
    public CCResource getCurrentResource()
    {
        return currentResource;
    }

}
