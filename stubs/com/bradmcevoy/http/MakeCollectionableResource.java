/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * A collection in which MKCOL creates collections.
 */
public interface MakeCollectionableResource extends CollectionResource
{
    /**
     * @param newName the name of the new collection
     * @return the new collection
     * @throws ConflictException if it can not be created
     */
    CollectionResource createCollection( String newName ) throws ConflictException;
}
