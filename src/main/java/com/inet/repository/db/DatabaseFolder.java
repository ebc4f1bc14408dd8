/*
 * A repository folder stored as rows in the TBLFOLDER table, keyed by its parent's id and its
 * byte-encoded name, with its resources in TBLRESOURCE and its permissions in TBLPERMISSION. The
 * constructor resolves the folder's id from those rows, or takes a new one when no row exists.
 * Child folders and resources are not built here: their URI locations are composed from this
 * folder's location and handed to the RepositoryAccess factory. Every query runs inside
 * synchronized(database), so folders that share one DatabaseConnection take turns using it. Names
 * are written through NameEncoder.encode and read back as UTF-8 bytes.
 */
package com.inet.repository.db;

import static com.inet.repository.RepositoryServerPlugin.LOGGER;
import static com.inet.repository.RepositoryServerPlugin.REPOSITORY_MSG;

import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Utils;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.CCFolderImpl;
import com.inet.repository.abstracts.RepositoryAccess;
import com.inet.repository.permission.FolderPermissions;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * CCFolderImpl realization of database repository.
 */
public class DatabaseFolder implements CCFolderImpl
{

  /**
   * Shared connection; each query here locks on this object for its whole prepare-execute-read
   * sequence.
   */
  private DatabaseConnection database;

  /**
   * Fetched from the factory on the first getFolderPermissions call, then cached.
   */
  private FolderPermissions permissions;

  /**
   * Identifier for this folder
   */
  private final int folderId;

  /**
   * Last path segment; together with parentId it is the lookup key for this folder's row, and
   * renameImpl replaces it.
   */
  private String name;

  /**
   * Base for every child location; getFolderImpl, getFoldersImpl and createFolderImpl append a
   * segment to its path.
   */
  private URI location;

  /**
   * 0 marks the root: the constructor gives such a folder id 1 when no row matches.
   */
  private final int parentId;

  private final RepositoryAccess factory;

  /**
   * Constructor for a folder.
   *
   * @param database database-connection
   * @param factory factory for folders and resources
   * @param rawPath raw path (uri)
   * @param parentId database-id to parent
   */
  public DatabaseFolder( DatabaseConnection database, RepositoryAccess factory, URI rawPath, int parentId )
  {
    // These fields must be set before findFolderId runs, because the lookup reads parentId and
    // name.
    this.database = database;
    this.factory = factory;
    this.parentId = parentId;

    // A null path means the repository root, named "repository"; if its URI cannot be built, the
    // error is logged and location stays null.
    if( rawPath != null )
      name = Utils.getNameFromURI( rawPath );
    else
    {
      name = "repository";
      try
      {
        rawPath = new URI( toRawPath( "" ) );
      }
      catch( URISyntaxException e )
      {
        LOGGER.error( e );
      }
    }
    location = rawPath;

    // No row yet: a root takes id 1, the same id DatabaseRepository.init inserts, and any other
    // folder takes max+1. The id is held only in memory, because nothing is inserted here.
    int id = findFolderId();
    if( id == -1 )
    {
      id = parentId == 0 ? 1 : nextFolderId();
    }
    folderId = id;
  }

