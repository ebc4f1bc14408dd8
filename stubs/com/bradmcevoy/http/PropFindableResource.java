/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.util.Date;

/**
 * A resource whose properties PROPFIND lists.
 */
public interface PropFindableResource extends Resource
{
    /**
     * @return the time of creation, null if unknown
     */
    Date getCreateDate();
}
