/*
 * Exercises the database-backed repository on H2 databases that each test creates as files under a
 * JUnit temporary directory. Each test builds its own location through h2, so no two tests share a
 * database. The repository manager singleton keeps its configuration between calls and is cleared
 * after each test. The tests cover creating a repository, restoring it from the saved path list,
 * folder and resource operations, the search index after a refused rename, saved rights, and table
 * creation over a partly present schema. Some checks are shared through RepositoryChecks.
 */
package com.inet.repository.db;

import static com.inet.repository.RepositoryChecks.names;
import static com.inet.repository.RepositoryChecks.read;
import static com.inet.repository.RepositoryChecks.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryChecks;
import com.inet.repository.RepositoryManager;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.net.URI;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database repository on H2 locations.
 */
public class DatabaseRepositoryTest
{
    /**
     * JUnit supplies a fresh directory for each test, so every H2 database file starts out absent.
     */
    @TempDir
    Path dir;

    @AfterEach
    void clear()
    {
        // The manager is a singleton, so clearing its config keeps repositories registered in one
        // test out of the next.
        RepositoryManager.getInstance().clearConfig();
    }

    private URI h2( String name )
    {
        // Builds an H2 JDBC URL from a file in the temp directory. Backslashes become forward
        // slashes so a Windows path still forms a valid URI: a directory C:\t with the name "x"
        // gives jdbc:h2:C:/t/x.
        return URI.create( "jdbc:h2:" + dir.resolve( name ).toString().replace( '\\', '/' ) );
    }

    @Test
    void createAddAndRestore() throws Exception
    {
        RepositoryManager manager = RepositoryManager.getInstance();
        URI location = h2( "created" );
        Repository created = manager.createRepository( location );
        assertTrue( created.getRoot().exists() );
        assertTrue( created.getRoot().createFolder( "a" ).createResource( "r.rpt" ).setData( text( "report" ) ) );
        // A reachable database is added and handed back, while the unreachable driver below yields
        // null.
        assertTrue( manager.addRepository( h2( "added" ) ).getRoot().exists() );
        // a database that can not be reached is not added
        assertNull( manager.addRepository( URI.create( "jdbc:nosuchdriver:x" ) ) );

        // Writes the known locations into the configuration so the path list can be read back
        // after the manager forgets them.
        manager.updateRepositoryConfig();
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        String saved = config.get( ConfigKey.CCREPOSITORY_PATHLIST.getKey() );
        // Clearing drops every registered location, and putting the saved path list back is what
        // lets getRepository find the location again.
        manager.clearConfig();
        assertFalse( manager.existsRepository( location ) );
        config.put( ConfigKey.CCREPOSITORY_PATHLIST.getKey(), saved );

        Repository restored = manager.getRepository( location );
        // A different object shows the repository was rebuilt from configuration, and the report
        // read below shows its data lived in the database.
        assertNotSame( created, restored );
        assertEquals( "report", read( restored.getRoot().getFolder( "a" ).getResource( "r.rpt" ) ) );
        assertTrue( manager.existsRepository( h2( "added" ) ) );
    }

    @Test
    void foldersAndResources() throws Exception
    {
        // Built directly rather than through the manager, so no configuration is involved.
        CCFolder root = new DatabaseRepository( h2( "crud" ) ).getRoot();
        root.createFolder( "b" );
        root.createFolder( "a" );
        // Folders come back sorted by name, not in the order they were created.
        assertEquals( List.of( "a", "b" ), names( root.getFolders() ) );
        CCFolder folder = root.getFolder( "a" );
        assertTrue( folder.rename( "c" ) );
        assertEquals( List.of( "b", "c" ), names( root.getFolders() ) );
        // The renamed folder object follows its new name and equals a fresh lookup under "c".
        assertEquals( root.getFolder( "c" ), folder );

        CCResource resource = folder.createResource( "r.rpt" );
        // Creating a resource only reserves the name; the resource exists once data has been set.
        assertFalse( resource.exists() );
        // Taken before the write so the creation date can be bounded from below.
        long before = System.currentTimeMillis();
        assertTrue( resource.setData( text( "hello" ) ) );
        assertEquals( "hello", read( folder.getResource( "r.rpt" ) ) );
        // The size is the byte count of "hello", which is five.
        assertEquals( 5, resource.getSize() );
        assertTrue( resource.getCreationDate() >= before );
        resource.setLastModifiedDate( 1000 );
        assertEquals( 1000, folder.getResource( "r.rpt" ).getLastModifiedDate() );

        assertTrue( resource.rename( "s.rpt" ) );
        // " Sales " is stored trimmed and lower-cased as "sales", and the tag is found under the
        // renamed name.
        assertTrue( resource.addTag( " Sales " ) );
        assertEquals( List.of( "sales" ), folder.getResource( "s.rpt" ).getTags() );
        assertTrue( folder.createResource( "t.rpt" ).setData( text( "t" ) ) );
        // Renaming onto the name of an existing resource throws instead of overwriting that
        // resource.
        assertThrows( IllegalArgumentException.class, () -> folder.getResource( "t.rpt" ).rename( "s.rpt" ) );

        assertTrue( folder.createResource( ".~temp" ).setData( text( "x" ) ) );
        // A name starting with ".~" is left out of the normal listing and shows up only as a temp
        // resource.
        assertEquals( List.of( "s.rpt", "t.rpt" ), names( folder.getResources() ) );
        assertEquals( List.of( ".~temp" ), names( folder.listTempResources() ) );

        assertTrue( folder.getResource( "t.rpt" ).delete() );
        assertEquals( List.of( "s.rpt" ), names( folder.getResources() ) );
        // The true flag deletes the folder together with its remaining contents.
        assertTrue( folder.delete( true ) );
        assertEquals( List.of( "b" ), names( root.getFolders() ) );
        // a new folder takes the freed id and starts empty
        CCFolder next = root.createFolder( "d" );
        assertTrue( next.getResources().isEmpty() );
        assertTrue( next.listTempResources().isEmpty() );
    }

