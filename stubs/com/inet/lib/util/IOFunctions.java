/* Stand-in for the host server's library: stream helpers. */
package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.inet.lib.io.FastBufferedInputStream;

/**
 * Helpers for streams.
 */
public class IOFunctions
{
    private IOFunctions()
    {
    }

    /**
     * Reads a stream to its end and closes it.
     * @param in the stream
     * @return its bytes
     * @throws IOException if reading fails
     */
    public static byte[] readBytes( InputStream in ) throws IOException
    {
        try( InputStream stream = in )
        {
            return stream.readAllBytes();
        }
    }

    /**
     * Copies a stream to another and closes the input.
     * @param in the source
     * @param out the target, left open
     * @return the number of bytes copied
     * @throws IOException if reading or writing fails
     */
    public static long copyData( InputStream in, OutputStream out ) throws IOException
    {
        try( InputStream stream = in )
        {
            return stream.transferTo( out );
        }
    }

    /**
     * Tells whether the stream starts with a zip header, without consuming it.
     * @param in the stream
     * @return true for zip data
     * @throws IOException if reading fails
     */
    public static boolean isZipFile( FastBufferedInputStream in ) throws IOException
    {
        in.mark( 4 );
        byte[] head = in.readNBytes( 4 );
        in.reset();
        return head.length == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    }
}
