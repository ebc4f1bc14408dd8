/*
 * Runs the jobs of the shared RepositoryManager against disk repositories in a temporary folder:
 * creating, adding, removing, deleting and copying them, writing and reading back the path list
 * entry of the configuration, telling change listeners, and keeping activation shut without a
 * licence. Because the manager is the shared instance, every test must leave it as it found it,
 * which cleanUp does by putting back the real manager and emptying the configuration. Where a test
 * needs an active repository, setActive sets the private field directly rather than going through
 * setActiveRepository.
 */
package com.inet.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.repository.localfile.DiskRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of {@link RepositoryManager} with disk repositories, and the licence gate.
 */
class RepositoryManagerTest
{
    @TempDir
    Path dir;

    /**
     * Taken once when the test object is built, so it keeps pointing at the real manager even
     * after LicensedTestRepository.activate has made a spy the instance.
     */
    private final RepositoryManager manager = RepositoryManager.getInstance();

    @AfterEach
    void cleanUp()
    {
        // The real manager has to be the instance again before clearConfig, so that the empty path
        // list drops the repositories of this test from the manager that the next test uses.
        LicensedTestRepository.restore();
        manager.clearConfig();
    }

    private static String config()
    {
        // The entry holds one "location;active" pair per repository, joined by '|', as
        // configIsWrittenRestoredAndCleared shows.
        return ConfigurationManager.getInstance().getCurrent().get( ConfigKey.CCREPOSITORY_PATHLIST.getKey() );
    }

