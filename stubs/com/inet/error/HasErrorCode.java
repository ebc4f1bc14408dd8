/* Stand-in for the host server: an exception that carries an error code number. */
package com.inet.error;

/**
 * An exception with an error code number.
 */
public interface HasErrorCode
{
    /**
     * @return the error code number
     */
    int getErrorCode();
}
