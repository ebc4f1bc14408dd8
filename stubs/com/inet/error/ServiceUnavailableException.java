/* Stand-in for the host server: a service the call needs is not there. */
package com.inet.error;

/**
 * Thrown when a needed service is not available.
 */
public class ServiceUnavailableException extends RuntimeException
{
    /**
     * @param message what is missing
     */
    public ServiceUnavailableException( String message )
    {
        super( message );
    }
}
