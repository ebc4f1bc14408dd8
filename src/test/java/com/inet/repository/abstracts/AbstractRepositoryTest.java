/*
 * Covers moving and copying elements, the signed-in user's home folder and the search index of a
 * disk repository. Each test lets RepositoryManager create a disk repository in the "repo"
 * subfolder of a temporary directory, makes it active through LicensedTestRepository and then
 * works on the manager's active repository and its root. cleanUp stops the indexer, clears the
 * permission setting, ends the activation and clears the manager's configuration, so every test
 * starts from an unlicensed manager. The helpers write and read text content and reduce element
 * lists to their names for comparisons.
 */
package com.inet.repository.abstracts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositorySearchEngine;
import com.inet.repository.virtual.VirtualFolder;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Move and copy, the home folder and the search index of a repository, shown with the active disk repository.
 */
class AbstractRepositoryTest
{
    @TempDir
    Path dir;

    private Repository repository;

    private CCFolder root;

    @BeforeEach
    void activate()
    {
        // The repository is read back from the manager, so the tests use the same instance that
        // other code reaching the active repository sees.
        LicensedTestRepository.activate( RepositoryManager.getInstance().createRepository( dir.resolve( "repo" ).toUri() ) );
        repository = RepositoryManager.getInstance().getActiveRepository();
        root = repository.getRoot();
    }

    @AfterEach
    void cleanUp()
    {
        // Called even when the test never started the indexer, so the one test that does start it
        // cannot leave it running.
        repository.stopIndexer();
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
        LicensedTestRepository.restore();
        RepositoryManager.getInstance().clearConfig();
    }

    private static List<String> names( List<? extends CCElement> elements )
    {
        List<String> names = new ArrayList<>();
        elements.forEach( e -> names.add( e.getName() ) );
        return names;
    }

    private static CCResource write( CCFolder folder, String name, String data ) throws Exception
    {
        CCResource resource = folder.createResource( name );
        // getBytes and the String built in read both use the platform charset, so the ASCII text
        // used here comes back unchanged.
        resource.setData( new ByteArrayInputStream( data.getBytes() ) );
        return resource;
    }

    private static String read( CCResource resource ) throws Exception
    {
        return new String( resource.getDataStream( true ).readAllBytes() );
    }

    @Test
    void moveAndCopyResources() throws Exception
    {
        CCFolder a = root.createFolder( "a" );
        CCFolder b = root.createFolder( "b" );
        CCResource resource = write( a, "r.rpt", "data" );
        // The tag shows that a copy also carries the resource's tags, not only its data.
        resource.addTag( "t" );

        assertTrue( repository.copy( resource, b ) );
        assertEquals( "data", read( b.getResource( "r.rpt" ) ) );
        assertEquals( List.of( "t" ), b.getResource( "r.rpt" ).getTags() );
        // into its own folder it would replace itself
        assertFalse( repository.copy( resource, a ) );
        // Moving into the folder that already holds the resource is refused as well, and the data
        // stays in place.
        assertFalse( repository.move( resource, a ) );
        assertEquals( "data", read( a.getResource( "r.rpt" ) ) );

        // Moving to the root gives the resource the path "/r.rpt" and removes it from "a".
        assertTrue( repository.move( resource, root ) );
        assertNull( a.getResource( "r.rpt" ) );
        assertEquals( "data", read( repository.getResource( "/r.rpt" ) ) );
    }

    @Test
    void moveAndCopyFolders() throws Exception
    {
        CCFolder a = root.createFolder( "a" );
        write( a.createFolder( "sub" ), "r.rpt", "data" );
        CCFolder b = root.createFolder( "b" );

        // Copying a folder places it with its whole subtree under the target, as "/b/a/sub/r.rpt".
        assertTrue( repository.copy( a, b ) );
        assertEquals( "data", read( repository.getResource( "/b/a/sub/r.rpt" ) ) );

        // Refused: a move into its own subfolder, a move into the folder it already sits in, and a
        // copy of the root.
        assertFalse( repository.move( a, a.getFolder( "sub" ) ) );
        assertFalse( repository.move( a, root ) );
        assertFalse( repository.copy( root, b ) );

        CCFolder c = root.createFolder( "c" );
        assertTrue( repository.move( a, c ) );
        assertNull( repository.getFolder( "/a/" ) );
        assertEquals( "data", read( repository.getResource( "/c/a/sub/r.rpt" ) ) );

        CCFolder d = root.createFolder( "d" );
        // copyFolderContent copies the children of "c", not "c" itself, so "a" lands directly in
        // "d"; copying into one of its own children or into itself is refused.
        assertTrue( c.copyFolderContent( d ) );
        assertEquals( "data", read( repository.getResource( "/d/a/sub/r.rpt" ) ) );
        assertFalse( c.copyFolderContent( c.getFolder( "a" ) ) );
        assertFalse( c.copyFolderContent( c ) );
    }

