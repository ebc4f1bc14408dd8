package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.repository.CCFolder;

import java.io.Serializable;

/**
 * This interface is used to identify changes of the shared state.
 * 
 */
public interface FolderSelectionListener extends Serializable
{

    /**
     * Informs the listener about a new folder.
     * 
     * @param folder the folder
     */
    void folderSelected( CCFolder folder );

    /**
     * Informs the listener about an action that probably changed a folder.
     * 
     * @param folder the folder that might have changed
     * @param triggeredBy the event object that has triggered the change
     */
    void folderActionPerformed( CCFolder folder, Object triggeredBy );

}
