/*
 * Converts repository folders and resources into flat JSON-serializable entries, which the web API
 * handler writes either as a single entry or as a folder listing. Folder entries carry only type,
 * name and access flags. Resource entries also carry timestamps, size, tags and the SHA-256 value.
 * Fields a folder leaves unset keep Java defaults: zero for the longs, and null for sha256 and
 * tags.
 */
package com.inet.repository.webapi;

import com.inet.annotations.JsonData;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;

import java.util.List;

import javax.annotation.Nonnull;

@JsonData
public class RepositoryWebApiEntry {
    /**
     * Json type for {@link #type}
     */
    public static final String FOLDER = "FOLDER";

    /**
     * Json type for {@link #type}
     */
    public static final String RESSOURCE = "RESOURCE";

    /**
     * Either FOLDER or RESSOURCE, set by the matching from overload, so clients can tell the two
     * kinds apart inside one mixed listing.
     */
    private String type;
    
    private String name;

    private boolean isReadable;
    private boolean isWritable;

    /**
     * Copied from the resource's creation and modification dates as returned, with no unit
     * conversion here.
     */
    private long created;
    private long lastModified;
    private long sizeInBytes;
    private String sha256;

    private List<String> tags;

    /**
     * For a Folder
     *
     * @param ccFolder to convert
     * @return an object containing relevant values
     */
    public static RepositoryWebApiEntry from(@Nonnull CCFolder ccFolder) {
        RepositoryWebApiEntry writableEntry = new RepositoryWebApiEntry();
        writableEntry.type = FOLDER;
        writableEntry.name = ccFolder.getName();

        writableEntry.isReadable = ccFolder.isReadable();
        writableEntry.isWritable = ccFolder.isWritable();
        return writableEntry;
    }

    /**
     * For a Resource
     *
     * @param ccResource to convert
     * @return an object containing relevant values
     */
    public static RepositoryWebApiEntry from(@Nonnull CCResource ccResource) {
        RepositoryWebApiEntry writableEntry = new RepositoryWebApiEntry();
        writableEntry.type = RESSOURCE;
        writableEntry.name = ccResource.getName();

        writableEntry.isReadable = ccResource.isReadable();
        writableEntry.isWritable = ccResource.isWritable();

        writableEntry.created = ccResource.getCreationDate();
        writableEntry.lastModified = ccResource.getLastModifiedDate();
        writableEntry.sizeInBytes = ccResource.getSize();
        writableEntry.tags = ccResource.getTags();

        writableEntry.sha256 = ccResource.getSHA256();

        return writableEntry;
    }
}
