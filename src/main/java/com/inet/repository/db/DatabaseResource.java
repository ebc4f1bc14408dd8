package com.inet.repository.db;

import static com.inet.repository.RepositoryServerPlugin.LOGGER;
import static com.inet.repository.RepositoryServerPlugin.REPOSITORY_MSG;

import com.inet.lib.util.IOFunctions;
import com.inet.repository.abstracts.ResourceImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ResourceImpl of the database repository: one row of TBLRESOURCE, found by the id of its folder
 * and its name. The row holds the data, the creation and modification dates, the size and the
 * tags (comma-joined UTF-8 text). A resource exists once its data has been written.
 */
public class DatabaseResource implements ResourceImpl
{

  private final DatabaseConnection database;

  private final int folderId;

  /**
   * Not final: rename changes it, and every statement uses the current name.
   */
  private String name;

  /**
   * @param database the connection of the repository
   * @param folderId the id of the folder of the resource
   * @param name the name of the resource
   */
  DatabaseResource( DatabaseConnection database, int folderId, String name )
  {
    this.database = database;
    this.folderId = folderId;
    this.name = name;
  }

  /**
   * @throws IllegalArgumentException if a resource of the new name exists in the folder
   */
  @Override
  public boolean rename( String newName )
  {
    if( rowExists( newName ) )
    {
      throw new IllegalArgumentException( REPOSITORY_MSG.getMsg( "error.IAE.rpt.rename.exist", newName ) );
    }
    if( update( "UPDATE TBLRESOURCE SET NAME = ? WHERE FOLDERID = ? AND NAME = ?", NameEncoder.encode( newName ) ) < 0 )
    {
      LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.rpt.rename.failed", name, newName ) );
      return false;
    }
    name = newName;
    return true;
  }

  @Override
  public boolean delete()
  {
    int count = update( "DELETE FROM TBLRESOURCE WHERE FOLDERID = ? AND NAME = ?" );
    if( count <= 0 )
    {
      LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.rpt.delete.notexist" ) );
      return false;
    }
    return true;
  }

  @Override
  public boolean exists()
  {
    return rowExists( name );
  }

  @Override
  public long getCreationDate()
  {
    return selectLong( "CREATIONDATE" );
  }

  @Override
  public long getLastModifiedDate()
  {
    return selectLong( "MODIFIEDDATE" );
  }

  @Override
  public void setLastModifiedDate( long lastModifiedDate )
  {
    update( "UPDATE TBLRESOURCE SET MODIFIEDDATE = ? WHERE FOLDERID = ? AND NAME = ?", Long.valueOf( lastModifiedDate ) );
  }

  /**
   * @return the data read into memory, null if there is none
   */
  @Override
  public InputStream getDataStream()
  {
    byte[] data = selectBytes( "RESOURCEDATA" );
    return data == null ? null : new ByteArrayInputStream( data );
  }

  /**
   * Writes the data, inserting the row when the resource does not exist yet. The stream is left
   * open.
   */
  @Override
  public boolean setData( InputStream in ) throws IOException
  {
    if( in == null )
    {
      LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.file.copy.writenodata" ) );
      return false;
    }
    byte[] data = IOFunctions.readBytes( in );
    Long now = Long.valueOf( System.currentTimeMillis() );
    Long size = Long.valueOf( data.length );
    synchronized( database )
    {
      int count = update( "UPDATE TBLRESOURCE SET RESOURCEDATA = ?, MODIFIEDDATE = ?, DATASIZE = ? WHERE FOLDERID = ? AND NAME = ?", data, now, size );
      if( count == 0 )
      {
        PreparedStatement statement = null;
        try
        {
          statement = database.prepareStatement( "INSERT INTO TBLRESOURCE (FOLDERID, NAME, RESOURCEDATA, CREATIONDATE, MODIFIEDDATE, DATASIZE) VALUES (?,?,?,?,?,?)" );
          statement.setInt( 1, folderId );
          statement.setBytes( 2, NameEncoder.encode( name ) );
          statement.setBytes( 3, data );
          statement.setLong( 4, now.longValue() );
          statement.setLong( 5, now.longValue() );
          statement.setLong( 6, size.longValue() );
          count = statement.executeUpdate();
        }
        catch( SQLException e )
        {
          LOGGER.error( e );
          count = -1;
        }
        finally
        {
          close( statement );
        }
      }
      return count > 0;
    }
  }

