/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.util.List;

/**
 * A resource that holds other resources.
 */
public interface CollectionResource extends Resource
{
    /**
     * @param childName the name
     * @return the member of that name, null if none
     */
    Resource child( String childName );

    /**
     * @return the members
     */
    List<? extends Resource> getChildren();
}
