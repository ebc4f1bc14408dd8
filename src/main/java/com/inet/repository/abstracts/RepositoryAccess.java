package com.inet.repository.abstracts;

import com.inet.repository.CCResource;
import com.inet.repository.permission.FolderPermissions;

import java.net.URI;

/**
 * This interface define a access to external objects.
 */
public interface RepositoryAccess
{
    /**
     * returns a resource object for the Name in the root folder
     * 
     * @param name the name of the resource
     * @return the resource object or null if the object does not exist
     */
    CCResource getResource( String name );
    
    /**
     * Get the folder object with the given URI
     * 
     * @param uri the URI to the folder
     * @return the folder object or null if the object does not exist
     */
    AbstractFolder getFolderByLocation( URI uri );
    
    /**
     * Get the permissions in the current session 
     * 
     * @return the permission
     */
    FolderPermissions getPermissions();
    
    /**
     * Set the permission access level to guarded the current session.
     * 
     * @param level the level for the current session
     */
    void setAccessLevel( int level );
    
}
