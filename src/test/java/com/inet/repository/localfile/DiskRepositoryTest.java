/*
 * Tests the disk repository as the active repository, with each test on a fresh directory under a
 * JUnit temp dir. Before each test the manager creates a repository at repo and it is activated.
 * Afterwards the earlier repository is restored and the manager's configuration is cleared. The
 * checks cover folder and resource operations against the real files, tags stored in a dot file
 * beside each report, temp resources and reserved folder names, hash and thumbnail reading, and
 * the events the repository receives.
 */
package com.inet.repository.localfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.FolderEvent;
import com.inet.repository.IllegalNameException;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.ResourceEvent;
import com.inet.repository.abstracts.ReservedFolderNames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;

/**
 * The jobs of the disk repository, reached as the active repository.
 */
class DiskRepositoryTest
{
    @TempDir
    Path dir;

    /**
     * The disk directory behind the active repository, used to check the files directly.
     */
    private Path repo;

    /**
     * The active repository as the manager returns it; tests work on this rather than on the
     * created object.
     */
    private Repository repository;

    @BeforeEach
    void activate()
    {
        repo = dir.resolve( "repo" );
        activate( RepositoryManager.getInstance().createRepository( repo.toUri() ) );
    }

    private void activate( Repository created )
    {
        LicensedTestRepository.activate( created );
        // Read back from the manager so that tests use what the manager treats as active.
        repository = RepositoryManager.getInstance().getActiveRepository();
    }

    @AfterEach
    void cleanUp()
    {
        LicensedTestRepository.restore();
        RepositoryManager.getInstance().clearConfig();
    }

    private static List<String> names( List<? extends CCElement> elements )
    {
        List<String> names = new ArrayList<>();
        elements.forEach( e -> names.add( e.getName() ) );
        return names;
    }

    /**
     * Creates and fills a resource, asserting that the write succeeded.
     */
    private static CCResource write( CCFolder folder, String name, byte[] data ) throws Exception
    {
        CCResource resource = folder.createResource( name );
        assertTrue( resource.setData( new ByteArrayInputStream( data ) ) );
        return resource;
    }

    @Test
    void foldersCreateListRenameDelete() throws Exception
    {
        CCFolder root = repository.getRoot();
        CCFolder a = root.createFolder( "a" );
        root.createFolder( "B" );
        assertEquals( "/a/", a.getRelativePath() );
        // Creating a folder under a taken name returns null instead of throwing.
        assertNull( root.createFolder( "a" ) );
        // The list has "a" before "B", which a plain code-point sort would reverse, since upper
        // case comes first there.
        assertEquals( List.of( "a", "B" ), names( root.getFolders() ) );
        // Each of these names is refused, including the empty one; the name is passed as the
        // assertion message so a failure shows which name it was.
        for( String bad : new String[] { "x:y", "..", "~", ".index", "" } )
        {
            assertThrows( IllegalNameException.class, () -> root.createFolder( bad ), bad );
        }
        // A path that climbs above the root finds nothing.
        assertNull( repository.getFolder( "/../" ) );

        // The renamed object keeps working, and its directory has moved on disk.
        assertTrue( a.rename( "c" ) );
        assertEquals( "/c/", a.getRelativePath() );
        assertTrue( Files.isDirectory( repo.resolve( "c" ) ) );
        assertNull( root.getFolder( "a" ) );
        assertThrows( IllegalNameException.class, () -> a.rename( "d/e" ) );

        // A lookup path without slashes also finds the folder.
        CCFolder c = repository.getFolder( "c" );
        write( c.createFolder( "sub" ), "r.rpt", new byte[] { 1 } );
        // A plain delete fails on a non-empty folder and leaves the report on disk, while
        // delete(true) removes the whole tree.
        assertFalse( c.delete() );
        assertTrue( Files.exists( repo.resolve( "c/sub/r.rpt" ) ) );
        assertTrue( c.delete( true ) );
        assertFalse( Files.exists( repo.resolve( "c" ) ) );
        assertTrue( repository.getFolder( "/B/" ).delete() );
    }