  @Override
  public long getSize()
  {
    return selectLong( "DATASIZE" );
  }

  /**
   * An empty list clears the tags; false if the resource does not exist.
   */
  @Override
  public boolean setTags( List<String> tags )
  {
    byte[] value = tags == null || tags.isEmpty() ? null : NameEncoder.encode( String.join( ",", tags ) );
    return update( "UPDATE TBLRESOURCE SET TAGS = ? WHERE FOLDERID = ? AND NAME = ?", value ) > 0;
  }

  @Override
  public List<String> getTags()
  {
    List<String> list = new ArrayList<>();
    String tags = NameEncoder.decode( selectBytes( "TAGS" ) );
    if( tags != null && tags.length() > 0 )
    {
      list.addAll( Arrays.asList( tags.split( "," ) ) );
    }
    return list;
  }

  @Override
  public String getName()
  {
    return name;
  }

  /**
   * @param resourceName a name in the folder of this resource
   * @return true if a row of that name exists
   */
  private boolean rowExists( String resourceName )
  {
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        statement = database.prepareStatement( "SELECT NAME FROM TBLRESOURCE WHERE FOLDERID = ? AND NAME = ?" );
        statement.setInt( 1, folderId );
        statement.setBytes( 2, NameEncoder.encode( resourceName ) );
        try( ResultSet rs = statement.executeQuery() )
        {
          return rs.next();
        }
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
      throw new IllegalStateException( e );
    }
    finally
    {
      close( statement );
    }
  }

  /**
   * @param column a BIGINT column of TBLRESOURCE
   * @return the value of the column in the row of this resource, 0 if there is none
   */
  private long selectLong( String column )
  {
    Object value = select( column, true );
    return value == null ? 0 : ( (Long)value ).longValue();
  }

  /**
   * @param column a binary column of TBLRESOURCE
   * @return the value of the column in the row of this resource, null if there is none
   */
  private byte[] selectBytes( String column )
  {
    return (byte[])select( column, false );
  }

  /**
   * @param column a column of TBLRESOURCE
   * @param number true for a BIGINT column, false for a binary column
   * @return the value of the column in the row of this resource, null if there is none
   */
  private Object select( String column, boolean number )
  {
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        // The column is one of the fixed names of this class, never a value.
        statement = database.prepareStatement( "SELECT " + column + " FROM TBLRESOURCE WHERE FOLDERID = ? AND NAME = ?" );
        statement.setInt( 1, folderId );
        statement.setBytes( 2, NameEncoder.encode( name ) );
        try( ResultSet rs = statement.executeQuery() )
        {
          if( !rs.next() )
          {
            return null;
          }
          return number ? rs.getObject( 1, Long.class ) : rs.getBytes( 1 );
        }
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
      return null;
    }
    finally
    {
      close( statement );
    }
  }

  /**
   * Runs an UPDATE or DELETE whose last two parameters are the folder id and the name of this
   * resource.
   *
   * @param sql the statement
   * @param values the values of the parameters before folder id and name
   * @return the number of changed rows, -1 on a database error
   */
  private int update( String sql, Object... values )
  {
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        statement = database.prepareStatement( sql );
        int index = 1;
        for( Object value : values )
        {
          statement.setObject( index++, value );
        }
        statement.setInt( index++, folderId );
        statement.setBytes( index, NameEncoder.encode( name ) );
        return statement.executeUpdate();
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
      return -1;
    }
    finally
    {
      close( statement );
    }
  }

  private static void close( PreparedStatement statement )
  {
    if( statement != null )
    {
      try
      {
        statement.close();
      }
      catch( SQLException e )
      {
        LOGGER.error( e );
      }
    }
  }
}