    @Test
    void homeFolderOfTheCurrentUser() throws Exception
    {
        // With no user signed in there is no home folder, and asking for it throws
        // IllegalStateException.
        assertFalse( repository.hasHomeFolder() );
        assertThrows( IllegalStateException.class, repository::getHomeFolder );

        UserAccount user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, null );
        String id = user.getID().toString();
        // Switching permissions on and opening a scope for the new account makes it the current
        // user, so its home folder appears.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        try (UserAccountScope scope = UserAccountScope.create( user.getID() ))
        {
            assertTrue( repository.hasHomeFolder() );
            CCFolder home = repository.getHomeFolder();
            // The home is a virtual folder at "/~/", and for this user it is the only folder the
            // root shows.
            assertTrue( home instanceof VirtualFolder );
            assertEquals( "/~/", home.getRelativePath() );
            assertEquals( List.of( home ), root.getFolders() );
            write( home, "mine.rpt", "data" );
            // Its content lands on disk under "users", in a folder named by an underscore and the
            // first three characters of the id, then a folder named by the full id.
            assertTrue( Files.isRegularFile( dir.resolve( "repo/users/_" + id.substring( 0, 3 ) + "/" + id + "/mine.rpt" ) ) );
            assertEquals( "data", read( repository.getResource( "/~/mine.rpt" ) ) );
            assertEquals( List.of( "mine.rpt" ), names( root.getFolder( "~" ).getResources() ) );
            home.createFolder( "sub" );
            assertEquals( List.of( "sub" ), names( repository.getFolder( "/~/" ).getFolders() ) );

            // the rights of the home are not the rights of its real folder, nor of the root
            assertThrows( AccessDeniedException.class, () -> repository.getResource( "/users/_" + id.substring( 0, 3 ) + "/" + id + "/mine.rpt" ) );
            // The user may not create folders in the root, and the home can be neither deleted nor
            // renamed; both calls return false.
            assertThrows( AccessDeniedException.class, () -> root.createFolder( "x" ) );
            assertFalse( home.delete( true ) );
            assertFalse( home.rename( "x" ) );
        }
        // Once the scope closes there is no current user, so the "~" folder is gone from the root.
        assertNull( root.getFolder( "~" ) );
    }

    @Test
    void indexerFollowsTheChanges() throws Exception
    {
        // Starting the indexer makes this repository's engine the global instance; the loop waits
        // until the first reindex ends, so the searches below do not race it.
        repository.startIndexer();
        RepositorySearchEngine engine = repository.getSearchEngine();
        assertSame( engine, RepositorySearchEngine.getInstance() );
        while( engine.getIndexer().isReindexRunning() )
        {
            Thread.sleep( 10 );
        }

        CCResource resource = write( root, "a.rpt", "data" );
        // Each search must follow the change just made: a PATH query finds a.rpt by "/a", and
        // after the rename only "/b" finds it.
        assertEquals( List.of( "a.rpt" ), names( repository.search( "(PATH:/a)" ) ) );
        resource.rename( "b.rpt" );
        assertTrue( repository.search( "(PATH:/a)" ).isEmpty() );
        assertEquals( List.of( "b.rpt" ), names( repository.search( "(PATH:/b)" ) ) );
        CCFolder folder = root.createFolder( "f" );
        assertTrue( repository.move( resource, folder ) );
        // Moving a resource or renaming its folder updates the indexed path, so only the new path
        // finds b.rpt.
        assertEquals( List.of( "b.rpt" ), names( repository.search( "(PATH:/f/b)" ) ) );
        folder.rename( "g" );
        assertTrue( repository.search( "(PATH:/f/)" ).isEmpty() );
        assertEquals( List.of( "b.rpt" ), names( repository.search( "(PATH:/g/b)" ) ) );
        repository.getFolder( "/g/" ).delete( true );
        // After the folder is deleted, a search of the whole repository finds nothing.
        assertTrue( repository.search( "(PATH:/)" ).isEmpty() );

        repository.stopIndexer();
        // Stopping the indexer also clears the global search engine instance.
        assertNull( RepositorySearchEngine.getInstance() );
    }
}
