/* Stand-in for the host server: the host's general error codes. */
package com.inet.error;

/**
 * General error codes of the server.
 */
public enum BaseErrorCode implements ErrorCode
{
    /** A path that may not be used. */
    IllegalPath( 41 );

    private final int number;

    private BaseErrorCode( int number )
    {
        this.number = number;
    }

    @Override
    public int getErrorCodeNumber()
    {
        return number;
    }
}
