/* Stand-in for the host server's library: a buffered stream that supports mark/reset. */
package com.inet.lib.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered input stream.
 */
public class FastBufferedInputStream extends BufferedInputStream
{
    /**
     * @param in the stream to buffer
     */
    public FastBufferedInputStream( InputStream in )
    {
        super( in, 8192 );
    }
}
