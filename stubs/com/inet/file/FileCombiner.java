/* Stand-in for the host server: serves several resources combined as one file. */
package com.inet.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Combines resources into one file.
 */
public class FileCombiner
{
    private FileCombiner()
    {
    }

    /**
     * A file made of the content of several resources, in order.
     */
    public static class CombinedFile
    {
        private final String contentType;

        private final List<URL> parts;

        /**
         * @param contentType the content type of the combined file
         * @param parts the first parts
         */
        public CombinedFile( String contentType, URL[] parts )
        {
            this.contentType = contentType;
            this.parts = new ArrayList<>( Arrays.asList( parts ) );
        }

        /**
         * Adds a resource as the next part.
         * @param cls the class whose loader finds the resource
         * @param path the absolute resource path
         */
        public void add( Class<?> cls, String path )
        {
            URL url = cls.getResource( path );
            if( url == null )
            {
                throw new IllegalArgumentException( "Resource not found: " + path );
            }
            parts.add( url );
        }

        /**
         * @return the content type
         */
        public String getContentType()
        {
            return contentType;
        }

        /**
         * @return the parts' content, one after the other
         * @throws IOException if a part can't be read
         */
        public byte[] getContent() throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( URL part : parts )
            {
                try( InputStream in = part.openStream() )
                {
                    in.transferTo( out );
                }
                out.write( '\n' );
            }
            return out.toByteArray();
        }
    }
}
