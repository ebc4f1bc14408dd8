/*
 * Checks the configuration manager's repository category: getEntries parses the stored path list
 * into typed entries, getValue reports each entry's status as JSON, and setEntries writes a
 * changed list back to the path list. The path list separates entries with "|" and ends each with
 * ";" and the active flag. A database entry carries its user and password as URL parameters, which
 * the entry exposes as separate fields. The repository configuration is cleared after the test so
 * the created repositories do not leak into other tests.
 */
package com.inet.repository.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.persistence.Persistence;
import com.inet.repository.RepositoryManager;
import com.inet.repository.structure.RepositoryEntry.RepositoryType;
import com.inet.repository.structure.RepositoryEntry.Status;

/**
 * The repository category of the configuration manager lists the stored repositories and saves a changed list.
 */
class RepositoryConfigStructureProviderTest
{
    @TempDir
    Path dir;

    @AfterEach
    void cleanUp()
    {
        RepositoryManager.getInstance().clearConfig();
    }

    /**
     * Reads the raw path-list text as stored in the current configuration.
     */
    private static String pathlist()
    {
        return ConfigurationManager.getInstance().getCurrent().get( ConfigKey.CCREPOSITORY_PATHLIST.getKey() );
    }

    @Test
    void listsAndSavesDiskDatabaseAndPersistenceRepositories() throws Exception
    {
        // The store is emptied first, so the persistence entry is judged on an empty store.
        Persistence.getInstance().resolve( "repository" ).deleteTree();
        String disk = dir.toUri().toString();
        String db = "jdbc:h2:" + dir.resolve( "db" ) + ";USER=sa;PASSWORD=pw";
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.CCREPOSITORY_PATHLIST.getKey(),
                                                              disk + ";false|" + db + ";true|Persistence;false|file:/no/such/folder/;false" );
        RepositoryConfigStructureProvider provider = new RepositoryConfigStructureProvider();
        List<RepositoryEntry> entries = provider.getEntries();
        assertEquals( 4, entries.size() );
        assertEquals( RepositoryType.Filesystem, entries.get( 0 ).getType() );
        assertEquals( disk, entries.get( 0 ).getFSURL() );
        RepositoryEntry database = entries.get( 1 );
        assertEquals( RepositoryType.Database, database.getType() );
        // User and password are split off the URL, and the driver class is derived from the
        // "jdbc:h2:" prefix.
        assertEquals( "jdbc:h2:" + dir.resolve( "db" ), database.getDBURL() );
        assertEquals( "sa", database.getDBUsername() );
        assertEquals( "pw", database.getDBPassword() );
        assertEquals( "org.h2.Driver", database.getDBDriverclass() );
        assertTrue( database.isActive(), "the stored active flag, though the licence refuses the activation" );
        assertNull( RepositoryManager.getInstance().getActiveRepository() );
        assertEquals( RepositoryType.Persistence, entries.get( 2 ).getType() );
        assertTrue( provider.getValue().contains( "\"status\":\"Valid\",\"fsURL\":\"Persistence\"" ), "an empty store is usable" );
        // Only three repositories are created, yet getEntries returned four, so the unreachable
        // folder stays listed and is marked Invalid below.
        assertEquals( 3, RepositoryManager.getInstance().getRepositories().size(), "the missing folder is not restored" );

        assertTrue( provider.getValue().contains( "\"status\":\"Invalid\",\"fsURL\":\"file:/no/such/folder/\"" ), provider.getValue() );

        // one removed (the disk one), one added, the active flag moved to the persistence repository
        String added = dir.resolve( "added" ).toUri().toString();
        dir.resolve( "added" ).toFile().mkdir();
        // The last entry has no location and does not reach the saved list, so three entries
        // remain: database, persistence store, and the new folder.
        provider.setEntries( List.of( new RepositoryEntry( database.getDBURL(), Status.Valid, null, "sa", "pw", null, false ),
                                      new RepositoryEntry( Status.Valid, null, true ), new RepositoryEntry( added, Status.Unknown, null, false ),
                                      new RepositoryEntry( null, Status.Unknown, null, false ) ) );
        // The saved database entry uses lower-case "user=" and "password=" keys, unlike the
        // upper-case ones read in.
        assertEquals( "jdbc:h2:" + dir.resolve( "db" ) + ";user=sa;password=pw;false|Persistence;true|" + added + ";false", pathlist() );
        assertEquals( 3, RepositoryManager.getInstance().getRepositories().size() );
        assertNull( RepositoryManager.getInstance().getActiveRepository(), "activation stays behind the licence" );
    }
}
