package com.inet.repository;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a resource, including a file name, in the repository.
 */
public interface CCResource extends CCElement, Serializable
{

    /**
     * Add a tag to the registered tags of this resource.
     * 
     * @param tag The new tag.
     * @return {@code true} if the tag was successfully added, otherwise {@code false}.
     */
    public boolean addTag( final String tag );

    public long getCreationDate();

    /**
     * Return the last modification date of the resource. The value is encoded in milliseconds, defined by {@link File#lastModified()}.<br>
     * The file on the file system of the resource <b>must not</b> used for setting/getting the last modification file. The last modification is a
     * part of the resource and file system infos.
     * 
     * @return the last modification date in milliseconds, since EPOCH.
     * @see #setLastModifiedDate(long)
     * @see File#lastModified()
     */
    public long getLastModifiedDate();

    /**
     * Set the date/time in milliseconds when the resource was last modified.<br>
     * The file on the file system of the resource <b>must not</b> used for setting/getting the last modification file. The last modification is a
     * part of the resource and file system infos.
     * 
     * @param lastModified The date/time when the resource was last modified in milliseconds.
     * @see #getLastModifiedDate()
     * @see File#lastModified()
     */
    public void setLastModifiedDate( long lastModified );

    public long getSize();

    public List<String> getTags();

    /**
     * Set the tags associated with the resource. This is necessary in rare cases so that the tags in the datastore and index are synchronous after an
     * import or copy.
     * 
     * @param tags a list of tag names to be associated with the resource.
     * @return <code>true</code> if the tags were set, and <code>false</code> if the resource does not exist.
     */
    public boolean setTags( List<String> tags );

    public boolean removeTag( String tag );

    public byte[] getThumbnail() throws MalformedURLException, IOException;

    public boolean setData( InputStream inputStream ) throws IOException;

    /**
     * Get the data of the resource as <code>InputStream</code>.
     * 
     * @param respectReadPermission if true and the permission granted by isReadable !=
     *            {@link com.inet.permissions.PermissionUtil#RESULT_YES}, then throws {@link AccessDeniedException}.
     * @return {@code null}, if the resource is a folder, no data exists or the data stream was not released.
     */
    public InputStream getDataStream( boolean respectReadPermission );

    /**
     * Copy the resource into the target folder.
     * 
     * @param targetFolder The target folder.
     * @return {@code true} if the copy was successful, otherwise {@code false}.
     */
    public boolean copyTo( CCFolder targetFolder );

    /**
     * Checks whether or not the resource is readable.
     * 
     * @return {@code true} if resource is readable, otherwise {@code false}.
     */
    public boolean isReadable();

    /**
     * Checks if the resource is executable. Because of permission checks there may be resources that are neither readable nor writable. See also
     * {@link AbstractCCResource#getXPermissionLevel()}
     * 
     * @return {@code true} if resource is executable, otherwise {@code false}.
     * @see CCFolder#isReadable()
     * @see CCFolder#isWritable()
     * @see AbstractCCResource#getXPermissionLevel()
     */
    public boolean isExecutable();

    /**
     * Checks wheter or not the resource is writable.
     * 
     * Note that there may be resources that are neither readable nor writable because of permission checks. See also
     * {@link AbstractCCResource#getXPermissionLevel()}
     * 
     * @return {@code true} if resource is writable, otherwise {@code false}.
     * @see com.inet.repository.CCFolder#isReadable()
     * @see com.inet.repository.CCFolder#isWritable()
     * @see com.inet.repository.AbstractCCResource#getXPermissionLevel()
     */
    public boolean isWritable();

    /**
     * Return SHA value for the content of the file.
     * 
     * @return SHA value of file content.
     */
    public String getSHA256();

    /**
     * Resources are ordered only by name, ignoring case. Both names must be non-null or
     * compareToIgnoreCase throws a NullPointerException.
     */
    public Comparator<CCResource> COMPARATOR = new Comparator<CCResource>()
    {
        @Override
        public int compare( CCResource o1, CCResource o2 )
        {
            return compareResources( o1, o2 );
        }

        private int compareResources( CCResource o1, CCResource o2 )
        {
            // Names that differ only in case compare as 0, so a sorted set or map keyed by this
            // comparator keeps only one of them, for example of "a.rpt" and "A.rpt".
            return o1.getName().compareToIgnoreCase( o2.getName() );
        }
    };
}
