package com.inet.report.milton;

import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;
import com.inet.repository.RepositoryServerPlugin;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A simple lock manager that keeps the locks in RAM
 */
public class LockManager
{

    /**
     * Both maps always hold the same LockEntry objects, so every add and remove must update both
     * or a lock stays reachable through one key only. The public lock methods change them only
     * inside synchronized(this).
     */
    private Map<URI, LockEntry> locksByUri = new HashMap<URI, LockEntry>();

    private Map<String, LockEntry> locksByToken = new HashMap<String, LockEntry>();

    public LockResult refresh( String tokenId, AbstractRepositoryResource resource )
    {
        synchronized( this )
        {
            log( "refresh " + resource.getUri() );
            LockEntry entry = locksByToken.get( tokenId );
            if( entry == null || findLock( resource ) != entry.token )
            {
                return LockResult.failed( LockResult.FailureReason.PRECONDITION_FAILED ); // unknown, other or expired lock
            }
            // The token object is shared with the stored entry, so this restarts the timeout of
            // the stored lock without replacing the entry.
            entry.token.setFrom( new Date() ); // reset creation date
            return LockResult.success( entry.token );
        }
    }

    /**
     * Lock the given resource with the given details
     *
     * @param timeout - the requested lock timeout
     * @param info - details of the lock being requested
     * @param resource - the resource to lock
     * @return - a token representing the lock
     */
    public LockResult lock( LockTimeout timeout, LockInfo info, AbstractRepositoryResource resource )
    {
        synchronized( this )
        {
            log( "lock " + resource.getUri() );
            // findLock also removes an expired lock, so an expired lock never blocks a new one.
            LockToken currentLock = findLock( resource );
            if( currentLock != null )
            {
                return LockResult.failed( LockResult.FailureReason.ALREADY_LOCKED );
            }

            // A random UUID gives each lock a new token id, so the token map has no practical
            // collisions.
            LockToken token = new LockToken( UUID.randomUUID().toString(), info, timeout );

            LockEntry entry = new LockEntry( resource.getUri(), token, info.owner );
            locksByUri.put( resource.getUri(), entry );
            locksByToken.put( token.tokenId, entry );

            return LockResult.success( token );
        }
    }

    /**
     * Remove the lock of the given resource
     *
     * @param tokenId the token of the lock
     * @param resource the locked resource
     */
    public void unlock( String tokenId, AbstractRepositoryResource resource )
    {
        synchronized( this )
        {
            log( "unlock " + resource.getUri() );
            LockToken token = findLock( resource );
            // Only the holder of the matching token id can release a lock; a wrong token or an
            // unlocked resource is ignored without error.
            if( token != null && token.tokenId != null && token.tokenId.equals( tokenId ) )
            {
                removeLock( token );
            }
        }
    }

    private LockToken findLock( AbstractRepositoryResource res )
    {
        LockEntry entry = locksByUri.get( res.getUri() );
        if( entry == null )
        {
            return null;
        }
        LockToken currentLock = entry.token;
        // Expired locks are only removed lazily when a lookup finds them; this class runs no
        // sweep.
        if( currentLock.isExpired() )
        {
            removeLock( currentLock );
            return null;
        }
        else
        {
            return currentLock;
        }
    }

    private void removeLock( LockToken token )
    {
        // Looking up by token id makes removal of an unknown token a no-op.
        LockEntry entry = locksByToken.get( token.tokenId );
        if( entry != null )
        {
            locksByUri.remove( entry.location );
            locksByToken.remove( entry.token.tokenId );
        }
    }

    private static class LockEntry
    {

        private final URI location;

        private final LockToken token;

        private final String owner;

        private LockEntry( URI location, LockToken token, String owner )
        {
            this.location = location;
            this.token = token;
            this.owner = owner;
        }
    }

    /**
     * Returns a copy of the lock on the given resource.
     *
     * @param res the resource
     * @return the lock or null if the resource is not locked
     */
    public synchronized LockToken getLock( AbstractRepositoryResource res )
    {
        LockEntry entry = locksByUri.get( res.getUri() );
        if( entry == null || entry.token.isExpired() )
        {
            return null;
        }
        LockToken lock = new LockToken();
        // The copy always reports an exclusive write lock of depth zero, whatever LockInfo was
        // requested; only the owner is taken from the entry.
        lock.info = new LockInfo( LockInfo.LockScope.EXCLUSIVE, LockInfo.LockType.WRITE, entry.owner, LockInfo.LockDepth.ZERO );
        lock.timeout = entry.token.timeout;
        lock.tokenId = entry.token.tokenId;
        return lock;
    }

    private void log( String message )
    {
        RepositoryServerPlugin.LOGGER.debug( message );
    }
}
