/*
 * Roots a repository in a local directory given by a URI. The constructor only validates the
 * location. The directory itself is made lazily by initRoot, which every getRoot call runs and
 * which rebuilds the root folder through an ElementFactory when it is missing or deleted. The
 * getFolder and getResource overrides hide any element whose folder lies above the root on disk,
 * and scopesOverlap compares two locations for overlap.
 */
package com.inet.repository.localfile;

import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.Utils;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractRepository;

import java.io.File;
import java.net.URI;

import javax.annotation.SuppressFBWarnings;

/**
 * A Disk file Repository.
 *
 */
public class DiskRepository extends AbstractRepository
{
    /**
     * Built by initRoot; getFolder and getResource read its location, so it must be set by the
     * time they find a non-root element.
     */
    private AbstractFolder rootFolder;

    private final URI location;

    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN",
            justification = "the file is created internally just for checkings" )
    public DiskRepository( URI uri )
    {
        super();
        // Stored before the null check, but a null URI still ends in the NullPointerException
        // below.
        location = uri;
        if( uri == null )
        {
            throw new NullPointerException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.NPE.repo.null" ) );
        }
        File l = new File( uri );
        if( l.isFile() )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.repo.notdir" ) );
        }
        // The parent must already be a directory because initRoot creates only the last level with
        // mkdir.
        File p = l.getParentFile();
        if( p != null && !p.isDirectory() )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.repo.noparent" ) );
        }
        if( l.getPath().indexOf( "|" ) != -1 )
        {
            throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.repo.notallowed.char",
                                                                                              "|" ) );
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.inet.repository.abstracts.AbstractRepository#initRoot()
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN",
            justification = "the uri for the file is set internally" )
    @Override
    protected synchronized void initRoot()
    {
        // create the root folder if missing or no longer existing
        if( rootFolder == null || !rootFolder.exists() )
        {
            // The root folder has no parent, and the repository itself is the change listener
            // passed to the factory.
            rootFolder = new ElementFactory( null, this ).getFolderByLocation( location );
            if( !rootFolder.exists() )
            {
                // The mkdir result is ignored; the folder object keeps pointing at the location
                // either way.
                new File( location ).mkdir();
            }
        }
    }

    @Override
    public URI getLocation()
    {
        return location;
    }

    @Override
    public CCFolder getRoot()
    {
        // Runs on every call so that a root directory deleted on disk is recreated.
        initRoot();
        return rootFolder;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.inet.repository.abstracts.AbstractRepository#getFolder(java.lang.String)
     */
    @Override
    public CCFolder getFolder( String path )
    {
        CCFolder folder = super.getFolder( path );
        // The root itself has no parent and skips this check.
        if( folder != null && folder.getParent() != null )
        {
            // URI.relativize returns the folder URI unchanged when it is not under the root. With
            // root file:/data/repo/ and folder file:/data/, folderPath is "/data/", which rootPath
            // "/data/repo/" starts with and exceeds, so the folder is hidden; a child like
            // file:/data/repo/sub/ gives "sub/" and stays.
            String folderPath = this.rootFolder.getLocation().relativize( folder.getLocation() ).normalize().getPath();
            String rootPath = this.rootFolder.getLocation().normalize().getPath();
            if( folderPath.length() > 0 && rootPath.startsWith( folderPath ) && rootPath.length() > folderPath.length() )
            {
                // if the root is a subpath of the wanted folder is can not accessible, so removed it. 
                folder = null;
            }
        }
        return folder;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.inet.repository.abstracts.AbstractRepository#getResource(java.lang.String)
     */
    @Override
    public CCResource getResource( String path )
    {
        CCResource resource = super.getResource( path );
        if( resource != null )
        {
            // Applies the same ancestor-of-root test as getFolder, here to the folder holding the
            // resource, looked up through the superclass.
            CCFolder folder = super.getFolder( resource.getParent().getRelativePath() );
            if( folder != null )
            {
                String folderPath = this.rootFolder.getLocation().relativize( folder.getLocation() ).normalize().getPath();
                String rootPath = this.rootFolder.getLocation().normalize().getPath();
                if( folderPath.length() > 0 && rootPath.startsWith( folderPath )
                    && rootPath.length() > folderPath.length() )
                {
                    // if the root is a subpath of the wanted folder is can not accessible, so removed it. 
                    resource = null;
                }
            }
        }
        return resource;
    }

    public static boolean scopesOverlap( URI testLocation, URI ccRootURI )
    {
        // Either location being null is logged and treated as no overlap.
        if( testLocation == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.repo.scope.urinull" ) );
            return false;
        }
        if( ccRootURI == null )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.repo.scope.rootnull" ) );
            return false;
        }
        // The repository root path goes first and the tested path second.
        if( Utils.isScopesOverlapping( ccRootURI.getPath(), testLocation.getPath() ) )
        {
            return true;
        }
        return false;
    }

}
