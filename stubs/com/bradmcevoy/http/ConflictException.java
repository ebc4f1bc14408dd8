/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * A request the state of the resources does not allow; answered with 409 Conflict.
 */
@SuppressWarnings( "serial" )
public class ConflictException extends Exception
{
    /**
     * @param message what went wrong
     */
    public ConflictException( String message )
    {
        super( message );
    }
}
