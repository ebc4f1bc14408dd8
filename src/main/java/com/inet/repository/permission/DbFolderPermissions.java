/*
 * Loads and stores one folder's permission set as a row in TBLPERMISSION, keyed by the folder id
 * and held as bytes that NameEncoder turns into text. Reading treats any text not starting with
 * "{" as legacy XML, converts it to JSON, parses it and keeps the result in cachedPermissions,
 * with empty text or an empty set becoming null. Saving picks DELETE when there is no JSON text,
 * UPDATE when existsInDb finds a row, and INSERT otherwise. Every query runs while holding the
 * lock on the folder's database object. The constructor loads once, and SQL or parse errors are
 * logged, not thrown.
 */
package com.inet.repository.permission;

import com.inet.permissions.url.PermissionJsonUtils;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.permissions.url.legacy.OldPermissionXMLUtils;
import com.inet.repository.CCFolder;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.db.DatabaseFolder;
import com.inet.repository.db.NameEncoder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Permission access for DB repository.
 */
@SuppressWarnings("deprecation")
public class DbFolderPermissions extends FolderPermissions
{

    /**
     * Database-backed implementation of the folder; it supplies the database connection and the
     * folder id used as the row key.
     */
    private final DatabaseFolder dbFolder;

    /**
     * Result of the last load or save; null stands for both "no row" and "empty permission set".
     */
    private PermissionUrlObject cachedPermissions;

    private DbFolderPermissions(CCFolder folder)
    {
        this.setFolder( folder );
        // Assumes the folder is an AbstractFolder whose implementation is a DatabaseFolder; any
        // other folder fails here with a ClassCastException.
        this.dbFolder = (DatabaseFolder)((AbstractFolder)folder).getCCFolderImpl();
        // Eager load so cachedPermissions is filled on creation; the return value is not needed
        // here.
        getPermissionUrlObject();
    }

