/*
 * Repository backed by the Persistence store, keeping all content under its "repository" entry.
 * getEntry maps repository-relative paths to entries and is the shared way the folder and
 * permission classes reach storage. initRoot builds the root folder through a
 * PersistenceFolderFactory with this repository as change listener, and rebuilds it when the
 * "repository" entry no longer exists. getFolder and getResource take the superclass lookups and
 * return null when the found folder's path, relativized against the root location, is non-empty
 * and a strict prefix of the root's path.
 */
package com.inet.repository.persistence;

import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractRepository;
import com.inet.repository.virtual.VirtualFolder;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Repository based on {@link Persistence}
 */
public class PersistenceRepository extends AbstractRepository
{
    /**
     * Created by initRoot; getFolder and getResource read it directly to relativize locations.
     */
    private AbstractFolder rootFolder;

    /**
     * Captured in the constructor for instance methods; the static getEntry fetches the instance
     * itself on each call.
     */
    private Persistence persistence = null;

    /**
     * Constructor
     */
    public PersistenceRepository()
    {
        persistence = Persistence.getInstance();
    }

    /**
     * Get the {@link PersistenceEntry} on a path. The path is relative to the "repository" subfolder.
     * 
     * @param path the path
     * @return {@link PersistenceEntry} for the path
     */
    public static PersistenceEntry getEntry( String path )
    {
        Persistence persistence = Persistence.getInstance();
        // A missing leading slash is added, so "a/b" and "/a/b" both resolve to "repository/a/b".
        if (!path.startsWith( "/" ))
        {
            path = '/' + path;
        }
        return persistence.resolve( "repository" + path );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected synchronized void initRoot() throws IllegalArgumentException
    {
        // Runs under the instance lock; the root is rebuilt when it was never built or when the
        // "repository" entry is missing.
        if (rootFolder == null || !persistence.resolve( "repository" ).exists())
        {
            // A null context folder makes the new folder the root, with no parent.
            PersistenceFolderFactory factory = new PersistenceFolderFactory( null, this );
            try
            {
                // Location "/" gives the root folder the name "repository" in
                // PersistenceFolderImpl.
                rootFolder = factory.getFolderByLocation( new URI( "/" ) );
            }
            catch (URISyntaxException e)
            {
                // Wrapped so callers see the unchecked IllegalArgumentException this method
                // declares.
                throw new IllegalArgumentException( e );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getLocation() throws IllegalArgumentException
    {
        try
        {
            // The URI is built from the entry's string form, and a syntax failure is rethrown as
            // IllegalArgumentException.
            return new URI( persistence.resolve( "repository" ).toString() );
        }
        catch (URISyntaxException e)
        {
            throw new IllegalArgumentException( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCFolder getRoot()
    {
        // Makes sure the root exists or is rebuilt before it is returned.
        initRoot();
        return rootFolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCFolder getFolder( String path )
    {
        CCFolder folder = super.getFolder( path );
        // The root itself has no parent and is always returned unfiltered.
        if (folder != null && folder.getParent() != null)
        {
            URI relativeLocation = rootFolder.getLocation().relativize( folder.getLocation() );
            String folderPath = relativeLocation.normalize().getPath();
            String rootPath = rootFolder.getLocation().normalize().getPath();
            // With the root at "/x/y/", a folder at "/x/" relativizes to "/x/" unchanged; "/x/y/"
            // starts with it and is longer, so null is returned.
            if (folderPath.length() > 0 && rootPath.startsWith( folderPath ) && rootPath.length() > folderPath.length())
            {
                folder = null;
            }
        }
        return folder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCResource getResource( String path )
    {
        CCResource resource = super.getResource( path );
        if (resource != null)
        {
            // The resource's parent folder is looked up again by its relative path to apply the
            // same location rule as getFolder.
            CCFolder folder = super.getFolder( resource.getParent().getRelativePath() );
            if (folder != null)
            {
                URI relativeLocation;
                URI location;
                location = folder.getLocation();
                // For a VirtualFolder, the location of the folder it wraps is what gets compared.
                if (folder instanceof VirtualFolder)
                {
                    location = ((VirtualFolder)folder).getWrappedFolder().getLocation();
                }
                relativeLocation = rootFolder.getLocation().relativize( location );
                String folderPath = relativeLocation.normalize().getPath();
                String rootPath = rootFolder.getLocation().normalize().getPath();
                // Same strict-prefix rule as in getFolder; a match makes the resource unreachable
                // and null is returned.
                if (folderPath.length() > 0 && rootPath.startsWith( folderPath )
                    && rootPath.length() > folderPath.length())
                {
                    resource = null;
                }
            }
        }
        return resource;
    }

}
