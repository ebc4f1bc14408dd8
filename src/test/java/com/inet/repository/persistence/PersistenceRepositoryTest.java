package com.inet.repository.persistence;

import static com.inet.repository.db.DatabaseRepositoryTest.names;
import static com.inet.repository.db.DatabaseRepositoryTest.read;
import static com.inet.repository.db.DatabaseRepositoryTest.text;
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
import com.inet.permissions.AccessDeniedException;
import com.inet.persistence.Persistence;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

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
    @BeforeEach
    @AfterEach
    void clear()
    {
        RepositoryManager.getInstance().clearConfig();
        Persistence.getInstance().resolve( "repository" ).deleteTree();
    }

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
        config.put( key, "Persistence;false" );
        Repository repository = findPersistence( manager );
        repository.getRoot().createFolder( "kept" );

        manager.updateRepositoryConfig();
        String saved = config.get( key );
        manager.clearConfig();
        config.put( key, saved );
        Repository restored = findPersistence( manager );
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
        long before = System.currentTimeMillis() - 2000;
        assertTrue( resource.setData( text( "hello" ) ) );
        assertEquals( "hello", read( folder.getResource( "Bericht ü.rpt" ) ) );
        assertEquals( 5, resource.getSize() );
        assertTrue( resource.getLastModifiedDate() >= before );
        assertTrue( resource.getCreationDate() >= before );
        assertTrue( resource.addTag( "Sales" ) );
        assertEquals( List.of( "sales" ), folder.getResource( "Bericht ü.rpt" ).getTags() );
        assertTrue( resource.rename( "s.rpt" ) );
        assertEquals( List.of( "s.rpt" ), names( folder.getResources() ) );

        // dot-names are stored as they are; size and dates read the same entry
        CCResource directoryName = folder.createResource( ".directoryname" );
        assertTrue( directoryName.setData( text( "name" ) ) );
        assertEquals( 4, directoryName.getSize() );
        assertTrue( directoryName.getLastModifiedDate() >= before );

        assertTrue( folder.createResource( ".~temp" ).setData( text( "x" ) ) );
        assertEquals( List.of( ".directoryname", "s.rpt" ), names( folder.getResources() ) );
        assertEquals( List.of( ".~temp" ), names( folder.listTempResources() ) );
        assertTrue( folder.getResource( "s.rpt" ).delete() );
        assertNull( folder.getResource( "s.rpt" ) );
    }

    @Test
    void moveAndCopy() throws Exception
    {
        Repository repository = new PersistenceRepository();
        CCFolder root = repository.getRoot();
        CCFolder source = root.createFolder( "source" );
        CCFolder target = root.createFolder( "target" );
        source.createFolder( "sub" ).createResource( "deep.rpt" ).setData( text( "deep" ) );
        source.createResource( "c.rpt" ).setData( text( "c" ) );
        source.createResource( "m.rpt" ).setData( text( "m" ) );

        assertTrue( repository.copy( source.getResource( "c.rpt" ), target ) );
        assertTrue( repository.move( source.getResource( "m.rpt" ), target ) );
        assertEquals( List.of( "c.rpt" ), names( source.getResources() ) );
        assertEquals( "m", read( target.getResource( "m.rpt" ) ) );

        assertTrue( repository.copy( source, target ) );
        assertEquals( "deep", read( repository.getResource( "/target/source/sub/deep.rpt" ) ) );
        CCFolder other = root.createFolder( "other" );
        assertTrue( repository.move( root.getFolder( "source" ), other ) );
        assertNull( root.getFolder( "source" ) );
        assertEquals( "c", read( repository.getResource( "/other/source/c.rpt" ) ) );
    }

    @Test
    void rightsAreSavedAndApplied() throws Exception
    {
        CCFolder root = new PersistenceRepository().getRoot();
        root.createFolder( "open" ).createFolder( "sub" ).createResource( "r.rpt" ).setData( text( "r" ) );
        root.createFolder( "closed" );
        GUID user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() ).getID();
        root.getFolder( "open" ).getFolderPermissions().addPermission( 4, user, false );
        String stored = PersistenceRepository.getEntry( root.getFolder( "open" ).getLocation().toString() ).resolve( ".inet.permissions" ).getString();
        assertTrue( stored.contains( user.toString() ), stored );

        Configuration config = ConfigurationManager.getInstance().getCurrent();
        config.put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            CCFolder reopened = new PersistenceRepository().getRoot();
            List<String> visible = names( reopened.getFolders() );
            assertTrue( visible.contains( "open" ) && !visible.contains( "closed" ), visible.toString() );
            CCFolder sub = reopened.getFolder( "open" ).getFolder( "sub" );
            assertEquals( "r", read( sub.getResource( "r.rpt" ) ) );
            assertFalse( sub.isWritable() );
            assertThrows( AccessDeniedException.class, () -> sub.createResource( "new.rpt" ) );
            assertThrows( AccessDeniedException.class, () -> reopened.getFolder( "closed" ).createFolder( "x" ) );
        }
        finally
        {
            config.put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "false" );
        }
    }
}
