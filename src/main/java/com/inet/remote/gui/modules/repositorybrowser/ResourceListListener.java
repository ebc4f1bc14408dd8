package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.repository.CCResource;

import java.io.Serializable;
import java.util.List;

/**
 * This interface is used to identify resource changes of the shared state.
 * 
 */
public interface ResourceListListener extends Serializable
{

    /**
     * Informs the listener about a new file.
     * 
     * @param resourceList the resources
     */
    void resourceListChanged( List<CCResource> resourceList );

    /**
     * Informs the listener that the file list has been cleared.
     */
    void resourceListCleared();
}
