package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;

import java.io.Serializable;

/**
 * This interface is used to identify changes of the shared state.
 * 
 */
public interface FolderChangeListener extends Serializable
{

    /**
     * Informs the listener about a new folder.
     * 
     * @param folder the folder
     */
    void folderChanged( CCFolder folder );

    /**
     * Informs the listener about the new file and the belonging folder selected.
     * 
     * @param resource the resource
     */
    void resourceChanged( CCResource resource );
}
