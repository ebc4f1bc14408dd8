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
    private final boolean expected;

    /**
     * @param message the message for the client
     * @param expected true if the error is a normal outcome of a wrong request and needs no stack trace in the log
     */
    public ClientMessageException( String message, boolean expected )
    {
        super( message );
        this.expected = expected;
    }

    /**
     * @return true if the error needs no stack trace in the log
     */
    public boolean isExpected()
    {
        return expected;
    }
}
