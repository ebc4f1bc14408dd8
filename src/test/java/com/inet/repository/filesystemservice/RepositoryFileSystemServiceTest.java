/*
 * Tests the file system service that lets the host's file chooser browse the active repository
 * through "repo:" paths, with names percent-encoded as in "My%20Files". The base class supplies an
 * active repository. Before each test, a "My Files" folder is created with one subfolder and a
 * one-byte report. The tests check listing, parent and folder lookup, scheme matching regardless
 * of case, and bundle names for the home and users folders. They also check the null results when
 * the caller has no right or no repository is active.
 */
package com.inet.repository.filesystemservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.remote.gui.angular.filechooser.FSFile;
import com.inet.repository.ActiveRepositoryTestBase;
import com.inet.repository.CCFolder;
import com.inet.repository.LicensedTestRepository;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The host's file chooser browsing the active repository through "repo:" paths.
 */
class RepositoryFileSystemServiceTest extends ActiveRepositoryTestBase
{
    /**
     * A plain instance that the tests call against whichever repository is active at the time.
     */
    private final RepositoryFileSystemService service = new RepositoryFileSystemService();

    @BeforeEach
    void files() throws Exception
    {
        CCFolder a = repository.getRoot().createFolder( "My Files" );
        a.createFolder( "sub" );
        a.createResource( "r.rpt" ).setData( new ByteArrayInputStream( new byte[] { 1 } ) );
    }

    /**
     * Maps files to their absolute paths so that listings can be compared as strings.
     */
    private static List<String> paths( List<FSFile> files )
    {
        List<String> paths = new ArrayList<>();
        files.forEach( f -> paths.add( f.getAbsolutePath() ) );
        return paths;
    }

    @Test
    void browsesRepoPaths()
    {
        FSFile root = service.getRoots().get( 0 );
        assertEquals( "repo:/", root.getAbsolutePath() );
        assertEquals( "Repository", root.getName() );
        assertEquals( "root", root.getIconId() );

        // The true flag limits the listing to folders, so the report is left out; with false,
        // folders are listed before resources.
        assertEquals( List.of( "repo:/My%20Files/sub/" ), paths( service.getFileSystemFiles( "repo:/My%20Files/", true ) ) );
        assertEquals( List.of( "repo:/My%20Files/sub/", "repo:/My%20Files/r.rpt" ), paths( service.getFileSystemFiles( "repo:/My%20Files/", false ) ) );

        FSFile file = service.getFile( "repo:/My%20Files/r.rpt" );
        assertEquals( "r.rpt", file.getName() );
        assertFalse( file.isDirectory() );
        assertEquals( "file", file.getIconId() );
        assertEquals( "repo:/My%20Files/", service.getParent( "repo:/My%20Files/sub/" ).getAbsolutePath() );
        // For a file, getFolder gives the folder that holds it.
        assertEquals( "repo:/My%20Files/", service.getFolder( "repo:/My%20Files/r.rpt" ).getAbsolutePath() );
        // a missing name lists the folder it would be in
        assertEquals( 2, service.getFileSystemFiles( "repo:/My%20Files/gone", false ).size() );
        // The repository root has no parent.
        assertNull( service.getParent( "repo:/" ) );
    }

    @Test
    void responsibleForRepoPathsInAnyCase()
    {
        // The scheme is matched regardless of case, and other schemes are refused.
        assertTrue( service.isResponsible( "REPO:/a/" ) );
        assertFalse( service.isResponsible( "file:/a/" ) );
        // what it is responsible for, it can also find
        assertEquals( "repo:/My%20Files/sub/", service.getFile( "REPO:/My%20Files/sub/" ).getAbsolutePath() );
    }

    @Test
    void homeAndAllUsersFoldersAreNamedFromTheBundle()
    {
        UserAccount user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() );
        try( UserAccountScope scope = UserAccountScope.create( user.getID() ) )
        {
            repository.getHomeFolder(); // made on first use, with "/users/"
            List<FSFile> top = service.getFileSystemFiles( "repo:/", true );
            // Entries are picked by icon id, since their shown names are what the test checks.
            FSFile home = top.stream().filter( f -> "home".equals( f.getIconId() ) ).findFirst().get();
            assertEquals( "My Reports", home.getName() );
            FSFile users = top.stream().filter( f -> "users".equals( f.getIconId() ) ).findFirst().get();
            assertEquals( "All Users", users.getName() );
        }
    }

    @Test
    void nothingWithoutRightOrActiveRepository()
    {
        // With system permissions switched on and nobody signed in, the caller lacks the right to
        // browse.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        try
        {
            assertNull( service.getRoots() ); // nobody signed in
            assertNull( service.getFile( "repo:/My%20Files/" ) );
        }
        finally
        {
            // Reset in finally so the setting does not carry over into later tests.
            ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
        }
        // Deactivates the repository, after which the service answers with null.
        LicensedTestRepository.restore();
        assertNull( service.getRoots() );
        assertNull( service.getFileSystemFiles( "repo:/", false ) );
    }
}
