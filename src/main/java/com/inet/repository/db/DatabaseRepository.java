/*
 * A repository whose folders live in the database reached through the given URI. The connection
 * object is built in the constructor, but it is opened only in init, which getRoot calls on every
 * request. init connects, asks DatabaseFolderFactory for the folder at a null location, inserts
 * the root row (id 1, parent 0, name "repository") when that folder does not exist, then releases
 * the connection. stopIndexer releases the connection as well.
 */
package com.inet.repository.db;

import static com.inet.repository.RepositoryServerPlugin.LOGGER;
import static com.inet.repository.RepositoryServerPlugin.REPOSITORY_MSG;

import com.inet.repository.CCFolder;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractRepository;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Database-based repository
 */
public class DatabaseRepository extends AbstractRepository
{

  private DatabaseConnection database;

  private AbstractFolder rootFolder;

  /**
   * @param rawPath name-path-encoded-uri
   */
  public DatabaseRepository( URI rawPath )
  {
    super();

    if( rawPath == null )
    {
      // A null location is rejected at once with a localized message, before any connection object
      // exists.
      throw new NullPointerException( REPOSITORY_MSG.getMsg( "error.NPE.repo.null", new Object[0] ) );
    }

    // Built but not connected; connecting happens in init.
    this.database = new DatabaseConnection( rawPath );
  }

  /**
   * Runs its body only until rootFolder is set. If connect or the insert of the root row fails,
   * rootFolder stays null, and the next call tries again.
   */
  @Override
  protected synchronized void init()
  {
    if( rootFolder == null )
    {
      try
      {
        database.connect();
      }
      catch( IllegalStateException e )
      {
        // A failed connect returns silently, so getRoot then returns null and the next call
        // retries.
        return;
      }
      DatabaseFolderFactory factory = new DatabaseFolderFactory( database, null, this );
      rootFolder = factory.getFolderByLocation( null );
      if( !rootFolder.exists() )
      {
        // create the root folder entry
        PreparedStatement statement = null;
        try
        {
          synchronized( database )
          {
            statement = database.prepareStatement( "INSERT INTO TBLFOLDER(FOLDERID,PARENTID,NAME) VALUES (?,?,?)" );
            // Id 1 under parent 0 is the same pair that DatabaseFolder's constructor assigns to a
            // root that has no row yet.
            statement.setInt( 1, 1 );
            statement.setInt( 2, 0 );
            statement.setBytes( 3, "repository".getBytes( StandardCharsets.UTF_8 ) );
            statement.executeUpdate();
          }
        }
        catch( SQLException e )
        {
          LOGGER.error( e );
          // On failure the root is reset so the next init retries, the connection is released, and
          // the error is rethrown unchecked.
          rootFolder = null;
          database.release();
          throw new IllegalArgumentException( e );
        }
        finally
        {
          try
          {
            if( statement != null )
            {
              statement.close();
            }
          }
          catch( Exception e )
          {
          }
        }
      }
      database.release();
    }
  }

  @Override
  public URI getLocation()
  {
    return database.getLocation();
  }

  @Override
  public CCFolder getRoot()
  {
    // init runs on every call, but after the first success it does nothing because rootFolder is
    // no longer null.
    init();
    return rootFolder;
  }

  @Override
  public void stopIndexer()
  {
    super.stopIndexer();
    // Stops the indexer first, then releases the database connection.
    database.release();
  }

}
