/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * A resource COPY copies.
 */
public interface CopyableResource extends Resource
{
    /**
     * @param toCollection the collection to copy into; a member of the same name is already removed
     * @param name the name of the copy
     * @throws ConflictException if it can not be copied
     */
    void copyTo( CollectionResource toCollection, String name ) throws ConflictException;
}
