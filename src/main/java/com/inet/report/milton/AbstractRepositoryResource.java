package com.inet.report.milton;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.ConflictException;
import com.bradmcevoy.http.CopyableResource;
import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;
import com.bradmcevoy.http.LockableResource;
import com.bradmcevoy.http.MoveableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Request.Method;
import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;

import java.net.URI;
import java.util.Date;

/**
 * Common base of the webdav resources of the repository: name, permissions and locks of a folder or a resource.
 * The objects are created for every request, so everything that must outlive a request is keyed by {@link #getUri()}.
 */
public abstract class AbstractRepositoryResource implements PropFindableResource, LockableResource, DeletableResource, MoveableResource, CopyableResource
{

    private final CCElement element;

    /**
     * The resolver of the repository the element belongs to.
     */
    protected final RepositoryPathResolver resolver;

    /**
     * @param element - the folder or resource of the repository
     * @param resolver - the resolver of the repository
     */
    AbstractRepositoryResource( CCElement element, RepositoryPathResolver resolver )
    {
        this.element = element;
        this.resolver = resolver;
    }

    /**
     * The location of the element, which is equal for the objects of every request that reach the same element.
     * 
     * @return the key of the element's lock
     */
    URI getUri()
    {
        return element.getLocation();
    }

    /**
     * @return true if the current user may read the element
     */
    abstract boolean isReadable();

    /**
     * @return true if the current user may change the element
     */
    abstract boolean isWritable();

    /**
     * @return true if the element was deleted
     */
    abstract boolean deleteElement();

    /**
     * Creates a copy of the element in a folder.
     * 
     * @param target - the folder
     * @param name - the name of the copy
     * @throws ConflictException if the copy failed
     */
    abstract void copyInto( CCFolder target, String name ) throws ConflictException;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUniqueId()
    {
        URI uri = getUri();
        return uri == null ? null : uri.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return element.getName();
    }

    /**
     * The servlet has signed in the user already, so the credentials only carry the login ID.
     */
    @Override
    public Object authenticate( String user, String password )
    {
        return user;
    }

    /**
     * Reading methods need the read permission, changing methods the write permission.
     */
    @Override
    public boolean authorise( Request request, Method method, Auth auth )
    {
        return method.isWrite() ? isWritable() : isReadable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRealm()
    {
        return "repository";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getModifiedDate()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getCreateDate()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String checkRedirect( Request request )
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LockResult lock( LockTimeout timeout, LockInfo lockInfo )
    {
        return getLockManager().lock( timeout, lockInfo, this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LockResult refreshLock( String token )
    {
        return getLockManager().refresh( token, this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unlock( String tokenId )
    {
        getLockManager().unlock( tokenId, this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LockToken getCurrentLock()
    {
        return getLockManager().getLock( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete() throws ConflictException
    {
        check( deleteElement(), "delete" );
        releaseLock();
    }

    /**
     * Within the same parent the element is renamed, into another folder it is copied (a folder with its content)
     * and the original deleted.
     */
    @Override
    public void moveTo( CollectionResource rDest, String name ) throws ConflictException
    {
        CCFolder target = toFolder( rDest ).getFolder();
        try
        {
            CCFolder parent = element.getParent();
            if( parent != null && target.getRelativePath().equals( parent.getRelativePath() ) )
            {
                check( element.rename( name ), "rename" );
            }
            else
            {
                copyInto( target, name );
                check( deleteElement(), "delete" );
            }
        }
        catch( IllegalArgumentException ex )
        {
            throw new ConflictException( ex.getMessage() );
        }
        releaseLock();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyTo( CollectionResource toCollection, String name ) throws ConflictException
    {
        try
        {
            copyInto( toFolder( toCollection ).getFolder(), name );
        }
        catch( IllegalArgumentException ex )
        {
            throw new ConflictException( ex.getMessage() );
        }
    }

    /**
     * Removes the lock of an element that was deleted or moved away, so that a new element at the same place starts
     * unlocked.
     */
    void releaseLock()
    {
        LockToken lock = getCurrentLock();
        if( lock != null )
        {
            unlock( lock.tokenId );
        }
    }

    /**
     * @param destination - the collection a move or copy goes to
     * @return the repository folder of the collection
     * @throws ConflictException if the collection is not a folder of this repository
     */
    static RepositoryFolderResource toFolder( Object destination ) throws ConflictException
    {
        if( !(destination instanceof RepositoryFolderResource) )
        {
            throw new ConflictException( "destination is not a folder of the repository" );
        }
        return (RepositoryFolderResource)destination;
    }

    /**
     * @param done - the result of a repository operation
     * @param what - the operation, for the message
     * @throws ConflictException if the operation failed
     */
    static void check( boolean done, String what ) throws ConflictException
    {
        if( !done )
        {
            throw new ConflictException( what + " failed" );
        }
    }

    private LockManager getLockManager()
    {
        return ((RepositoryResourceFactory)resolver.getResourceFactory()).getLockManager();
    }
}
