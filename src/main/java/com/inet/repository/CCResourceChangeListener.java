package com.inet.repository;

import java.util.EventListener;

/**
 * Listener to changes in the repository.
 */
public interface CCResourceChangeListener extends EventListener
{

    /**
     * State of the Resource has been changed.
     * 
     * @param event Event holding state details.
     */
    public void stateChanged( ResourceEvent event );

    /**
     * State of the Folder has been changed.
     * 
     * @param event Event holding state details.
     */
    public void stateChanged( FolderEvent event );

}
