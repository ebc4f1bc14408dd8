/*
 * Tests folder rights on a disk repository with system permissions switched on. Setup creates two
 * standard users, an administrator, and a group containing the first user. It then builds /a/ with
 * subfolder b and report r.rpt under a privileged scope. Teardown switches permissions off and
 * deletes the group. Rights are set through privileged lookups and read back as a given account,
 * often through a newly opened repository to show they were saved to disk. The cases cover
 * inheritance, denials, legacy XML rights and their conversion, a failed save, and rights carried
 * along by a folder copy.
 */
package com.inet.repository.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.localfile.DiskRepository;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Folder rights on a disk repository: saved rights of users and groups, inheritance, denials, the legacy XML form
 * and the copy of a folder.
 */
public class FolderPermissionsTest
{
    @TempDir
    Path dir;

    private DiskRepository repository;

    /**
     * Accounts are made fresh in each setup, and only user belongs to group.
     */
    private GUID user, other, admin, group;

    private String groupName;

    @BeforeEach
    public void setUp() throws Exception
    {
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        UserManager users = UserManager.getInstance();
        user = users.createUserAccount( UserAccountType.Standard, new MutableUserData() ).getID();
        other = users.createUserAccount( UserAccountType.Standard, new MutableUserData() ).getID();
        admin = users.createUserAccount( UserAccountType.Administrator, new MutableUserData() ).getID();
        // A new GUID keeps the group name unique for each test; the legacy XML test refers to the
        // group by this name.
        groupName = "folder rights " + new GUID();
        group = UserGroupManager.getInstance().createGroup( groupName, UsersAndGroups.GROUPTYPE_STANDARD, new MutableUserGroupData() );
        UserGroupManager.getInstance().addUserToGroup( user, group );
        // Created directly and not activated, so the tests pass this object around.
        repository = new DiskRepository( dir.resolve( "repo" ).toUri() );
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            CCFolder a = repository.getRoot().createFolder( "a" );
            a.createFolder( "b" );
            a.createResource( "r.rpt" ).setData( new ByteArrayInputStream( new byte[1] ) );
        }
    }

    @AfterEach
    public void tearDown()
    {
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
        UserGroupManager.getInstance().deleteGroup( group );
    }

    /**
     * Fetches a folder's rights object under a privileged scope so that the lookup itself is not
     * refused.
     */
    private FolderPermissions permissionsOf( String path )
    {
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            return repository.getFolder( path ).getFolderPermissions();
        }
    }

    /**
     * Reads the rights an account has on a name within a folder, inside that account's scope; the
     * tests pass an empty name to ask about the folder.
     */
    private static int permission( DiskRepository repo, GUID account, String path, String name )
    {
        try( UserAccountScope scope = UserAccountScope.create( account ) )
        {
            return repo.getFolder( path ).getPermission( name );
        }
    }

    @Test
    public void rightsOfUserAndGroupAreSavedAndInheritedFromTheNearestAncestor()
    {
        // The root's right of 1 for user does not reach a, because a's own entries replace it.
        permissionsOf( "/" ).addPermission( 1, user, false );
        permissionsOf( "/a/" ).addPermission( 4, user, false );
        permissionsOf( "/a/" ).addPermission( 2, group, true );
        // Saving writes .inet.permissions inside the folder.
        assertTrue( Files.isRegularFile( dir.resolve( "repo/a/.inet.permissions" ) ) );

        DiskRepository reopened = new DiskRepository( dir.resolve( "repo" ).toUri() );
        // The user's own 4 and the group's 2 combine to 6, read through a newly opened repository.
        assertEquals( 6, permission( reopened, user, "/a/", "r.rpt" ) );
        // b has no rights of its own: those of a, not merged with the root's
        assertEquals( 6, permission( reopened, user, "/a/b/", "" ) );
        assertEquals( 0, permission( reopened, other, "/a/", "r.rpt" ) );
        // The administrator gets 7 without any entry of their own.
        assertEquals( 7, permission( reopened, admin, "/a/", "r.rpt" ) );
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            // A user with rights on the folder can see it in the root's listing.
            assertTrue( reopened.getRoot().getFolders().contains( reopened.getFolder( "/a/" ) ) );
        }
    }

    @Test
    public void withoutReadOrWriteRightAccessIsDenied()
    {
        permissionsOf( "/a/" ).addPermission( 4, user, false );
        try( UserAccountScope scope = UserAccountScope.create( other ) )
        {
            CCFolder a = repository.getFolder( "/a/" );
            // other has no entry on a, so the folder is hidden and its contents are refused.
            assertFalse( a.isReadable() );
            assertFalse( repository.getRoot().getFolders().contains( a ) );
            assertThrows( AccessDeniedException.class, () -> a.getResource( "r.rpt" ) );
        }
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            CCFolder a = repository.getFolder( "/a/" );
            assertNotNull( a.getResource( "r.rpt" ) );
            // With 4 alone, user can read, but each change below is denied.
            assertFalse( a.isWritable() );
            assertThrows( AccessDeniedException.class, () -> a.createResource( "n.rpt" ) );
            assertThrows( AccessDeniedException.class, () -> a.createFolder( "c" ) );
            assertThrows( AccessDeniedException.class, () -> a.getFolder( "b" ).delete() );
        }
        // The refused delete left the folder on disk.
        assertTrue( Files.isDirectory( dir.resolve( "repo/a/b" ) ) );
    }

    @Test
    public void legacyXmlRightsAreReadAndConverted() throws Exception
    {
        String name = "legacy" + new GUID();
        // Gives user a system login name so that the user entry in the XML can match it.
        UserManager.getInstance().updateLoginSettings( user, List.of( new LoginSettings( "system", name ) ), Collections.emptyList() );
        // A legacy file with a user entry of 5, a group entry of 2, and a wildcard role of 4.
        Files.writeString( dir.resolve( "repo/a/reportPermissions.xml" ), "<?xml version=\"1.0\"?><permissions><pattern name=\"*\">"
            + "<user name=\"" + name + "\" permission=\"5\"/><role name=\"" + groupName + "\" permission=\"2\"/><role name=\"*\" permission=\"4\"/>"
            + "</pattern></permissions>" );
        // user gets 7 from its own 5, the group's 2, and the wildcard's 4, while other gets only
        // the wildcard's 4.
        assertEquals( 7, permission( repository, user, "/a/", "r.rpt" ) );
        assertEquals( 4, permission( repository, other, "/a/", "r.rpt" ) );

        // saving writes the converted rights in the new form, which wins from then on
        permissionsOf( "/a/" ).addPermission( 1, other, false );
        assertTrue( Files.isRegularFile( dir.resolve( "repo/a/.inet.permissions" ) ) );
        assertEquals( 7, permission( repository, user, "/a/", "r.rpt" ) );
        // other now has its new 1 plus the converted wildcard's 4, which gives 5.
        assertEquals( 5, permission( repository, other, "/a/", "r.rpt" ) );
    }

    @Test
    public void aRightThatCanNotBeSavedIsNotKept() throws Exception
    {
        Files.writeString( dir.resolve( "repo/a/reportPermissions.xml" ),
                           "<?xml version=\"1.0\"?><permissions><pattern name=\"*\"><role name=\"*\" permission=\"4\"/></pattern></permissions>" );
        // a folder in the place of the rights file: saving fails
        Files.createDirectory( dir.resolve( "repo/a/.inet.permissions" ) );
        FolderPermissions a = permissionsOf( "/a/" );
        a.addPermission( 1, other, false );
        try( UserAccountScope scope = UserAccountScope.create( other ) )
        {
            // other still has only the wildcard's 4 from the XML, so the addition that could not
            // be saved left nothing behind.
            assertEquals( 4, a.getPermission( "r.rpt" ) );
        }
    }

    @Test
    public void rightsTravelWithAFolderCopy()
    {
        permissionsOf( "/a/" ).addPermission( 5, user, false );
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            CCFolder target = repository.getRoot().createFolder( "t" );
            // The copy of a into t is made under a privileged scope.
            assertTrue( repository.copy( repository.getFolder( "/a/" ), target ) );
        }
        // The copied folder gets its own rights file.
        assertTrue( Files.isRegularFile( dir.resolve( "repo/t/a/.inet.permissions" ) ) );
        assertEquals( 5, permission( repository, user, "/t/a/", "r.rpt" ) );
        // t itself gains no rights from the child copied into it.
        assertEquals( 0, permission( repository, user, "/t/", "" ) );
    }
}
