/*
 * Checks the repository kept in the host's persistence store. It covers five things: the path-list
 * entry survives a save and restore, folders and resources with non-ASCII names can be created,
 * renamed, tagged and deleted, move and copy pass the shared checks, folder rights are stored in a
 * permissions entry and applied by a fresh instance, and the search index follows a folder rename.
 * The clear method runs before and after each test, so each test starts with no repository
 * configuration and an empty "repository" tree in the store. Several tests build new
 * PersistenceRepository instances over the same store, so what one instance writes another reads
 * back.
 */
package com.inet.repository.persistence;

import static com.inet.repository.RepositoryChecks.names;
import static com.inet.repository.RepositoryChecks.read;
import static com.inet.repository.RepositoryChecks.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.persistence.Persistence;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryChecks;
import com.inet.repository.RepositoryManager;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The repository in the host's persistence store.
 */
class PersistenceRepositoryTest
{
    /**
     * Both annotations make the cleanup run around each test; without the run before, leftovers in
     * the store would show up in exact listings such as the single "c" expected later.
     */
    @BeforeEach
    @AfterEach
    void clear()
    {
        RepositoryManager.getInstance().clearConfig();
        Persistence.getInstance().resolve( "repository" ).deleteTree();
    }

    /**
     * Returns the first configured repository of the persistence kind, or null when the manager
     * holds none; callers dereference the result, so the path list must name "Persistence" before
     * this is called.
     */
    private static Repository findPersistence( RepositoryManager manager )
    {
        return manager.getRepositories().stream().filter( PersistenceRepository.class::isInstance ).findFirst().orElse( null );
    }

    @Test
    void pathListRestoresAndSavingKeepsIt()
    {
        RepositoryManager manager = RepositoryManager.getInstance();
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        String key = ConfigKey.CCREPOSITORY_PATHLIST.getKey();
        // The entry is a location, a semicolon and the active flag; false keeps this repository
        // inactive.
        config.put( key, "Persistence;false" );
        Repository repository = findPersistence( manager );
        repository.getRoot().createFolder( "kept" );

        // Writes the manager's current repositories back into the path-list key; the value is
        // read, the config cleared and the value put again, so the restore depends only on the
        // saved text.
        manager.updateRepositoryConfig();
        String saved = config.get( key );
        manager.clearConfig();
        config.put( key, saved );
        Repository restored = findPersistence( manager );
        // A different instance shows the manager rebuilt the repository from the path list instead
        // of handing back the cached one, and the folder list shows the data came from the store.
        assertNotSame( repository, restored );
        assertEquals( List.of( "kept" ), names( restored.getRoot().getFolders() ) );
    }

