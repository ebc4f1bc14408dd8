/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * A resource LOCK and UNLOCK work on.
 */
public interface LockableResource extends Resource
{
    /**
     * @param timeout the timeout asked for
     * @param lockInfo the lock asked for
     * @return the token, or the reason of the failure
     */
    LockResult lock( LockTimeout timeout, LockInfo lockInfo );

    /**
     * @param token the token of the lock to renew
     * @return the renewed token, or the reason of the failure
     */
    LockResult refreshLock( String token );

    /**
     * @param tokenId the token of the lock to remove
     */
    void unlock( String tokenId );

    /**
     * @return the lock on the resource, null if none
     */
    LockToken getCurrentLock();
}