    @Test
    void resourcesCreateWriteReadRenameDelete() throws Exception
    {
        CCFolder folder = repository.getRoot().createFolder( "f" );
        CCResource resource = folder.createResource( "a.rpt" );
        assertFalse( resource.exists() );
        assertNull( folder.getResource( "a.rpt" ) );
        // Names starting with a dot are refused for resources.
        assertThrows( IllegalNameException.class, () -> folder.createResource( ".hidden" ) );

        resource.setData( new ByteArrayInputStream( "hello".getBytes() ) );
        assertTrue( resource.exists() );
        // Once the resource is written its name is taken, so a second create returns null.
        assertNull( folder.createResource( "a.rpt" ) );
        assertEquals( 5, resource.getSize() );
        assertEquals( "hello", new String( repository.getResource( "/f/a.rpt" ).getDataStream( true ).readAllBytes() ) );
        resource.setLastModifiedDate( 1_500_000_000_000L );
        assertEquals( 1_500_000_000_000L, resource.getLastModifiedDate() );
        // The creation date reads back as the value just set for the modified date.
        assertEquals( 1_500_000_000_000L, resource.getCreationDate() );

        // reportPermissions.xml is refused as a resource name; FolderPermissionsTest uses a file
        // of that name in a folder for legacy rights.
        assertThrows( IllegalArgumentException.class, () -> resource.rename( "reportPermissions.xml" ) );
        assertTrue( resource.rename( "b.rpt" ) );
        assertNull( folder.getResource( "a.rpt" ) );
        assertEquals( List.of( "b.rpt" ), names( folder.getResources() ) );
        // A relative name that climbs out of the folder is not resolved.
        assertNull( folder.getResource( "../f/b.rpt" ) );
        assertTrue( folder.deleteResource( "b.rpt" ) );
        assertFalse( Files.exists( repo.resolve( "f/b.rpt" ) ) );
        assertNull( repository.getResource( "/f/b.rpt" ) );
    }

    @Test
    void tagsAreTrimmedLowerCasedAndKeptOnDisk() throws Exception
    {
        CCResource resource = write( repository.getRoot(), "a.rpt", new byte[] { 1 } );
        // Surrounding blanks are trimmed and the case is lowered, so "  Sales " becomes "sales"
        // and adding "sales" again reports no change.
        assertTrue( resource.addTag( "  Sales " ) );
        assertFalse( resource.addTag( "sales" ) );
        assertTrue( resource.addTag( "Q1" ) );
        // Tags go to a file named after the report with a leading dot, comma-separated in the
        // order they were added.
        assertEquals( "sales,q1", Files.readString( repo.resolve( ".a.rpt" ) ) );
        assertEquals( List.of( "sales", "q1" ), repository.getResource( "a.rpt" ).getTags() );
        // The dot file holding the tags is not listed as a resource.
        assertEquals( List.of( "a.rpt" ), names( repository.getRoot().getResources() ) );

        assertTrue( resource.removeTag( " SALES" ) );
        // "B" and " b" both become "b", so the duplicate collapses and the tags are b and c.
        assertTrue( resource.setTags( List.of( "B", " b", "c" ) ) );
        assertEquals( List.of( "b", "c" ), repository.getResource( "/a.rpt" ).getTags() );
        // The repository-wide tag set follows the current tags, and "sales" is gone from it.
        assertEquals( Set.of( "b", "c" ), repository.getRegisteredTags() );
        // A tag that is blank after trimming is refused.
        assertThrows( IllegalArgumentException.class, () -> resource.addTag( " " ) );

        // Null clears the tags, which deletes the dot file and empties the registered set.
        resource.setTags( null );
        assertFalse( Files.exists( repo.resolve( ".a.rpt" ) ) );
        assertTrue( repository.getRegisteredTags().isEmpty() );
    }

