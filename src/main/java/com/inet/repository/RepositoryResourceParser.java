package com.inet.repository;

import com.inet.annotations.InternalApi;
import com.inet.permissions.url.PermissionUrlObject;

import java.awt.Image;
import java.util.Map;

/**
 * Interface for extending repository resources.
 * 
 */
@InternalApi
public interface RepositoryResourceParser
{

    /**
     * Parse the specified resource and return additional attributes for the given resource.
     *
     * @param resource to parse
     * @return a map of properties
     */
    Map<String, Object> parseResource( CCResource resource );

    /**
     * return preview images for the given resource
     * @param resource to parse
     * @return image
     */
    Image getPreview( CCResource resource );
    
    /**
     * executed after a new item was created in repository
     */
    void afterCreateNew(CCResource resource); 
    
    
    /**
     * if the user has a system right, but not access on repository side, we can modify the permission set here
     * @param permissions the permission set
     * @return the modified permission set
     */
    public PermissionUrlObject modifySystemPermissions( PermissionUrlObject permissions);
    
    
    /**
     * parsers may denny the add permission
     * @param files the files to add
     * @return result of the check
     */
    int checkPermissionToAdd( String files );

}
