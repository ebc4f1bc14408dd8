/*
 * Exercises the home folder "~" that the active repository shows to the signed-in user. It checks
 * where the folder lands on disk, how its rights are combined from the user's groups, and which
 * account types get one. It also checks that owners can work in it on the disk, database and
 * persistence stores while other users cannot reach it. setUp switches system permissions on,
 * clears the all-users home rights so the default applies, and activates a disk repository in a
 * temporary directory. tearDown restores the previous repository, clears the rights again, deletes
 * any group a test created and resets every configuration key the tests set.
 */
package com.inet.repository.virtual;

import static com.inet.repository.RepositoryChecks.names;
import static com.inet.repository.RepositoryChecks.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.permissions.AccessDeniedException;
import com.inet.persistence.Persistence;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.db.DatabaseRepository;
import com.inet.repository.localfile.DiskRepository;
import com.inet.repository.persistence.PersistenceRepository;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The home folder of the current user, "~" below the root of the active repository.
 */
public class HomeFolderTest
{
    /**
     * JUnit gives each test a new empty directory, so each repository starts with no content.
     */
    @TempDir
    Path dir;

    private final Configuration config = ConfigurationManager.getInstance().getCurrent();

    private Repository repository;

    /**
     * Only the test that creates a group sets this field, so that tearDown can remove the group.
     */
    private GUID group;

    @BeforeEach
    public void setUp()
    {
        // Every test starts with system permissions on and with no home value on the all-users
        // group. The default of read and write therefore applies until a test sets a value.
        config.put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        setAllUsersHomeRights( null );
        LicensedTestRepository.activate( new DiskRepository( dir.resolve( "repo" ).toUri() ) );
        repository = RepositoryManager.getInstance().getActiveRepository();
    }

    @AfterEach
    public void tearDown()
    {
        LicensedTestRepository.restore();
        setAllUsersHomeRights( null );
        if( group != null )
        {
            UserGroupManager.getInstance().deleteGroup( group );
        }
        // Each key a test may set is cleared, including the two that only the guest test touches,
        // so later tests see the defaults.
        for( ConfigKey key : new ConfigKey[] { ConfigKey.SYSTEMPERMISSION_ENABLED, ConfigKey.USERDIRECTORIES_ENABLED, ConfigKey.USERDIRECTORIES_GUEST_ACCOUNT_ENABLED } )
        {
            config.put( key.getKey(), null );
        }
    }

    /**
     * Null removes the all-users value, which brings back the default of read and write.
     */
    private static void setAllUsersHomeRights( Integer rights )
    {
        MutableUserGroupData data = new MutableUserGroupData();
        data.put( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, rights );
        UserGroupManager.getInstance().updateGroupData( UsersAndGroups.GROUPID_ALLUSERS, data );
    }

    private static GUID newUser( UserAccountType type )
    {
        // Empty user data is enough, because the tests only need the account's type and id.
        return UserManager.getInstance().createUserAccount( type, new MutableUserData() ).getID();
    }

