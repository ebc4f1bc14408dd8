/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * A resource MOVE moves.
 */
public interface MoveableResource extends Resource
{
    /**
     * @param rDest the collection to move into; a member of the same name is already removed
     * @param name the new name
     * @throws ConflictException if it can not be moved
     */
    void moveTo( CollectionResource rDest, String name ) throws ConflictException;
}
