/*
 * Stand-in for the host server's client message exception (written from the plug-in's callers).
 */
package com.inet.http;

/**
 * An error whose message is meant for the client: the host answers the request with this message
 * instead of a generic server error.
 */
public class ClientMessageException extends RuntimeException
{
    /**
     * @param message the message for the client
     * @param expected true if the error is a normal outcome of a wrong request (this stand-in logs nothing either way)
     */
    public ClientMessageException( String message, boolean expected )
    {
        super( message );
    }
}
