package com.inet.repository.abstracts;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This interface complements the definition of a {@link CCResource}. It defines methods that a resource
 * implementation needs to provide to get work.
 * <p>
 * For details see {@link CCResource}.
 *
 */
public interface ResourceImpl
{

    /**
     * Renames the resource to the specified name.
     *
     * @param fileName the new fileName, never <code>null</code>.
     * @return <code>true</code> if the rename was successful, <code>false</code> otherwise.
     */
    public boolean rename( String fileName );

    /**
     * Delete the resource.
     *
     * @return <code>true</code> if deleted
     */
    public boolean delete();

    public boolean exists();

    public long getCreationDate();

    public long getLastModifiedDate();

    public void setLastModifiedDate( long lastModifiedDate );

    /**
     * May return null when there is no data. getThumbnail then returns null.
     */
    public InputStream getDataStream();

    public boolean setData( InputStream data ) throws IOException;

    public long getSize();

    /**
     * Receives the trimmed, lowercased list without duplicates. Returning true makes callers fire
     * a change event.
     */
    public boolean setTags( List<String> tag );

    /**
     * May return null, which callers treat as no tags.
     */
    public List<String> getTags();

    public String getName();
}