    @Test
    void aFolderRenameToATakenNameKeepsItsReportsInTheIndex() throws Exception
    {
        DatabaseRepository repository = new DatabaseRepository( h2( "index" ) );
        // Makes this repository the active one for the test; restore in finally undoes this.
        LicensedTestRepository.activate( repository );
        // A privileged scope lets the indexer and the folder operations run without a signed-in
        // user's rights.
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            repository.getRoot().createFolder( "b" );
            repository.getRoot().createFolder( "a" ).createResource( "r.rpt" ).setData( text( "x" ) );
            repository.startIndexer();
            // The single indexed report is r.rpt.
            assertEquals( 1, repository.getSearchEngine().getIndexer().getIndexCount() );
            assertThrows( IllegalArgumentException.class, () -> repository.getFolder( "/a/" ).rename( "b" ) );
            // The count must stay at one after the refused rename, so the report under /a/ has not
            // been dropped from the index.
            assertEquals( 1, repository.getSearchEngine().getIndexer().getIndexCount() );
        }
        finally
        {
            // This runs even when an assertion fails, so neither the indexer nor the activation
            // outlives this test.
            repository.stopIndexer();
            LicensedTestRepository.restore();
        }
    }

    @Test
    void moveAndCopy() throws Exception
    {
        RepositoryChecks.moveAndCopy( new DatabaseRepository( h2( "move" ) ) );
    }

    @Test
    void rightsAreSavedAndApplied() throws Exception
    {
        URI location = h2( "rights" );
        // Grants a user read rights on one folder and returns that user for the later check.
        GUID user = RepositoryChecks.readRightOnOpenFolder( new DatabaseRepository( location ).getRoot() );
        // Reads the permission table over plain JDBC to show the right was stored as exactly one
        // row.
        try( Connection con = DriverManager.getConnection( location.toString() );
                        ResultSet rs = con.createStatement().executeQuery( "SELECT COUNT(*) FROM TBLPERMISSION" ) )
        {
            rs.next();
            assertEquals( 1, rs.getInt( 1 ) );
        }
        // a new repository object reads the rights from the table
        RepositoryChecks.onlyOpenFolderReadable( user, () -> new DatabaseRepository( location ).getRoot() );
    }

    @Test
    void tablesAreCreatedWhereMissing() throws Exception
    {
        URI location = h2( "tables" );
        try( Connection con = DriverManager.getConnection( location.toString() ) )
        {
            // Only the folder table is created up front, so the repository must add the other
            // tables, such as TBLRESOURCE, without failing on the one that already exists.
            con.createStatement().executeUpdate( "CREATE TABLE TBLFOLDER (FOLDERID INTEGER, PARENTID INTEGER, NAME VARBINARY(200))" );
        }
        CCFolder root = new DatabaseRepository( location ).getRoot();
        root.createFolder( "a" ).createResource( "r.rpt" ).setData( text( "x" ) );
        try( Connection con = DriverManager.getConnection( location.toString() );
                        ResultSet rs = con.createStatement().executeQuery( "SELECT COUNT(*) FROM TBLRESOURCE" ) )
        {
            rs.next();
            // One row for the single report written.
            assertEquals( 1, rs.getInt( 1 ) );
        }
    }
}