    @Test
    void tempResourcesAndReservedNames() throws Exception
    {
        CCFolder root = repository.getRoot();
        write( root, ".~a.rpt", new byte[] { 1 } );
        write( root, "a.rpt", new byte[] { 2 } );
        // The ".~" prefix places a resource among the temp resources only.
        assertEquals( List.of( ".~a.rpt" ), names( root.listTempResources() ) );
        assertEquals( List.of( "a.rpt" ), names( root.getResources() ) );

        // without a user there is no home folder behind the reserved name
        assertEquals( "~", ReservedFolderNames.findUnusedReservedName( root ) );
        assertNull( root.getFolder( "~" ) );
        assertTrue( ReservedFolderNames.isFolderNameAllowed( root.getFolder( "~" ), "~" ) );
        // A real directory named "~" on disk takes the first reserved name, so the next reserved
        // name is offered.
        Files.createDirectory( repo.resolve( "~" ) );
        assertEquals( "home", ReservedFolderNames.findUnusedReservedName( root ) );
        assertFalse( ReservedFolderNames.isFolderNameAllowed( root.createFolder( "home" ), "home" ) );
    }

    @Test
    void sha256AndThumbnail() throws Exception
    {
        CCResource text = write( repository.getRoot(), "a.xml", "report 9".getBytes() );
        // The hash of the stored bytes, as lower-case hex.
        assertEquals( "0b3d4142fcc8b5737b383348ff8ee5f93aed8566426dbbf2a7994595f06ad146", text.getSHA256() );
        // The data is not a zip archive, so there is no thumbnail.
        assertNull( text.getThumbnail() );

        // Builds an .rpt as a zip whose Thumbnails/thumbnail.png entry comes back byte for byte as
        // the thumbnail.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream( zip ))
        {
            out.putNextEntry( new ZipEntry( "report.xml" ) );
            out.write( "<report/>".getBytes( StandardCharsets.UTF_8 ) );
            out.putNextEntry( new ZipEntry( "Thumbnails/thumbnail.png" ) );
            out.write( new byte[] { 7, 8, 9 } );
        }
        write( repository.getRoot(), "b.rpt", zip.toByteArray() );
        assertArrayEquals( new byte[] { 7, 8, 9 }, repository.getResource( "/b.rpt" ).getThumbnail() );
    }

    @Test
    void eventsReachTheRepository() throws Exception
    {
        // A Mockito spy wraps a second disk repository so that the calls it receives can be
        // verified once it is active.
        DiskRepository listening = spy( (DiskRepository)RepositoryManager.getInstance().createRepository( dir.resolve( "other" ).toUri() ) );
        activate( listening );

        CCFolder folder = repository.getRoot().createFolder( "f" );
        CCResource resource = write( folder, "a.rpt", new byte[] { 1 } );
        resource.rename( "b.rpt" );
        resource.delete();
        folder.rename( "g" );
        repository.getFolder( "/g/" ).delete( true );

        ArgumentCaptor<ResourceEvent> resources = ArgumentCaptor.forClass( ResourceEvent.class );
        verify( listening, atLeastOnce() ).stateChanged( resources.capture() );
        // The captor keeps the events in call order, so the last entry belongs to the final
        // resource event.
        List<Integer> types = resources.getAllValues().stream().map( ResourceEvent::getChangeType ).toList();
        assertTrue( types.contains( 1 ) );
        assertEquals( 2, types.get( types.size() - 1 ) );

        ArgumentCaptor<FolderEvent> folders = ArgumentCaptor.forClass( FolderEvent.class );
        verify( listening, atLeastOnce() ).stateChanged( folders.capture() );
        // rename: before and after, delete: before
        assertEquals( List.of( 2, 0, 2 ), folders.getAllValues().stream().map( FolderEvent::getLevel ).toList() );
        // Three folder events shrink to two in a set, so FolderEvent equality merges two of them.
        assertEquals( 2, Set.copyOf( folders.getAllValues() ).size(), "equal events of the folder are one in a set" );
    }
}
