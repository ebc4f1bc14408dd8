/* Stand-in for the host server's library: an input stream over a byte array. */
package com.inet.lib.io;

import java.io.ByteArrayInputStream;

/**
 * An input stream reading a byte array.
 */
public class FastByteArrayInputStream extends ByteArrayInputStream
{
    /**
     * @param data the bytes to read
     */
    public FastByteArrayInputStream( byte[] data )
    {
        super( data );
    }
}
