/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * A resource DELETE removes.
 */
public interface DeletableResource extends Resource
{
    /**
     * Removes the resource, a collection with all its members.
     * @throws ConflictException if it can not be removed
     */
    void delete() throws ConflictException;
}
