package com.inet.repository;

import java.net.URI;

/**
 * Super-interface for the {@link CCResource resources} and {@link CCFolder folders} in the repository.
 */
public interface CCElement
{
    /**
     * Get the internal element name.
     * 
     * @return The element name.
     */
    public String getName();

    /**
     * Permanently deletes this repository element. The element is not moved to the recycle bin.
     * 
     * @return {@code true} if successful, {@code false} if not.
     */
    public boolean delete();

    /**
     * Rename the repository element.
     * 
     * @param newName The new name.
     * @return {@code true} if successful, {@code false} if not.
     */
    public boolean rename( String newName );

    /**
     * Get the folder of this element.
     * 
     * @return The parent folder
     */
    public CCFolder getParent();

    /**
     * Get the location of this element in the repository. The location represents all folders which has been go through from the root node to get to
     * this element.
     * 
     * @return The location in the repository.
     */
    public URI getLocation();

    /**
     * Checks whether or not this element exists.
     * 
     * @return {@code true} if the element exists, {@code false} if not.
     */
    public boolean exists();

    /**
     * Return the relative path from the root of the repository to the element.
     * 
     * @return the relative paht from the root, never <code>null</code>.
     */
    public String getRelativePath();
}
