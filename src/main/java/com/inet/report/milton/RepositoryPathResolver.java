package com.inet.report.milton;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.Utils;

/**
 * Resolver between the path of a webdav resource and the real stored resources/folders in the repository.
 */
public class RepositoryPathResolver
{

    private Repository repository;

    private ResourceFactory resourceFactory;

    /**
     * @param repository - the repository in which the paths are resolved
     * @param resourceFactory - the resource factory needed for the resources resolved.
     */
    RepositoryPathResolver( Repository repository, ResourceFactory resourceFactory )
    {
        this.repository = repository;
        this.resourceFactory = resourceFactory;
    }

    /**
     * Get the according resource for the path.
     * 
     * @param path
     * @return the resolved resource. The resource can be null if no resource exist for the path.
     */
    Resource resolve( String path )
    {
        // The leading slash is dropped so the first split segment is not empty. Empty segments are
        // skipped below anyway, so "a//b" resolves like "a/b".
        if( path.startsWith( "/" ) )
        {
            path = path.substring( 1 );
        }
        CCFolder f = repository.getRoot();

        // "" splits to [""] and "/" (after stripping) splits to an empty array, so both fall
        // through the loop and resolve to the root folder.
        String[] pathSegments = path.split( "/" );

        for( int i = 0; i < pathSegments.length; i++ )
        {
            String pathSegment = pathSegments[i];

            if( pathSegment.length() == 0 )
            {
                continue;
            }

            // The last segment is tried as a folder first, so a folder wins over a resource with
            // the same name.
            if( i == pathSegments.length - 1 )
            {
                // last element must be a folder or a resource
                // check for folder
                CCFolder folder = null;
                try 
                {
                    folder = f.getFolder( pathSegment );
                }
                catch (AccessDeniedException accessDeniedException) // folder exist, but user has no access to folder
                {
                    folder = null;
                }
                
                if( folder != null && folder.exists() )
                {
                    return new RepositoryFolderResource( folder, this );
                }
                else
                {
                    // check for resource:
                    CCResource res = null;
                    try 
                    {
                        res = f.getResource( pathSegment );
                    }
                    catch (AccessDeniedException accessDeniedException) // resource exist, but user has no access to resource
                    {
                        res = null;
                    }                
                    if( res != null && res.exists() )
                    {
                        return new RepositoryFileResource( res, this );
                    }
                    else
                    {
                        // path is not a folder and not a reosurce
                        return null;
                    }
                }
            }
            else
            {
                // intermediate path
                f = f.getFolder( pathSegment );
                if( f == null )
                {
                    return null;
                }
            }
        }
        // Reached only when the path has no non-empty segment, because a non-empty last segment
        // always returns inside the loop; f is the root here.
        if( f != null )
        {
            // the path include only folders.
            return new RepositoryFolderResource( f, this );
        }
        return null;
    }

    Repository getRepository()
    {
        return repository;
    }

    CCFolder getFolder( String folderPath )
    {
        String folderName = null;
        if( RepositoryServerPlugin.LOGGER.isDebug() )
        {
            RepositoryServerPlugin.LOGGER.debug( "RepositoryConnector.getFolder folderPath: " + folderPath );
        }
        // Segments are trimmed only for the emptiness check; the untrimmed segment is passed to
        // getFolder.
        String[] segments = Utils.getPathSegments( folderPath, true );

        CCFolder currentFolder = getRepository().getRoot();
        try
        {
            for( int i = 0; i < segments.length; i++ )
            {
                folderName = segments[i].trim();

                if( folderName.length() == 0 )
                {
                    // if name is empty => continue
                    continue;
                }
                // Once a segment is missing, the remaining segments are skipped and the result
                // stays null.
                if( currentFolder == null )
                {
                    continue;
                }
                currentFolder = currentFolder.getFolder( segments[i] );
            }
        }
        catch( IllegalArgumentException ex )
        {
            if( folderName == null )
            {
                if( RepositoryServerPlugin.LOGGER.isDebug() )
                {
                    RepositoryServerPlugin.LOGGER.debug( "subfolder can not be created: name is null" );
                }
            }
            else
            {
                if( RepositoryServerPlugin.LOGGER.isDebug() )
                {
                    RepositoryServerPlugin.LOGGER.debug( "subfolder with the name " + folderName + " can not be created" );
                }
            }
            // An illegal folder name (IllegalArgumentException, including IllegalNameException)
            // yields null, the same as a missing folder.
            currentFolder = null;
        }
        return currentFolder;
    }

    ResourceFactory getResourceFactory()
    {
        return resourceFactory;
    }
}
