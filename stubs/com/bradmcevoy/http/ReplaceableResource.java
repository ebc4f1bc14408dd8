/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A resource whose content PUT replaces.
 */
public interface ReplaceableResource extends Resource
{
    /**
     * @param in the new content
     * @param length the length of the content, null if unknown
     * @throws IOException if storing fails
     * @throws ConflictException if the content can not be replaced
     */
    void replaceContent( InputStream in, Long length ) throws IOException, ConflictException;
}
