package com.inet.report.milton;

import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.ConflictException;
import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;
import com.bradmcevoy.http.LockingCollectionResource;
import com.bradmcevoy.http.MakeCollectionableResource;
import com.bradmcevoy.http.PutableResource;
import com.bradmcevoy.http.Resource;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the repository, or a {@link StaticFolder}, as webdav collection: listing, PUT of new files, MKCOL,
 * DELETE, MOVE, COPY, LOCK, and LOCK of a free name, which creates an empty file.
 */
public class RepositoryFolderResource extends AbstractRepositoryResource implements PutableResource, MakeCollectionableResource, LockingCollectionResource
{

    private final CCFolder folder;

    /**
     * @param folder - the folder of the repository or a static folder
     * @param resolver - the resolver of the repository
     */
    public RepositoryFolderResource( CCFolder folder, RepositoryPathResolver resolver )
    {
        super( folder, resolver );
        this.folder = folder;
    }

    /**
     * @return the folder of the repository
     */
    CCFolder getFolder()
    {
        return folder;
    }

    @Override
    boolean isReadable()
    {
        return folder.isReadable();
    }

    @Override
    boolean isWritable()
    {
        return folder.isWritable();
    }

    /**
     * A sub folder wins over a resource of the same name, as in {@link RepositoryPathResolver#resolve(String)}.
     */
    @Override
    public Resource child( String childName )
    {
        try
        {
            CCFolder child = folder.getFolder( childName );
            if( child != null && child.exists() )
            {
                return new RepositoryFolderResource( child, resolver );
            }
            CCResource res = folder.getResource( childName );
            if( res != null && res.exists() )
            {
                return new RepositoryFileResource( res, resolver );
            }
        }
        catch( AccessDeniedException | IllegalArgumentException ex )
        {
            // no access or not a valid name: there is no such child for this user
        }
        return null;
    }

    /**
     * The sub folders, then the resources.
     */
    @Override
    public List<? extends Resource> getChildren()
    {
        List<Resource> children = new ArrayList<>();
        for( CCFolder child : folder.getFolders() )
        {
            children.add( new RepositoryFolderResource( child, resolver ) );
        }
        for( CCResource res : folder.getResources() )
        {
            children.add( new RepositoryFileResource( res, resolver ) );
        }
        return children;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Resource createNew( String newName, InputStream inputStream, Long length, String contentType ) throws IOException, ConflictException
    {
        try
        {
            CCResource res = folder.createResource( newName );
            check( res != null, "create" );
            check( res.setData( inputStream ), "write" );
            return new RepositoryFileResource( res, resolver );
        }
        catch( IllegalArgumentException ex )
        {
            throw new ConflictException( ex.getMessage() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CollectionResource createCollection( String newName ) throws ConflictException
    {
        try
        {
            CCFolder created = folder.createFolder( newName );
            check( created != null, "create folder" );
            return new RepositoryFolderResource( created, resolver );
        }
        catch( IllegalArgumentException ex )
        {
            throw new ConflictException( ex.getMessage() );
        }
    }

    /**
     * Creates an empty resource and locks it (RFC 4918, 7.3).
     */
    @Override
    public LockToken createAndLock( String name, LockTimeout timeout, LockInfo lockInfo ) throws ConflictException
    {
        Resource created;
        try
        {
            created = createNew( name, new ByteArrayInputStream( new byte[0] ), 0L, null );
        }
        catch( IOException ex )
        {
            throw new ConflictException( ex.getMessage() );
        }
        LockResult result = ((RepositoryFileResource)created).lock( timeout, lockInfo );
        check( result.isSuccessful(), "lock" );
        return result.getLockToken();
    }

    /**
     * A folder is deleted with all its content.
     */
    @Override
    boolean deleteElement()
    {
        return folder.delete( true );
    }

    @Override
    void copyInto( CCFolder target, String name ) throws ConflictException
    {
        CCFolder copy = target.createFolder( name );
        check( copy != null, "create folder" );
        check( folder.copyFolderContent( copy ), "copy" );
    }
}