    @Test
    void foldersAndResources() throws Exception
    {
        CCFolder root = new PersistenceRepository().getRoot();
        root.createFolder( "b" );
        root.createFolder( "Ärger €" );
        assertEquals( Set.of( "b", "Ärger €" ), new TreeSet<>( names( root.getFolders() ) ) );
        assertTrue( root.getFolder( "b" ).rename( "c" ) );
        assertEquals( Set.of( "c", "Ärger €" ), new TreeSet<>( names( root.getFolders() ) ) );
        assertTrue( root.getFolder( "Ärger €" ).delete( true ) );
        assertEquals( List.of( "c" ), names( root.getFolders() ) );

        CCFolder folder = root.getFolder( "c" );
        CCResource resource = folder.createResource( "Bericht ü.rpt" );
        // The lower bound is taken two seconds back, so the date checks still pass if the stored
        // times are coarser than milliseconds.
        long before = System.currentTimeMillis() - 2000;
        assertTrue( resource.setData( text( "hello" ) ) );
        assertEquals( "hello", read( folder.getResource( "Bericht ü.rpt" ) ) );
        assertEquals( 5, resource.getSize() );
        assertTrue( resource.getLastModifiedDate() >= before );
        assertTrue( resource.getCreationDate() >= before );
        assertTrue( resource.addTag( "Sales" ) );
        // The tag is read back lower-cased: "Sales" is kept as "sales".
        assertEquals( List.of( "sales" ), folder.getResource( "Bericht ü.rpt" ).getTags() );
        assertTrue( resource.rename( "s.rpt" ) );
        assertEquals( List.of( "s.rpt" ), names( folder.getResources() ) );
        assertEquals( List.of( "sales" ), folder.getResource( "s.rpt" ).getTags(), "the tags move with a rename" );

        // dot-names are stored as they are; size and dates read the same entry
        CCResource directoryName = folder.createResource( ".directoryname" );
        assertTrue( directoryName.setData( text( "name" ) ) );
        assertEquals( 4, directoryName.getSize() );
        assertTrue( directoryName.getLastModifiedDate() >= before );

        assertTrue( folder.createResource( ".~temp" ).setData( text( "x" ) ) );
        // ".directoryname" is listed as a normal resource, while ".~temp" is left out of
        // getResources and shows up only in listTempResources.
        assertEquals( List.of( ".directoryname", "s.rpt" ), names( folder.getResources() ) );
        assertEquals( List.of( ".~temp" ), names( folder.listTempResources() ) );
        assertTrue( folder.getResource( "s.rpt" ).delete() );
        assertNull( folder.getResource( "s.rpt" ) );
        CCResource again = folder.createResource( "s.rpt" );
        assertTrue( again.setData( text( "new" ) ) );
        assertEquals( List.of(), again.getTags(), "a new resource does not take the tags of a deleted one" );

        // a resource without data is neither renamed nor deleted, and keeps its name
        CCResource empty = folder.createResource( "empty.rpt" );
        assertFalse( empty.rename( "other.rpt" ) );
        assertEquals( "empty.rpt", empty.getName() );
        assertFalse( empty.delete() );
    }

    @Test
    void moveAndCopy() throws Exception
    {
        // The shared check takes the repository as its only input, so the same move and copy
        // scenario runs against each repository kind.
        RepositoryChecks.moveAndCopy( new PersistenceRepository() );
    }

    @Test
    void rightsAreSavedAndApplied() throws Exception
    {
        CCFolder root = new PersistenceRepository().getRoot();
        GUID user = RepositoryChecks.readRightOnOpenFolder( root );
        // getEntry maps the folder location to its store entry; the rights sit in a
        // ".inet.permissions" child of that entry, whose text must contain the user's ID.
        String stored = PersistenceRepository.getEntry( root.getFolder( "open" ).getLocation().toString() ).resolve( ".inet.permissions" ).getString();
        assertTrue( stored.contains( user.toString() ), stored );
        // A new PersistenceRepository is built for each root lookup, so the rights must be read
        // back from the store and not from the instance that set them.
        RepositoryChecks.onlyOpenFolderReadable( user, () -> new PersistenceRepository().getRoot() );
    }

    @Test
    void aRenamedFolderIsFoundUnderItsNewName() throws Exception
    {
        PersistenceRepository repository = new PersistenceRepository();
        repository.getRoot().createFolder( "sales" ).createResource( "q1.rpt" ).setData( text( "q" ) );
        // The index works only between startIndexer and stopIndexer; the finally block stops it
        // even when an assertion fails, so the indexer does not outlive the test.
        repository.startIndexer();
        try
        {
            // Both the path search and the name search must return the new path, so the rename has
            // to update the indexed paths of the folder's contents, not just the folder.
            assertTrue( repository.getFolder( "/sales/" ).rename( "sales2025" ) );
            assertEquals( List.of( "/sales2025/q1.rpt" ), repository.search( "(PATH:/sales2025/)" ).stream().map( CCResource::getRelativePath ).toList() );
            assertEquals( List.of( "/sales2025/q1.rpt" ), repository.search( "q1" ).stream().map( CCResource::getRelativePath ).toList() );
        }
        finally
        {
            repository.stopIndexer();
        }
    }
}
