/* Stand-in for the host server: thrown when the current user lacks a right. */
package com.inet.permissions;

import java.net.URL;

import com.inet.error.ErrorCode;

/**
 * The current user may not do what was asked.
 */
public class AccessDeniedException extends RuntimeException
{
    private URL url;

    /**
     * @param message the reason
     */
    public AccessDeniedException( String message )
    {
        super( message );
    }

    /**
     * @param permission the system permission the user lacks
     */
    public AccessDeniedException( Permission permission )
    {
        super( "Access denied. Missing permission: " + permission );
    }

    /**
     * @param code the error code of the reason
     * @param url the location that was refused
     */
    public AccessDeniedException( ErrorCode code, URL url )
    {
        super( code.getMsg( url ) );
        this.url = url;
    }

    /**
     * @param url the location that was refused
     */
    public void setUrl( URL url )
    {
        this.url = url;
    }

    @Override
    public String getMessage()
    {
        return url == null ? super.getMessage() : super.getMessage() + " (" + url + ")";
    }
}
