/* Stand-in for the host server: one entry of the persistence store, kept as a folder on disk. */
package com.inet.persistence;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * An entry of the store: it may hold a value (bytes) and child entries. It exists while it holds a
 * value or has an existing child. On disk each entry is a folder named by its URL-encoded name; the
 * value is the file {@value #VALUE_FILE} in it, a name no encoded entry name can take.
 */
public class PersistenceEntry
{
    private static final String VALUE_FILE = "%value";

    /**
     * Opens the value of an entry for {@code persistence:} URLs.
     */
    private static final URLStreamHandler HANDLER = new URLStreamHandler()
    {
        @Override
        protected URLConnection openConnection( URL url )
        {
            return new URLConnection( url )
            {
                @Override
                public void connect()
                {
                }

                @Override
                public InputStream getInputStream() throws IOException
                {
                    InputStream in = Persistence.getInstance().resolve( url.getPath() ).getInputStream();
                    if( in == null )
                    {
                        throw new FileNotFoundException( url.toString() );
                    }
                    return in;
                }
            };
        }
    };

    private final Path root;

    /** Segments joined by '/', without leading slash; empty for the root entry. */
    private final String path;

    PersistenceEntry( Path root, String path )
    {
        this.root = root;
        this.path = path;
    }

    /**
     * @param subPath a path relative to this entry, segments separated by '/'
     * @return the entry, existing or not
     * @throws IllegalArgumentException for the segments "." and ".."
     */
    public PersistenceEntry resolve( String subPath )
    {
        StringBuilder builder = new StringBuilder( path );
        for( String segment : subPath.split( "/" ) )
        {
            if( segment.isEmpty() )
            {
                continue;
            }
            if( segment.equals( "." ) || segment.equals( ".." ) )
            {
                throw new IllegalArgumentException( "Invalid entry path: " + subPath );
            }
            if( builder.length() > 0 )
            {
                builder.append( '/' );
            }
            builder.append( segment );
        }
        return new PersistenceEntry( root, builder.toString() );
    }

    /**
     * @return true if the entry holds a value or has an existing child
     */
    public boolean exists()
    {
        return Files.isRegularFile( valueFile() ) || !getChildren().isEmpty();
    }

    /**
     * @return the existing child entries, ordered by name
     */
    public List<PersistenceEntry> getChildren()
    {
        List<PersistenceEntry> children = new ArrayList<>();
        Path dir = folder();
        if( Files.isDirectory( dir ) )
        {
            try( Stream<Path> list = Files.list( dir ) )
            {
                list.filter( Files::isDirectory ).forEach( child -> {
                    String name = URLDecoder.decode( child.getFileName().toString(), StandardCharsets.UTF_8 );
                    children.add( new PersistenceEntry( root, path.isEmpty() ? name : path + '/' + name ) );
                } );
            }
            catch( IOException e )
            {
                throw new UncheckedIOException( e );
            }
        }
        children.removeIf( child -> !child.exists() );
        children.sort( Comparator.comparing( PersistenceEntry::getName ) );
        return children;
    }

    /**
     * @return the last segment of the path, empty for the root entry
     */
    public String getName()
    {
        return path.substring( path.lastIndexOf( '/' ) + 1 );
    }

    /**
     * @return the parent entry, null for the root entry
     */
    public PersistenceEntry getParent()
    {
        if( path.isEmpty() )
        {
            return null;
        }
        int index = path.lastIndexOf( '/' );
        return new PersistenceEntry( root, index < 0 ? "" : path.substring( 0, index ) );
    }

    /**
     * @return the path of the entry with a leading slash
     */
    public String getPath()
    {
        return "/" + path;
    }

    /**
     * @return a {@code persistence:} URL whose path is {@link #getPath()}; it reads the value
     */
    public URL toURL()
    {
        try
        {
            return new URL( "persistence", null, -1, getPath(), HANDLER );
        }
        catch( MalformedURLException e )
        {
            throw new IllegalStateException( e );
        }
    }

    /**
     * @return the text of {@link #toURL()}
     */
    @Override
    public String toString()
    {
        return toURL().toString();
    }

    /**
     * Deletes the value and all children.
     */
    public void deleteTree()
    {
        Path dir = folder();
        if( !Files.exists( dir ) )
        {
            return;
        }
        try( Stream<Path> walk = Files.walk( dir ) )
        {
            for( Path file : (Iterable<Path>)walk.sorted( Comparator.reverseOrder() )::iterator )
            {
                Files.delete( file );
            }
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * Deletes the value and keeps the children.
     */
    public void deleteValue()
    {
        try
        {
            Files.deleteIfExists( valueFile() );
            if( !path.isEmpty() )
            {
                Files.deleteIfExists( folder() );
            }
        }
        catch( DirectoryNotEmptyException e )
        {
            // children remain
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @return the value, null if the entry holds none
     */
    public InputStream getInputStream()
    {
        try
        {
            return Files.isRegularFile( valueFile() ) ? Files.newInputStream( valueFile() ) : null;
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @return a stream that replaces the value, null if it can not be opened
     */
    public OutputStream getOutputStream()
    {
        try
        {
            Files.createDirectories( folder() );
            return Files.newOutputStream( valueFile() );
        }
        catch( IOException e )
        {
            return null;
        }
    }

    /**
     * @return the value as UTF-8 text, null if the entry holds none
     */
    public String getString()
    {
        byte[] bytes = getBytes();
        return bytes == null ? null : new String( bytes, StandardCharsets.UTF_8 );
    }

    /**
     * @param value the new value as UTF-8 text; null deletes the value
     */
    public void setString( String value )
    {
        setBytes( value == null ? null : value.getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * @return the value, null if the entry holds none
     */
    public byte[] getBytes()
    {
        try
        {
            return Files.isRegularFile( valueFile() ) ? Files.readAllBytes( valueFile() ) : null;
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @param value the new value; null deletes the value
     */
    public void setBytes( byte[] value )
    {
        if( value == null )
        {
            deleteValue();
            return;
        }
        try
        {
            Files.createDirectories( folder() );
            Files.write( valueFile(), value );
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @return the time the value was last written in milliseconds, 0 if the entry holds none
     */
    public long lastModified()
    {
        try
        {
            return Files.isRegularFile( valueFile() ) ? Files.getLastModifiedTime( valueFile() ).toMillis() : 0;
        }
        catch( IOException e )
        {
            return 0;
        }
    }

    /**
     * @return the length of the value in bytes, 0 if the entry holds none
     */
    public long size()
    {
        try
        {
            return Files.isRegularFile( valueFile() ) ? Files.size( valueFile() ) : 0;
        }
        catch( IOException e )
        {
            return 0;
        }
    }

    private Path folder()
    {
        Path dir = root;
        if( !path.isEmpty() )
        {
            for( String segment : path.split( "/" ) )
            {
                dir = dir.resolve( URLEncoder.encode( segment, StandardCharsets.UTF_8 ) );
            }
        }
        return dir;
    }

    private Path valueFile()
    {
        return folder().resolve( VALUE_FILE );
    }
}
