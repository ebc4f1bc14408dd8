package com.inet.repository.db;

import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.FolderEvent;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractResource;
import com.inet.repository.abstracts.RepositoryAccess;
import com.inet.repository.permission.DbFolderPermissions;
import com.inet.repository.permission.FolderPermissions;

import java.net.URI;

/**
 * Factory for the folders, resources and permissions of a {@link DatabaseRepository}.
 */
public class DatabaseFolderFactory implements RepositoryAccess
{

  private final DatabaseConnection database;

  /**
   * Not final: getFolderByLocation builds the factory of a new folder first and sets the folder
   * once it exists, since the folder needs its factory in its constructor.
   */
  private AbstractFolder folder;

  private final CCResourceChangeListener listener;

  private FolderPermissions permissions;

  /**
   * @param database the connection of the repository
   * @param folder the context folder, or null for the factory of the repository root
   * @param listener called when folders and resources change
   */
  public DatabaseFolderFactory( DatabaseConnection database, AbstractFolder folder, CCResourceChangeListener listener )
  {
    this.database = database;
    this.folder = folder;
    this.listener = listener;
  }

  @Override
  public CCResource getResource( String name )
  {
    // Without a context folder AbstractResource refuses the resource.
    return new AbstractResource( folder, listener, new DatabaseResource( database, folder == null ? 0 : getFolderId(), name ) );
  }

  /**
   * A null location gives the repository root; other locations give a child of the context folder.
   */
  @Override
  public AbstractFolder getFolderByLocation( URI location )
  {
    DatabaseFolderFactory factory = new DatabaseFolderFactory( database, null, listener );
    int parentId = folder == null ? 0 : getFolderId();
    AbstractFolder af = new AbstractFolder( folder, listener, new DatabaseFolder( database, factory, location, parentId ) );
    factory.folder = af;
    return af;
  }

  @Override
  public FolderPermissions getPermissions()
  {
    // Created once per factory; null as long as no folder is set.
    if( permissions == null && folder != null )
    {
      permissions = DbFolderPermissions.create( folder );
    }
    return permissions;
  }

  @Override
  public void setAccessLevel( int accessLevel )
  {
    if( listener != null )
    {
      listener.stateChanged( new FolderEvent( folder, accessLevel ) );
    }
  }

  /**
   * @return the database id of the context folder
   */
  private int getFolderId()
  {
    return ( (DatabaseFolder)folder.getCCFolderImpl() ).getFolderId();
  }
}
