/* Stand-in for the host server: a plug-in's category of the configuration manager. */
package com.inet.config.structure.provider;

import java.net.URL;

/**
 * Fills one category of the configuration manager: what it shows and how a submitted value is saved.
 * Values are exchanged as JSON.
 */
public interface ConfigStructureProvider
{
    /**
     * @return the category's key, e.g. "category.repository"
     */
    String getCategory();

    /**
     * @return the category's title
     */
    String getDisplayName();

    /**
     * @return the category's icon
     */
    URL getIcon();

    /**
     * @return the category's current value as JSON
     */
    String getValue();

    /**
     * Saves a value submitted by the configuration manager.
     * @param value the value as JSON
     */
    void save( String value );
}
