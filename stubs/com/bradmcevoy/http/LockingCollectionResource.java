/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * A collection in which LOCK on a free name creates a locked, empty member (RFC 4918, 9.10.4).
 */
public interface LockingCollectionResource extends CollectionResource, LockableResource
{
    /**
     * @param name the name of the new member
     * @param timeout the timeout asked for
     * @param lockInfo the lock asked for
     * @return the token of the lock on the new member
     * @throws ConflictException if the member can not be created
     */
    LockToken createAndLock( String name, LockTimeout timeout, LockInfo lockInfo ) throws ConflictException;
}