    @Test
    public void userGetsHomeFolderWithTheRightsOfHisGroups() throws Exception
    {
        GUID user = newUser( UserAccountType.Standard );
        String id = user.toString();
        // On disk the home sits under users, in a folder named by an underscore plus the first
        // three characters of the id, and then in a folder named by the full id.
        Path real = dir.resolve( "repo/users/_" + id.substring( 0, 3 ) + "/" + id );
        // The scope makes the new user the current user until the scope is closed.
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            assertTrue( repository.hasHomeFolder() );
            CCFolder home = repository.getHomeFolder();
            assertEquals( "~", home.getName() );
            assertTrue( Files.isDirectory( real ) );
            // The home can be reached by name from the root and is listed among the root's
            // folders, so "~" behaves like an ordinary child of the root.
            assertEquals( home, repository.getRoot().getFolder( "~" ) );
            assertTrue( repository.getRoot().getFolders().contains( home ) );
            // all users: read and write
            assertTrue( home.isReadable() && home.isWritable() );
            home.createResource( "mine.rpt" ).setData( new ByteArrayInputStream( new byte[1] ) );
            assertTrue( Files.isRegularFile( real.resolve( "mine.rpt" ) ) );
            // With only the default in force, the resource's rights are read 4 plus write 2, which
            // is 6.
            assertEquals( 6, home.getPermission( "mine.rpt" ) );

            MutableUserGroupData data = new MutableUserGroupData();
            data.put( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, 1 );
            group = UserGroupManager.getInstance().createGroup( "home execute " + id, UsersAndGroups.GROUPTYPE_STANDARD, data );
            UserGroupManager.getInstance().addUserToGroup( user, group );
            // Rights from the user's groups are combined bit by bit: 6 from all users together
            // with 1 from the new group gives 7.
            assertEquals( 7, repository.getHomeFolder().getPermission( "mine.rpt" ) );

            // a value of the all-users group replaces the default
            setAllUsersHomeRights( 4 );
            // The home is fetched again after the all-users value changes, and its rights are
            // checked on the new object.
            home = repository.getHomeFolder();
            assertFalse( home.isWritable() );
            // 4 from all users together with 1 from the group gives 5, which has no write bit.
            assertEquals( 5, home.getPermission( "mine.rpt" ) );
        }
        try( UserAccountScope scope = UserAccountScope.create( newUser( UserAccountType.Standard ) ) )
        {
            // the homes of others are not visible
            assertFalse( repository.getRoot().getFolders().contains( repository.getFolder( "/users/" ) ) );
        }
    }

    @Test
    public void guestsAndAnonymousUsersOnlyAsConfigured()
    {
        GUID guest = newUser( UserAccountType.Guest );
        try( UserAccountScope scope = UserAccountScope.create( guest ) )
        {
            // Guest accounts get no home by default, and asking for one anyway throws
            // IllegalStateException.
            assertFalse( repository.hasHomeFolder() );
            assertThrows( IllegalStateException.class, repository::getHomeFolder );
            // The guest switch takes effect at once, inside the same scope.
            config.put( ConfigKey.USERDIRECTORIES_GUEST_ACCOUNT_ENABLED.getKey(), "true" );
            assertTrue( repository.hasHomeFolder() );
        }
        // Outside any user scope there is no home.
        assertFalse( repository.hasHomeFolder() );
        try( UserAccountScope scope = UserAccountScope.create( newUser( UserAccountType.Standard ) ) )
        {
            // Switching user directories off removes the home of standard users as well.
            config.put( ConfigKey.USERDIRECTORIES_ENABLED.getKey(), "false" );
            assertFalse( repository.hasHomeFolder() );
        }
    }

    /**
     * With the indexer running: the owner changes, tags, finds and deletes her reports, also below her home; another
     * user can not read them by their real path, and "/users/" is listed to nobody.
     */
    @ParameterizedTest
    @ValueSource( strings = { "file", "jdbc", "persistence" } )
    public void ownerWorksInHerPrivateHomeOnEveryStore( String store ) throws Exception
    {
        // Emptying the persistence tree gives the persistence store a fresh start. The disk and
        // database stores live in the temporary directory instead.
        Persistence.getInstance().resolve( "repository" ).deleteTree();
        // The file case reuses the disk repository from setUp. The H2 URL is built from the
        // temporary path with backslashes turned into slashes, so Windows paths also form a valid
        // URL.
        Repository repo = store.equals( "file" ) ? repository
                        : store.equals( "jdbc" ) ? new DatabaseRepository( URI.create( "jdbc:h2:" + dir.resolve( "db" ).toString().replace( '\\', '/' ) ) )
                        : new PersistenceRepository();
        LicensedTestRepository.activate( repo );
        // The privileged scope sets up shared content: a sales folder that all users may read,
        // which is bit 4.
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            repo.getRoot().createFolder( "sales" ); // a new persistence store's root exists with its first entry
            repo.getRoot().getFolderPermissions().addPermission( 4, UsersAndGroups.GROUPID_ALLUSERS, true );
        }
        // The indexer runs for the whole test and is stopped in finally, even when an assertion
        // fails.
        repo.startIndexer();
        try
        {
            GUID alice = newUser( UserAccountType.Standard );
            // This is the same on-disk layout as in the first test, written as a repository path
            // that ends with a slash.
            String real = "/users/_" + alice.toString().substring( 0, 3 ) + "/" + alice + "/";
            try( UserAccountScope scope = UserAccountScope.create( alice ) )
            {
                CCResource mine = repo.getRoot().getFolder( "~" ).createResource( "my-budget.rpt" );
                assertTrue( mine.setData( text( "x" ) ) );
                assertTrue( mine.addTag( "plan" ) );
                // The root lists the owner's home beside sales, but never the users folder itself.
                assertEquals( List.of( "~", "sales" ), names( repo.getRoot().getFolders() ) );
                // Search results report the resource under "~", not under its real path.
                assertEquals( List.of( "/~/my-budget.rpt" ), repo.search( "budget" ).stream().map( CCResource::getRelativePath ).toList() );
                assertTrue( repo.getRoot().getFolder( "~" ).createFolder( "sub" ).createResource( "deep.rpt" ).setData( text( "d" ) ) );
            }
            try( UserAccountScope scope = UserAccountScope.create( newUser( UserAccountType.Standard ) ) )
            {
                // When another user reads the owner's file by its real path, the request is
                // refused with AccessDeniedException rather than answered with null.
                assertThrows( AccessDeniedException.class, () -> repo.getResource( real + "my-budget.rpt" ) );
                assertEquals( List.of( "~", "sales" ), names( repo.getRoot().getFolders() ) );
            }
            try( UserAccountScope scope = UserAccountScope.create( alice ) )
            {
                // Back in her own scope, the owner can delete her report through "~".
                assertTrue( repo.getRoot().getFolder( "~" ).getResource( "my-budget.rpt" ).delete() );
            }
        }
        finally
        {
            repo.stopIndexer();
        }
    }
}