  /**
   * @return folder id in backend
   */
  protected int findFolderId()
  {
    // -1 is the not-found marker the constructor tests for.
    int id = -1;
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        // Matches by parent and encoded name; if several rows match, the first one returned wins.
        statement = database.prepareStatement( "SELECT FOLDERID FROM TBLFOLDER WHERE PARENTID = ? AND NAME = ?" );
        statement.setInt( 1, parentId );
        statement.setBytes( 2, NameEncoder.encode( name ) );
        ResultSet rs = statement.executeQuery();
        if( rs.next() )
        {
          id = rs.getInt( "FOLDERID" );
        }
        rs.close();
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
      // An SQL failure becomes unchecked, so a constructor calling this method fails instead of
      // getting an id.
      throw new IllegalStateException( e );
    }
    finally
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
    return id;
  }

  /**
   * @return next folder id
   * @throws IllegalStateException if no next id could be determined
   */
  private int nextFolderId()
  {
    // -2 stays only if the query yields no row at all; the increment then gives -1 and the method
    // throws.
    int id = -2;
    Statement statement = null;
    try
    {
      synchronized( database )
      {
        statement = database.createStatement();
        // On an empty table MAX gives NULL, which getInt reads as 0, so the result is 1; with a
        // maximum of 7 the result is 8.
        ResultSet rs = statement.executeQuery( "SELECT MAX(FOLDERID) as MAXID FROM TBLFOLDER" );
        while( rs.next() )
        {
          id = rs.getInt( "MAXID" );
        }
        rs.close();
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
      throw new IllegalStateException( e );
    }
    finally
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

    if( ++id == -1 )
    {
      throw new IllegalStateException( "Could not determine the next folder id" );
    }
    return id;
  }

  @Override
  public AbstractFolder createFolderImpl( String folderName )
  {
    // An existing child is logged and answered with null, so no duplicate row is inserted.
    CCElement ccElement = getFolderImpl( folderName );
    if( ccElement != null && ccElement.exists() )
    {
      LOGGER.error(
          folderName + " : " + REPOSITORY_MSG.getMsg( "error.cclog.folder.exist", new Object[0] ) );
      return null;
    }
    URI path = getLocation();
    // The child path is the parent path passed through checkDirectoryPath with folderName and a
    // slash appended, the same location getFolderImpl gives.
    String rawPath = Utils.checkDirectoryPath( path.getPath() ) + folderName + "/";

    try
    {
      // The four-argument URI constructor quotes characters that are illegal in a path and keeps
      // the parent's scheme, host and fragment.
      path = new URI( path.getScheme(), path.getHost(), rawPath, path.getFragment() );
    }
    catch( URISyntaxException e1 )
    {
      throw new IllegalStateException( "Not a valid uri path: " + rawPath );
    }
    // The new id is read from MAX(FOLDERID) in a separate locked call before the insert.
    int newFolderId = nextFolderId();
    if( newFolderId == -1 )
    {
      throw new IllegalStateException( "Could not determine next folderid." );
    }
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        statement = database.prepareStatement( "INSERT INTO TBLFOLDER(FOLDERID,PARENTID,NAME) VALUES (?,?,?)" );
        statement.setInt( 1, newFolderId );
        // The new row's parent is this folder's id, so getFolderImpl and getFoldersImpl on this
        // folder find it.
        statement.setInt( 2, this.folderId );
        statement.setBytes( 3, NameEncoder.encode( folderName ) );
        statement.executeUpdate();
      }
      // Returns the factory's folder for the new location; an SQL failure returns null without
      // logging.
      return factory.getFolderByLocation( path );
    }
    catch( SQLException e )
    {
      return null;
    }
    finally
    {
      // Close errors are dropped silently here.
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

  @Override
  public CCResource createResourceImpl( String fileName )
  {
    // Only delegates to the factory; no TBLRESOURCE row is written here.
    return factory.getResource( fileName );
  }

  @Override
  public boolean deleteImpl()
  {
    return deleteFolder( this );
  }

  /**
   * Deletes the folder together with its sub-folders and resources.
   *
   * @param folder folder to delete
   * @return true if everything was deleted
   */
  private boolean deleteFolder( DatabaseFolder folder )
  {
    // Starts true and turns false once any part fails; the call comes before && modified, so every
    // child is still tried after a failure.
    boolean modified = true;
    // Sub-folders delete themselves recursively through delete(true) before this folder's own rows
    // go.
    for( CCFolder child : folder.getFoldersImpl() )
    {
      modified = child.delete( true ) && modified;
    }
    for( CCResource resource : folder.getResourcesImpl() )
    {
      modified = resource.delete() && modified;
    }
    int id = folder.folderId;
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        // The folder row goes first, then the rows that refer to the same id: the resources the
        // list above leaves out (".~" and ".version") and the permissions.
        statement = database.prepareStatement( "DELETE FROM TBLFOLDER WHERE FOLDERID = ?" );
        statement.setInt( 1, id );
        statement.execute();
        // Each statement is closed before the variable is reused; the finally block covers the one
        // open when an error occurs.
        statement.close();
        statement = database.prepareStatement( "DELETE FROM TBLRESOURCE WHERE FOLDERID = ?" );
        statement.setInt( 1, id );
        statement.execute();
        statement.close();
        statement = database.prepareStatement( "DELETE FROM TBLPERMISSION WHERE FOLDERID = ?" );
        statement.setInt( 1, id );
        statement.execute();
        statement.close();
      }
    }
    catch( SQLException e )
    {
      // Once one delete fails, the remaining deletes are skipped and the method reports false.
      modified = false;
      LOGGER.error( e );
    }
    finally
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
    return modified;
  }

  @Override
  public boolean existsImpl()
  {
    // Checks by parent and name, not by folderId, so a folder whose id was only reserved in the
    // constructor reports false.
    boolean value = false;
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        statement = database.prepareStatement( "SELECT FOLDERID FROM TBLFOLDER WHERE PARENTID = ? AND NAME = ?" );
        statement.setInt( 1, parentId );
        statement.setBytes( 2, NameEncoder.encode( name ) );
        ResultSet rs = statement.executeQuery();
        value = rs.next();
        rs.close();
      }
      return value;
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
      // Unlike the listing methods, an SQL failure here throws instead of returning a default.
      throw new IllegalStateException( e );
    }
    finally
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

  @Override
  public AbstractFolder getFolderImpl( String name )
  {
    // Stays null when no child row has this name or when the query fails; failures are only
    // logged.
    AbstractFolder value = null;
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        statement = database.prepareStatement( "SELECT FOLDERID FROM TBLFOLDER WHERE PARENTID = ? AND NAME = ?" );
        statement.setInt( 1, folderId );
        statement.setBytes( 2, NameEncoder.encode( name ) );
        ResultSet rs = statement.executeQuery();
        while( rs.next() )
        {
          int childId = rs.getInt( "FOLDERID" );
          if( childId != -1 )
          {
            try
            {
              // The child's URI is this path passed through checkDirectoryPath, plus the name and
              // '/', percent-quoted by toRawPath; the factory then returns the folder for it.
              String raw = Utils.checkDirectoryPath( getLocation().getPath() ) + name + "/";
              value = factory.getFolderByLocation( new URI( toRawPath( raw ) ) );
            }
            catch( URISyntaxException e )
            {
              LOGGER.error( e );
            }
          }
        }
        rs.close();
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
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
      catch( SQLException e )
      {
      }
    }
    return value;
  }

  @Override
  public FolderPermissions getFolderPermissions()
  {
    // Lazy cache without locking; the factory's answer is stored on the first call.
    if( permissions == null )
    {
      permissions = factory.getPermissions();
    }
    return permissions;
  }

  @Override
  public List<CCFolder> getFoldersImpl()
  {
    // Never null: an SQL error is logged and the list gathered so far is returned.
    List<CCFolder> foldersRaw = new ArrayList<>();
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        // ORDER BY NAME sorts the stored bytes, so the order is the database's byte order, not
        // Java string order.
        statement = database.prepareStatement( "SELECT FOLDERID, NAME FROM TBLFOLDER WHERE PARENTID = ? ORDER BY NAME" );
        statement.setInt( 1, folderId );
        ResultSet rs = statement.executeQuery();
        while( rs.next() )
        {
          String name;
          try
          {
            // The fallback decodes with the platform default charset; the JDK always supports
            // UTF-8, so the fallback path is not normally reached.
            name = new String( rs.getBytes( "NAME" ), "UTF-8" );
          }
          catch( UnsupportedEncodingException e )
          {
            name = new String( rs.getBytes( "NAME" ) );
          }
          try
          {
            // Builds the same location as getFolderImpl; a child whose URI cannot be built is
            // logged and left out.
            String raw = Utils.checkDirectoryPath( getLocation().getPath() ) + name + "/";
            foldersRaw.add( factory.getFolderByLocation( new URI( toRawPath( raw ) ) ) );
          }
          catch( URISyntaxException e )
          {
            LOGGER.error( e );
          }
        }
        rs.close();
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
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
      catch( SQLException e )
      {
      }
    }
    return foldersRaw;
  }

  /**
   * @return folder id
   */
  public int getFolderId()
  {
    return folderId;
  }

  @Override
  public boolean renameImpl( String newName )
  {
    // The factory's access level is raised to 2 for the rename and set back to 0 on both return
    // paths below and before the name check throws.
    factory.setAccessLevel( 2 );
    boolean modified = false;
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        // hasChildNamed searches under parentId, so the check is against this folder's siblings;
        // the lock is reentrant, so its nested synchronized block does not block.
        if( hasChildNamed( newName ) )
        {
          factory.setAccessLevel( 0 );
          throw new IllegalArgumentException( REPOSITORY_MSG.getMsg( "error.cclog.folder.rename.exist", new Object[] { newName } ) );
        }
        statement = database.getConnection().prepareStatement( "UPDATE TBLFOLDER SET NAME=? WHERE FOLDERID=?" );
        statement.setBytes( 1, NameEncoder.encode( newName ) );
        statement.setInt( 2, folderId );
        // True only when a row changed; zero updated rows or an SQL error leads to the failure
        // branch below.
        modified = statement.executeUpdate() > 0;
      }
    }
    catch( SQLException e )
    {
      LOGGER.error( e );
    }
    finally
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
    if( modified )
    {
      // Swaps the last path segment and keeps the trailing slash; "/repository/a/old/" becomes
      // "/repository/a/new/".
      String path = location.getPath();
      if( path.endsWith( "/" ) )
      {
        path = path.substring( 0, path.length() - 1 );
      }
      // A path without any '/' gives lastIndexOf -1, so the whole path is replaced by newName plus
      // "/".
      path = path.substring( 0, path.lastIndexOf( '/' ) + 1 ) + newName + "/";
      try
      {
        this.location = new URI( location.getScheme(), location.getHost(), path, location.getFragment() );
      }
      catch( URISyntaxException e )
      {
        LOGGER.error( e );
      }
      // The name is read back from the new location, keeping name and location consistent.
      name = Utils.getNameFromURI( location );
      factory.setAccessLevel( 0 );
      return true;
    }
    else
    {
      factory.setAccessLevel( 0 );
      // The message carries the old name, because name is only replaced on success.
      LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.rpt.rename.failed", new Object[] { name, newName } ) );
      return false;
    }
  }

  @Override
  public List<CCResource> getResourcesImpl()
  {
    // Returns null, not an empty list, when this folder's row is missing.
    if( !existsImpl() )
    {
      LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.folder.notexsist", new Object[] { name } ) );
      return null;
    }
    else
    {
      // The TreeSet sorts by CCResource.COMPARATOR and drops entries that compare equal.
      Set<CCResource> orderedFile = new TreeSet<>( CCResource.COMPARATOR );
      PreparedStatement statement = null;
      try
      {
        synchronized( database )
        {
          statement = database.prepareStatement( "SELECT NAME FROM TBLRESOURCE WHERE FOLDERID = ?" );
          statement.setInt( 1, folderId );
          ResultSet rs = statement.executeQuery();
          while( rs.next() )
          {
            String resourceName;
            try
            {
              resourceName = new String( rs.getBytes( "NAME" ), "UTF-8" );
            }
            catch( UnsupportedEncodingException e )
            {
              resourceName = new String( rs.getBytes( "NAME" ) );
            }

            // Names starting with ".~" (listed by listTempResourcesImpl) or ".version" are hidden
            // from this list.
            if( !resourceName.startsWith( ".~" ) && !resourceName.startsWith( ".version" ) )
            {
              orderedFile.add( factory.getResource( resourceName ) );
            }
          }
          rs.close();
        }
      }
      catch( SQLException e )
      {
        LOGGER.error( e );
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
        catch( SQLException e )
        {
        }
      }
      return new ArrayList<CCResource>( orderedFile );
    }
  }

  /**
   * @param name of the folder
   * @return true if the parent folder already contains a folder with that name
   */
  private boolean hasChildNamed( String name )
  {
    // Keeps the id of the last matching row; -1 means no sibling has the name.
    int id = -1;
    PreparedStatement statement = null;
    try
    {
      synchronized( database )
      {
        statement = database.prepareStatement( "SELECT FOLDERID FROM TBLFOLDER WHERE PARENTID = ? AND NAME = ?" );
        statement.setInt( 1, parentId );
        statement.setBytes( 2, NameEncoder.encode( name ) );
        ResultSet rs = statement.executeQuery();
        while( rs.next() )
        {
          id = rs.getInt( "FOLDERID" );
        }
        rs.close();
      }
    }
    catch( SQLException e )
    {
      // An SQL error is logged and reported as "no such name", so renameImpl goes ahead with the
      // update.
      LOGGER.error( e );
    }
    finally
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
    return id != -1;
  }

  @Override
  public List<CCResource> listTempResourcesImpl()
  {
    if( !existsImpl() )
    {
      LOGGER.error( REPOSITORY_MSG.getMsg( "error.cclog.folder.notexsist", new Object[] { name } ) );
      return null;
    }
    else
    {
      // Holds only ".~" names, in the order the database returns them, without sorting.
      List<CCResource> orderedFile = new ArrayList<>();
      PreparedStatement statement = null;
      try
      {
        synchronized( database )
        {
          statement = database.prepareStatement( "SELECT NAME FROM TBLRESOURCE WHERE FOLDERID = ?" );
          statement.setInt( 1, folderId );
          ResultSet rs = statement.executeQuery();
          while( rs.next() )
          {
            String resourceName;
            try
            {
              resourceName = new String( rs.getBytes( "NAME" ), "UTF-8" );
            }
            catch( UnsupportedEncodingException e )
            {
              resourceName = new String( rs.getBytes( "NAME" ) );
            }

            if( !resourceName.startsWith( ".~" ) )
            {
              continue;
            }
            try
            {
              // A resource the factory refuses with AccessDeniedException is silently left out.
              orderedFile.add( factory.getResource( resourceName ) );
            }
            catch( AccessDeniedException e )
            {
            }
          }
          rs.close();
        }
      }
      catch( SQLException e )
      {
        LOGGER.error( e );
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
        catch( SQLException e )
        {
        }
      }
      return orderedFile;
    }
  }

  @Override
  public boolean isReadableImpl()
  {
    // No check is made here; this method and isWritableImpl always answer true.
    return true;
  }

  @Override
  public boolean isWritableImpl()
  {
    return true;
  }

  @Override
  public int getPermissionImpl( String resourceName, int levelPermission )
  {
    // The requested level is returned unchanged, whatever the resource name.
    return levelPermission;
  }

  @Override
  public URI getLocation()
  {
    return location;
  }

  /**
   * @return database connector
   */
  public DatabaseConnection getDatabase()
  {
    return database;
  }

  @Override
  public String getName()
  {
    return name;
  }

  /**
   * Converts the path to a raw path.
   *
   * @param path path to convert
   * @return path to use for uri
   */
  public static String toRawPath( String path )
  {
    // The four-argument URI constructor percent-quotes illegal characters: "/a b/" becomes
    // "/a%20b/". A relative path such as "a" cannot be combined with a host, so the constructor
    // throws and the input comes back unchanged; null also comes back as null.
    if( path != null )
    {
      try
      {
        URI uri = new URI( "http", "localhost", path, null );
        return uri.getRawPath();
      }
      catch( URISyntaxException e )
      { // ignore
      }
    }
    return path;
  }
}
