/*
 * Checks the maintenance page's rebuild of the repository index: the entry count follows the
 * index, and files changed directly on disk only show up after the rebuild action runs. tearDown
 * stops the indexer only when a test created a repository, then ends the activation.
 */
package com.inet.repository.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.repository.CCFolder;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.localfile.DiskRepository;
import com.inet.usersandgroups.api.user.UserAccountScope;

/**
 * The maintenance page's rebuild of the repository index.
 */
public class RepositoryCacheActionTest
{
    @TempDir
    Path dir;

    private DiskRepository repo;

    @AfterEach
    public void tearDown()
    {
        if( repo != null )
        {
            repo.stopIndexer();
        }
        LicensedTestRepository.restore();
    }

    @Test
    public void rebuildFindsWhatChangedPastTheRepository() throws IOException
    {
        repo = new DiskRepository( dir.toUri() );
        LicensedTestRepository.activate( repo );
        // Content is created in a privileged scope, so it is written whatever the permission
        // setting is.
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            CCFolder folder = repo.getRoot().createFolder( "a" );
            folder.createResource( "one.rpt" ).setData( new ByteArrayInputStream( new byte[1] ) );
            folder.createResource( "two.rpt" ).setData( new ByteArrayInputStream( new byte[1] ) );
        }
        repo.startIndexer();
        RepositoryCacheAction action = new RepositoryCacheAction();
        RepositoryCacheExtension extension = new RepositoryCacheExtension( action );
        // Two entries after indexing: the two resources, while the folder "a" is not counted.
        assertEquals( 2, extension.getEntryCount() );

        // These changes go straight to the disk, past the repository, so the index keeps its two
        // entries: one file added to "a", one removed from it and one added at the root.
        Files.write( dir.resolve( "a" ).resolve( "three.rpt" ), new byte[1] );
        Files.delete( dir.resolve( "a" ).resolve( "one.rpt" ) );
        Files.write( dir.resolve( "four.rpt" ), new byte[1] );
        assertEquals( 2, extension.getEntryCount() );

        extension.getActions().get( 0 ).execute();
        // After the rebuild the index holds two.rpt, three.rpt and four.rpt, 3 entries, and the
        // rebuild is finished by the time execute returns.
        assertEquals( 3, extension.getEntryCount() );
        assertFalse( extension.isRunning() );
    }

    @Test
    public void withoutAnActiveRepositoryThereIsNothingToRebuild()
    {
        // no licence, so the manager answers no active repository
        RepositoryCacheExtension extension = new RepositoryCacheExtension( new RepositoryCacheAction() );
        extension.getActions().get( 0 ).execute();
        // With no active repository the rebuild finds nothing, leaving 0 entries and no rebuild
        // running.
        assertEquals( 0, extension.getEntryCount() );
        assertFalse( extension.isRunning() );
    }
}
