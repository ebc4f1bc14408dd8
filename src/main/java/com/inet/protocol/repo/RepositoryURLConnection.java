/*
 * Serves repo: URLs by resolving the decoded URL path against the active repository's folder tree
 * and opening the named resource's data as a buffered stream. connect does all the work once and
 * then sets connected; getInputStream and getHeaderField both call it first, so the stream and the
 * content type exist after the first of them succeeds. The last path segment names the resource,
 * and the earlier segments name folders that findFolder walks from the root. Access-denied
 * failures get the requested URL attached before they are rethrown.
 */
package com.inet.protocol.repo;

import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.Utils;
import com.inet.repository.VirtualHomeInfo;
import com.inet.repository.abstracts.ReservedFolderNames;
import com.inet.repository.permission.FolderPermissions;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The repo connection
 * 
 */
public class RepositoryURLConnection extends URLConnection
{

    /**
     * Set by connect after inspecting the opened data: application/zip when IOFunctions reports a
     * zip, otherwise text/xml; it stays null until a connect succeeds.
     */
    private String contentType;

    /**
     * Wraps the resource's data stream; the same object is checked for zip content and then handed
     * to callers of getInputStream.
     */
    private InputStream bufferedStream;

    /**
     * @param url the url
     */
    protected RepositoryURLConnection( final URL url )
    {
        super( url );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect() throws IOException
    {
        // Repeated calls return at once, so getInputStream and getHeaderField can both call
        // connect without reopening the resource.
        if( connected )
        {
            return;
        }
        String path = EncodingFunctions.decodeUrlPath( url.getPath() );
        try
        {
            Repository repository = RepositoryManager.getInstance().getActiveRepository();
            if( repository == null )
            {
                throw new NoActiveRepositoryException();
            }
            String[] segments = Utils.getPathSegments( path, false );

            // An empty path has no resource name, so it is rejected before segments[length - 1]
            // could fail.
            if( segments == null || segments.length == 0 )
            {
                throw new IllegalArgumentException( "no file specified. Usage: repo:/folder/report.rpt" );
            }

            // The last segment is the resource name; all earlier segments are folder names
            // resolved by findFolder.
            String fileName = segments[segments.length - 1];
            if( segments.length > 0 && segments[0] != null )
            {
                String directoryName = segments[0]; // Root directory
                // With user directories enabled, a request whose root folder passes
                // ReservedFolderNames.isFolderNameAllowed is refused unless a user account is
                // currently logged in.
                if( VirtualHomeInfo.isUserDirectoriesEnabled()
                    && ReservedFolderNames.isFolderNameAllowed( repository.getRoot().getFolder( directoryName ),
                                                                directoryName )
                    && UserManager.getInstance().getCurrentUserAccount() == null )
                {
                    throw new AccessDeniedException( "Must be authorized for user directory." );
                }
            }

            // find resource path
            CCFolder folder = findFolder( repository, segments );

            if( folder == null )
            {
                throw new FileNotFoundException( path );
            }

            // find file
            CCResource file = folder.getResource( fileName );
            if( file == null )
            {
                throw new FileNotFoundException( path );
            }
            // When folder permissions are on, .rpt and .dataview files (matched
            // case-insensitively) need bit 0x1, reported as execute, and every other file needs
            // bit 0x4, reported as read. For example, permission 5 passes both checks, while
            // permission 4 fails for report.rpt.
            if( FolderPermissions.isPermissionsActivated() )
            {
                String filename = file.getName();
                int permission = folder.getPermission( file.getName() );
                filename = filename.toLowerCase();
                if( filename.endsWith( ".rpt" ) || filename.endsWith( ".dataview" ) )
                {
                    if( (permission & 0x1) != 0x1 )
                    {
                        throw new AccessDeniedException( "Execute permission not set." );
                    }
                }
                else
                {
                    if( (permission & 0x4) != 0x4 )
                    {
                        throw new AccessDeniedException( "Read permission not set." );
                    }
                }
            }

            // connected is set only after the stream and content type are in place, so a failure
            // anywhere above leaves connected false and the next call tries again.
            InputStream inputStream = file.getDataStream( false );
            bufferedStream = new FastBufferedInputStream( inputStream );
            if( IOFunctions.isZipFile( (FastBufferedInputStream)bufferedStream ) )
            {
                contentType = "application/zip";
            }
            else
            {
                contentType = "text/xml";
            }
            connected = true;
        }
        catch( AccessDeniedException ade )
        {
            // Only AccessDeniedException is intercepted, to record the requested URL on it; every
            // other exception propagates unchanged.
            ade.setUrl( url );
            throw ade;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream() throws IOException
    {
        // connect runs first so that bufferedStream is set; later calls return the same stream
        // object.
        connect();
        return bufferedStream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHeaderField( String name )
    {
        try
        {
            // An IOException from connect is ignored here, so a failed lookup makes content-type
            // read as null instead of throwing.
            connect();
        }
        catch( IOException e )
        {
            // ignore
        }
        if( "content-type".equalsIgnoreCase( name ) )
        {
            return contentType;
        }
        // Headers other than content-type fall through to URLConnection's default handling.
        return super.getHeaderField( name );
    }

    /**
     * Walks from the repository root through every segment except the last, skipping blank ones,
     * and returns null as soon as a folder is missing. A single-segment path returns the root
     * itself.
     */
    private CCFolder findFolder( Repository repo, String[] segments )
    {
        if( repo == null )
        {
            return null;
        }
        int length = segments.length;
        CCFolder currentFolder = repo.getRoot();
        for( int i = 0; i < length - 1; i++ )
        {
            String resourceName = segments[i];
            if( resourceName.trim().length() == 0 )
            {
                continue;
            }
            currentFolder = currentFolder.getFolder( resourceName );
            if( currentFolder == null )
            {
                return null;
            }
        }
        return currentFolder;
    }

}