    /**
     * Creates a new instance of FolderPermissions for database repository.
     * 
     * @param folder the folder which permissions should be handled.
     * @return the instance
     */
    public static FolderPermissions create( CCFolder folder )
    {
        return new DbFolderPermissions( folder );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PermissionUrlObject getPermissionUrlObject()
    {
        // Virtual folders are not looked up in the table; the inherited home permission is used
        // instead.
        if (virtualFolder)
        {
            cachedPermissions = getVirtualHomePermission();
        }
        else
        {
            PreparedStatement pstmt = null;

            String code = null;
            try
            {
                // Locking on the database object puts this read in sequence with savePermissions
                // and existsInDb, which lock the same object before using its connection.
                synchronized (dbFolder.getDatabase())
                {
                    pstmt = dbFolder.getDatabase().getConnection().prepareStatement( "SELECT PERMISSIONDATA FROM TBLPERMISSION WHERE FOLDERID = ?" );
                    pstmt.setInt( 1, dbFolder.getFolderId() );
                    ResultSet resultSet = pstmt.executeQuery();
                    // With several rows for the id, the last non-null value wins; with no row,
                    // code stays null and cachedPermissions is left as it was, which is null on
                    // the first load.
                    while (resultSet.next())
                    {
                        byte[] bytes = resultSet.getBytes( "PERMISSIONDATA" );
                        if (bytes != null)
                        {
                            code = NameEncoder.decode( bytes );
                        }
                    }
                    resultSet.close();
                }
            }
            catch (SQLException e)
            {
                RepositoryServerPlugin.LOGGER.error( e );
            }
            finally
            {
                if (pstmt != null)
                {
                    try
                    {
                        pstmt.close();
                    }
                    catch (SQLException e)
                    {
                        RepositoryServerPlugin.LOGGER.error( e );
                    }
                }
            }

            // An empty stored value is handled like a missing row.
            if (code != null && code.length() == 0)
            {
                code = null;
            }

            try
            {
                if (code != null)
                {
                    // Format detection is only by the first character: a value starting with "{"
                    // is read as JSON, anything else goes through XML read, conversion and JSON
                    // write.
                    if (!code.startsWith( "{" ))
                    {
                        // convert the legacy XML format to JSON
                        try
                        {
                            code = PermissionJsonUtils.writePermission( PermissionJsonUtils.convertOldPermission( OldPermissionXMLUtils.read( code ) ) );
                        }
                        catch (Exception e1)
                        {
                            // When conversion fails, code still holds the original text and is
                            // handed to the JSON reader below unchanged.
                            RepositoryServerPlugin.LOGGER.error( e1 );
                        }
                    }

                    cachedPermissions = PermissionJsonUtils.read( code );
                    // An empty set is stored as null, so callers see the same result as when there
                    // is no row.
                    if (cachedPermissions.isEmpty())
                    {
                        cachedPermissions = null;
                    }
                }
            }
            catch (Exception e)
            {
                // A parse failure leaves cachedPermissions at its previous value.
                RepositoryServerPlugin.LOGGER.error( e );
            }
        }
        return cachedPermissions;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("resource")
    @Override
    public boolean savePermissions( PermissionUrlObject permissions )
    {
        PreparedStatement pstmt = null;
        try
        {
            synchronized (dbFolder.getDatabase())
            {
                // A null permissions object leaves code null, which selects the DELETE branch.
                String code = null;
                if (permissions != null)
                {
                    code = PermissionJsonUtils.writePermission( permissions );
                }

                // For example, saving null, or a set whose JSON text is "", removes the row; any
                // non-empty text is written as encoded bytes.
                if (code == null || code.length() == 0)
                {
                    pstmt = dbFolder.getDatabase().getConnection()
                        .prepareStatement( "DELETE FROM TBLPERMISSION WHERE FOLDERID=?" );
                    pstmt.setInt( 1, dbFolder.getFolderId() );
                }
                else if (existsInDb())
                {
                    pstmt = dbFolder.getDatabase().getConnection()
                        .prepareStatement( "UPDATE TBLPERMISSION SET PERMISSIONDATA=? WHERE FOLDERID=?" );
                    pstmt.setBytes( 1, NameEncoder.encode( code ) );
                    pstmt.setInt( 2, dbFolder.getFolderId() );
                }
                else
                {
                    pstmt = dbFolder.getDatabase().getConnection()
                        .prepareStatement( "INSERT INTO TBLPERMISSION (FOLDERID, PERMISSIONDATA ) VALUES (?,?)" );
                    pstmt.setInt( 1, dbFolder.getFolderId() );
                    pstmt.setBytes( 2, NameEncoder.encode( code ) );
                }
                // The cache is updated only after the statement ran without an SQLException.
                pstmt.executeUpdate();
                cachedPermissions = permissions;
                // The finally block still closes the statement after this return.
                return true;
            }
        }
        catch (SQLException e)
        {
            RepositoryServerPlugin.LOGGER.error( e );
        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (SQLException e)
                {
                    RepositoryServerPlugin.LOGGER.error( e );
                }
            }
        }
        // Reached only after an SQLException; the cache keeps its previous value.
        return false;
    }

    /**
     * True when TBLPERMISSION has at least one row for this folder id; a missing database or an id
     * of 0 or less returns false without a query.
     */
    private boolean existsInDb()
    {
        if (dbFolder.getDatabase() == null || dbFolder.getFolderId() <= 0)
        {
            return false;
        }

        PreparedStatement pstmt = null;

        int id = -1;
        try
        {
            synchronized (dbFolder.getDatabase())
            {
                pstmt = dbFolder.getDatabase()
                    .prepareStatement( "SELECT FOLDERID FROM TBLPERMISSION WHERE FOLDERID = ?" );
                pstmt.setInt( 1, dbFolder.getFolderId() );
                ResultSet resultSet = pstmt.executeQuery();

                while (resultSet.next())
                {
                    id = resultSet.getInt( "FOLDERID" );
                }
                resultSet.close();
            }
        }
        catch (SQLException e)
        {
            RepositoryServerPlugin.LOGGER.error( e );
        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (SQLException e)
                {
                    RepositoryServerPlugin.LOGGER.error( e );
                }
            }
        }
        // id stays -1 both when no row matched and when the query failed, so both give false.
        return id == -1 ? false : true;
    }

}
