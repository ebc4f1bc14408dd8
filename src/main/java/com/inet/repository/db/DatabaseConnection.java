package com.inet.repository.db;

import static com.inet.repository.RepositoryServerPlugin.LOGGER;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The connection of a database repository. The location is the JDBC URL as its driver takes it,
 * for example <code>jdbc:h2:/data/repository;USER=sa;PASSWORD=secret</code>; user and password are
 * given as the driver's own URL properties. Callers lock on this object while they use a
 * statement. After {@link #release()} the next statement connects again.
 */
public class DatabaseConnection
{

  /**
   * The tables of the repository and how they are created where missing.
   */
  private static final String[][] TABLES = {
      { "TBLFOLDER", "CREATE TABLE TBLFOLDER (FOLDERID INTEGER NOT NULL PRIMARY KEY, PARENTID INTEGER NOT NULL, NAME VARBINARY(1000) NOT NULL)" },
      { "TBLRESOURCE", "CREATE TABLE TBLRESOURCE (FOLDERID INTEGER NOT NULL, NAME VARBINARY(1000) NOT NULL, RESOURCEDATA BLOB, "
          + "CREATIONDATE BIGINT, MODIFIEDDATE BIGINT, DATASIZE BIGINT, TAGS BLOB, PRIMARY KEY (FOLDERID, NAME))" },
      { "TBLPERMISSION", "CREATE TABLE TBLPERMISSION (FOLDERID INTEGER NOT NULL PRIMARY KEY, PERMISSIONDATA BLOB)" } };

  private final URI location;

  private Connection connection;

  /**
   * @param location the JDBC URL of the database
   */
  public DatabaseConnection( URI location )
  {
    this.location = location;
  }

  /**
   * Opens the connection and creates the tables of the repository where missing.
   *
   * @throws IllegalStateException if the database can not be reached or the tables can not be
   *           created
   */
  public synchronized void connect()
  {
    try
    {
      Connection con = getConnection();
      Set<String> existing = new HashSet<>();
      String schema = null;
      try
      {
        schema = con.getSchema();
      }
      catch( SQLException | AbstractMethodError e )
      {
        // the driver knows no current schema: look in all
      }
      try( ResultSet rs = con.getMetaData().getTables( con.getCatalog(), schema, "%", null ) )
      {
        while( rs.next() )
        {
          existing.add( rs.getString( "TABLE_NAME" ).toUpperCase( Locale.ROOT ) );
        }
      }
      for( String[] table : TABLES )
      {
        if( !existing.contains( table[0] ) )
        {
          try( Statement statement = con.createStatement() )
          {
            statement.executeUpdate( table[1] );
          }
        }
      }
    }
    catch( SQLException e )
    {
      release();
      throw new IllegalStateException( e );
    }
  }

  /**
   * Closes the connection; the next statement connects again.
   */
  public synchronized void release()
  {
    if( connection != null )
    {
      try
      {
        connection.close();
      }
      catch( SQLException e )
      {
        LOGGER.debug( e );
      }
      connection = null;
    }
  }

  /**
   * @return the open connection, connecting if it was released or lost
   * @throws SQLException if the database can not be reached
   */
  public synchronized Connection getConnection() throws SQLException
  {
    if( connection == null || connection.isClosed() )
    {
      String url = location.getScheme() + ':' + location.getSchemeSpecificPart();
      connection = DriverManager.getConnection( url );
      connection.setAutoCommit( true );
    }
    return connection;
  }

  /**
   * @param sql the statement with '?' for its values
   * @return the prepared statement
   * @throws SQLException if the database can not be reached or the statement is not valid
   */
  public synchronized PreparedStatement prepareStatement( String sql ) throws SQLException
  {
    return getConnection().prepareStatement( sql );
  }

  /**
   * @return a statement
   * @throws SQLException if the database can not be reached
   */
  public synchronized Statement createStatement() throws SQLException
  {
    return getConnection().createStatement();
  }

  /**
   * @return the location of the repository as given
   */
  public URI getLocation()
  {
    return location;
  }
}
