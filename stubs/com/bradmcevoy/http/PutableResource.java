/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A collection that takes new members by PUT.
 */
public interface PutableResource extends CollectionResource
{
    /**
     * @param newName the name of the new member
     * @param inputStream its content
     * @param length the length of the content, null if unknown
     * @param contentType the content type sent, may be null
     * @return the new member
     * @throws IOException if storing fails
     * @throws ConflictException if the member can not be created
     */
    Resource createNew( String newName, InputStream inputStream, Long length, String contentType ) throws IOException, ConflictException;
}
