package com.inet.report.milton;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;

/**
 * Manage the webdav repository resources and offers the resolving between the path of a webdav resource and the real stored resources/folders in the
 * repository.
 */
public class RepositoryResourceFactory implements ResourceFactory
{

    /**
     * Context path of the webdav web service.
     */
    private final String contextPath;

    private RepositoryPathResolver resolver;

    private boolean available;

    private LockManager lockManager;

    /**
     * @param contextPath - the context path of the servlet container, see {@link #contextPath}
     * @param lockManager - the repository lock manager
     */
    public RepositoryResourceFactory( String contextPath, LockManager lockManager )
    {
        this.contextPath = contextPath;
        this.lockManager = lockManager;

        // This can fail while RepositoryManager is not available yet; getResource retries
        // initialization on each call until a resolver exists.
        available = initialize();
    }

    /**
     * Initialize the path resolver for the active repository. This is necessary when the repository changes.
     * 
     * @return true if the context path and the path resolver are available.
     */
    private boolean initialize()
    {
        RepositoryManager rm = RepositoryManager.getInstance();
        if( rm != null ) // the repository manager may not be available yet
        {
            Repository repo = rm.getActiveRepository();
            resolver = new RepositoryPathResolver( repo, this );
        }
        // Both values are needed: contextPath is used to cut the URL and the resolver to look it
        // up.
        return contextPath != null && resolver != null;
    }

    /*
     * (non-Javadoc)
     * @see com.bradmcevoy.http.ResourceFactory#getResource(java.lang.String, java.lang.String)
     */
    @Override
    public Resource getResource( String host, String url )
    {
        // This is an identity comparison, so any switch of the active repository object builds a
        // new resolver before resolving.
        if( resolver == null || resolver.getRepository() != RepositoryManager.getInstance().getActiveRepository() )
        {
            available = initialize();
        }
        if( !available )
        {
            RepositoryServerPlugin.LOGGER.error( "get resource failed: context path null" );
            return null;
        }
        if( !( url + "/" ).startsWith( contextPath + "/" ) )
        {
            // A request for the bare root outside the context path gets a static root folder with
            // one child named "repository" instead of null.
            if( "/".equals( url ) )
            {
                // a wrong repository adress
                return new RepositoryFolderResource( new StaticFolder( "/", new StaticFolder( "repository", null, resolver ), resolver ), resolver );
            }
            RepositoryServerPlugin.LOGGER.error( "get resource failed: '" + url + "' outside of the repository '" + contextPath + "'" );
            return null;
        }
        try
        {
            // With contextPath "/repository" and url "/repository/a/b" the local path is "/a/b".
            String localUrl = url.substring( contextPath.length() );
            Resource result = resolver.resolve( localUrl );
            if( result == null )
            {
                if( RepositoryServerPlugin.LOGGER.isDebug() )
                {
                    RepositoryServerPlugin.LOGGER.debug( "get resource failed: '" + localUrl + "'" );
                }
            }
            return result;
        }
        catch( IllegalArgumentException ex )
        {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.bradmcevoy.http.ResourceFactory#getSupportedLevels()
     */
    @Override
    public String getSupportedLevels()
    {
        // WebDAV compliance classes 1 and 2; class 2 announces locking, which is served by the
        // LockManager.
        return "1,2";
    }

    /**
     * @return the repository resource locking service implementation
     */
    LockManager getLockManager()
    {
        return lockManager;
    }

    /**
     * @return the contextPath of the repository webdav service
     */
    public String getContextPath()
    {
        return contextPath;
    }

}
