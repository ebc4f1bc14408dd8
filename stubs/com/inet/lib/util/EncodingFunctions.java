/* Stand-in for the host server's library: URL encoding helpers (UTF-8). */
package com.inet.lib.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes and decodes URL paths.
 */
public class EncodingFunctions
{
    private static final String PATH_SAFE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~/!$&'()*+,;=:@";

    private EncodingFunctions()
    {
    }

    /**
     * Decodes %XX escapes of a path; a '+' stays a '+'.
     * @param path the encoded path or null
     * @return the decoded path
     */
    public static String decodeUrlPath( String path )
    {
        if( path == null || path.indexOf( '%' ) < 0 )
        {
            return path;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for( int i = 0; i < path.length(); i++ )
        {
            char c = path.charAt( i );
            if( c == '%' && i + 2 < path.length() )
            {
                out.write( Integer.parseInt( path.substring( i + 1, i + 3 ), 16 ) );
                i += 2;
            }
            else
            {
                out.writeBytes( String.valueOf( c ).getBytes( StandardCharsets.UTF_8 ) );
            }
        }
        return out.toString( StandardCharsets.UTF_8 );
    }

    /**
     * Escapes the characters of a path that may not stand in a URL path.
     * @param path the path
     * @return the encoded path
     */
    public static String encodeUrlPath( String path )
    {
        StringBuilder builder = new StringBuilder();
        for( byte b : path.getBytes( StandardCharsets.UTF_8 ) )
        {
            if( b >= 0 && PATH_SAFE.indexOf( b ) >= 0 )
            {
                builder.append( (char)b );
            }
            else
            {
                builder.append( '%' ).append( String.format( "%02X", b & 0xFF ) );
            }
        }
        return builder.toString();
    }
}