    private static void config( String value )
    {
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.CCREPOSITORY_PATHLIST.getKey(), value );
    }

    /** Stands for an activation, which the closed licence refuses. */
    private void setActive( Repository repository ) throws Exception
    {
        // Depends on the private field name "activeRepository"; if that field is renamed, this
        // throws NoSuchFieldException and every test that uses it fails.
        Field field = RepositoryManager.class.getDeclaredField( "activeRepository" );
        field.setAccessible( true );
        field.set( manager, repository );
    }

    private static void write( Repository repository, String folder, String name ) throws Exception
    {
        // The folder is made with createFolder, so each folder name should be used only once per
        // repository.
        CCFolder target = repository.getRoot().createFolder( folder );
        target.createResource( name ).setData( new ByteArrayInputStream( name.getBytes() ) );
    }

    @Test
    void createRepositoryAndItsRefusals()
    {
        URI a = dir.resolve( "a" ).toUri();
        Repository repository = manager.createRepository( a );
        // createRepository makes the folder on disk and registers the repository, which is why the
        // same object comes back from getRepository and is the only entry of getRepositories.
        assertTrue( repository instanceof DiskRepository );
        assertTrue( repository.getRoot().exists() );
        assertSame( repository, manager.getRepository( a ) );
        assertTrue( manager.existsRepository( a ) );
        assertFalse( manager.existsRepository( dir.resolve( "b" ).toUri() ) );
        assertEquals( List.of( repository ), manager.getRepositories() );

        // Refused in turn: the same location in upper case, a folder inside a registered
        // repository, a folder that contains one, a name with '|', the separator of the path list
        // entry, and a URI that is not a file.
        assertThrows( IllegalArgumentException.class, () -> manager.createRepository( URI.create( a.toString().toUpperCase() ) ) );
        assertThrows( IllegalArgumentException.class, () -> manager.createRepository( dir.resolve( "a/sub" ).toUri() ) );
        assertThrows( IllegalArgumentException.class, () -> manager.createRepository( dir.toUri() ) );
        assertThrows( IllegalArgumentException.class, () -> manager.createRepository( new File( dir.toFile(), "x|y" ).toURI() ) );
        assertThrows( IllegalArgumentException.class, () -> manager.createRepository( URI.create( "http://127.0.0.1/repo" ) ) );
        // None of the refused calls registered anything.
        assertEquals( 1, manager.getRepositories().size() );
    }

    @Test
    void addAndRemoveRepository() throws Exception
    {
        URI existing = Files.createDirectory( dir.resolve( "existing" ) ).toUri();
        // addRepository only takes a folder that already exists: a missing one gives null, and
        // adding the same location twice gives back the first object.
        Repository repository = manager.addRepository( existing );
        assertNotNull( repository );
        assertSame( repository, manager.addRepository( existing ) );
        assertNull( manager.addRepository( dir.resolve( "missing" ).toUri() ) );
        assertEquals( List.of( repository ), manager.getRepositories() );

        // Removing only unregisters: the second call returns false and the folder stays on disk.
        assertTrue( manager.removeRepository( existing ) );
        assertFalse( manager.removeRepository( existing ) );
        assertTrue( manager.getRepositories().isEmpty() );
        assertTrue( Files.isDirectory( dir.resolve( "existing" ) ) );
    }

    @Test
    void deleteRepository() throws Exception
    {
        Repository repository = manager.createRepository( dir.resolve( "repo" ).toUri() );
        write( repository, "reports", "a.rpt" );

        setActive( repository );
        // The active repository cannot be deleted; setting the field back to null lets the rest of
        // the test go on.
        assertThrows( IllegalStateException.class, () -> manager.deleteRepository( repository, false ) );
        setActive( null );

        // With true as the second argument the call returns false and leaves the files on disk;
        // only false deletes the folder and unregisters it.
        assertFalse( manager.deleteRepository( repository, true ) );
        assertTrue( Files.exists( dir.resolve( "repo/reports/a.rpt" ) ) );

        assertTrue( manager.deleteRepository( repository, false ) );
        assertFalse( Files.exists( dir.resolve( "repo" ) ) );
        assertFalse( manager.existsRepository( repository.getLocation() ) );
        // A null repository throws IllegalStateException as well.
        assertThrows( IllegalStateException.class, () -> manager.deleteRepository( null, false ) );
    }

    @Test
    void copyRepository() throws Exception
    {
        Repository source = manager.createRepository( dir.resolve( "source" ).toUri() );
        write( source, "reports", "a.rpt" );

        // The copy holds the content of the source and is registered beside it, hence two
        // repositories; copying onto the location of the source is refused.
        Repository target = manager.copyRepository( source, dir.resolve( "target" ).toUri() );
        CCResource copy = target.getResource( "/reports/a.rpt" );
        assertEquals( "a.rpt", new String( copy.getDataStream( true ).readAllBytes() ) );
        assertEquals( 2, manager.getRepositories().size() );
        assertThrows( IllegalArgumentException.class, () -> manager.copyRepository( source, source.getLocation() ) );
    }

    @Test
    void configIsWrittenRestoredAndCleared()
    {
        URI a = dir.resolve( "a" ).toUri();
        URI b = dir.resolve( "b" ).toUri();
        manager.createRepository( a );
        manager.createRepository( b );
        manager.updateRepositoryConfig();
        String saved = config();
        // Entries follow the order of creation, and each says false because neither repository is
        // active.
        assertEquals( a + ";false|" + b + ";false", saved );

        manager.removeRepository( a );
        manager.removeRepository( b );
        // Writing the entry back is enough to register both locations again, with no call to the
        // manager in between.
        config( saved );
        assertTrue( manager.existsRepository( a ) );
        assertTrue( manager.existsRepository( b ) );

        // Empties the entry to "" and unregisters every repository.
        manager.clearConfig();
        assertEquals( "", config() );
        assertTrue( manager.getRepositories().isEmpty() );
    }

    @Test
    void changeListenersHearTheActiveRepositoryGo() throws Exception
    {
        Repository repository = manager.createRepository( dir.resolve( "repo" ).toUri() );
        RepositoryChangeListener listener = mock( RepositoryChangeListener.class );
        manager.addRepositoryChangeListener( listener );
        try
        {
            setActive( repository );
            manager.setActiveRepository( null );
            // Clearing the active repository tells the listener once, with the removed event and
            // no repository.
            verify( listener ).repositoryChanged( RepositoryChangeListener.EventType.removed, null );

            manager.removeRepositoryChangeListener( listener );
            setActive( repository );
            manager.setActiveRepository( null );
            // Once the listener is removed, the same change reaches it no more.
            verifyNoMoreInteractions( listener );
        }
        finally
        {
            // Removed in finally too, so a failed assertion does not leave the mock listening on
            // the shared manager for later tests.
            manager.removeRepositoryChangeListener( listener );
        }
    }

    @Test
    void withoutLicenceNoRepositoryBecomesActive()
    {
        Repository repository = manager.createRepository( dir.resolve( "repo" ).toUri() );
        RepositoryChangeListener listener = mock( RepositoryChangeListener.class );
        manager.addRepositoryChangeListener( listener );
        try
        {
            // Without a licence the call returns false and nothing becomes active.
            assertFalse( manager.setActiveRepository( repository ) );
            assertNull( manager.getActiveRepository() );
            // restoring a list with an active entry is refused too
            config( repository.getLocation() + ";true" );
            // An entry marked true is restored as a registered repository, yet it still does not
            // become active, and the listener hears nothing.
            assertTrue( manager.existsRepository( repository.getLocation() ) );
            assertNull( manager.getActiveRepository() );
            verifyNoInteractions( listener );

            // the tests begin behind the gate
            LicensedTestRepository.activate( repository );
            // getInstance now answers the spy, while the manager field is still the real one.
            assertSame( repository, RepositoryManager.getInstance().getActiveRepository() );
        }
        finally
        {
            manager.removeRepositoryChangeListener( listener );
        }
    }
}
