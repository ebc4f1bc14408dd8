/* Stand-in for the host server: the persistence store, a tree of entries kept in a folder on disk. */
package com.inet.persistence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The store of the server. Entries are addressed by paths like {@code "repository/a/b"}. The folder
 * that keeps them is named by the system property {@value #FOLDER_PROPERTY}; without it a new
 * temporary folder is used.
 */
public class Persistence
{
    /**
     * The system property naming the folder of the store.
     */
    public static final String FOLDER_PROPERTY = "com.inet.persistence.folder";

    private static Persistence instance;

    private final Path folder;

    private Persistence( Path folder )
    {
        this.folder = folder;
    }

    /**
     * @return the store, opened on first use
     * @throws UncheckedIOException if its folder can not be created
     */
    public static synchronized Persistence getInstance()
    {
        if( instance == null )
        {
            String place = System.getProperty( FOLDER_PROPERTY );
            try
            {
                Path folder = place != null && !place.trim().isEmpty() ? Paths.get( place.trim() ) : Files.createTempDirectory( "persistence" );
                Files.createDirectories( folder );
                instance = new Persistence( folder.toAbsolutePath() );
            }
            catch( IOException e )
            {
                throw new UncheckedIOException( e );
            }
        }
        return instance;
    }

    /**
     * @param path the path of the entry, segments separated by '/'
     * @return the entry, existing or not
     */
    public PersistenceEntry resolve( String path )
    {
        return new PersistenceEntry( folder, "" ).resolve( path );
    }
}
