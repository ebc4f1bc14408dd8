package com.inet.remote.gui.modules.repositorybrowser.objects;

import com.inet.repository.CCElement;
import com.inet.repository.CCResource;

/**
 * Uses the relative path of the parent folder of a resource as its string representation.
 */
public class ParentPathLabel {

    /**
     * Stays empty when the resource or its parent is null, so toString returns an empty string
     * rather than null in those cases.
     */
    private String parentPath = "";

    /**
     * Creates a new instance for the specified resource.
     * 
     * @param resource the resource from which the parent path should be read
     *            out
     */
    public ParentPathLabel( CCResource resource ) {
        if( resource != null ) {
            CCElement parent = resource.getParent();

            if( parent != null ) {
                parentPath = parent.getRelativePath();
            }
        }
    }

    /**
     * Returns a string representation for this class.
     * 
     * @return the parent path as string
     */
    @Override
    public String toString() {
        return parentPath;
    }
}
