/*
 * Checks the setup wizard steps that move old name-based home folders to ID-based paths, turn the
 * legacy home-rights XML in the configuration into group values and memberships, and rewrite
 * task-planner paths that point into old home folders. Each test gives its login names a random
 * six-character suffix, so its users do not clash with accounts left in the shared user store by
 * other tests. After each test the cleanup calls LicensedTestRepository.restore, clears the
 * repository configuration and both rights keys, and empties the shared wizard error list that
 * several tests count. The tests expect hasPendingTasks to be true before a step runs and false
 * after it.
 */
package com.inet.repository.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.repository.CCFolder;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.setupwizard.api.EmptyStepConfig;
import com.inet.setupwizard.api.StepExecutionWarnings;
import com.inet.taskplanner.server.api.TaskDefinition;
import com.inet.taskplanner.server.api.TaskPlanner;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.job.JobDefinition;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The setup wizard's migrations of old home folders, their rights and the task paths into them.
 */
class MigrationStepsTest
{
    /**
     * JUnit gives each test a fresh temporary directory; the file-system repository is created
     * inside it.
     */
    @TempDir
    Path dir;

    private final Configuration config = ConfigurationManager.getInstance().getCurrent();

    /**
     * JUnit creates a new instance for each test method, so each test gets its own suffix from the
     * first six characters of a new GUID.
     */
    private final String suffix = new GUID().toString().substring( 0, 6 );

    @AfterEach
    void cleanUp()
    {
        LicensedTestRepository.restore();
        RepositoryManager.getInstance().clearConfig();
        // Putting null clears the key, so a leftover legacy value cannot give the next test's step
        // pending work.
        config.put( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey(), null );
        config.put( "userdirectories.permissions.corrupted", null );
        // The error list is shared through StepExecutionWarnings.get(), so a report left here
        // would break the exact error counts checked by later tests.
        StepExecutionWarnings.get().getErrors().clear();
    }

    /**
     * Creates a standard account with a "system" login of the given name; the migrations match old
     * folders and legacy entries by this login name.
     */
    private static UserAccount user( String name )
    {
        UserAccount user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() );
        UserManager.getInstance().updateLoginSettings( user.getID(), List.of( new LoginSettings( "system", name ) ), Collections.emptyList() );
        return user;
    }

    private static String newHome( GUID id )
    {
        // Builds the expected new home path from "/users/_", the first three characters of the ID
        // and then the full ID; an ID starting "a1b2" gives "/users/_a1b/a1b2…/".
        return "/users/_" + id.toString().substring( 0, 3 ) + "/" + id + "/";
    }

    /**
     * Reads the home-permission value stored on the standard group of that name, or null when no
     * such group exists.
     */
    private static Integer homeRight( String group )
    {
        UserGroupInfo info = UserGroupManager.getInstance().getGroup( group, UsersAndGroups.GROUPTYPE_STANDARD );
        return info == null ? null : info.getValue( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION );
    }

    private static boolean inGroup( UserAccount user, String group )
    {
        // Membership is tested by comparing group info objects, so it relies on getGroup returning
        // an info equal to the one in the user's group set.
        return UserGroupManager.getInstance().getGroupsForUser( user.getID() ).contains( UserGroupManager.getInstance().getGroup( group, UsersAndGroups.GROUPTYPE_STANDARD ) );
    }

    @Test
    void repositoryMigrationMovesHomeFoldersByName() throws Exception
    {
        // Makes a file-system repository under the temporary directory the active one, so the
        // migration step has folders to move.
        LicensedTestRepository.activate( RepositoryManager.getInstance().createRepository( dir.resolve( "repo" ).toUri() ) );
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        UserAccount ann = user( "ann" + suffix );
        CCFolder old = repository.getRoot().createFolder( "users" ).createFolder( "ann" + suffix );
        old.createResource( "r.rpt" ).setData( new ByteArrayInputStream( new byte[] { 1 } ) );
        // Gives the user rights value 6 on the old folder; after the move the user's ID must still
        // be among the folder's permission users.
        old.getFolderPermissions().addPermission( 6, ann.getID(), false );

        RepositoryMigrationStep step = new RepositoryMigrationStep();
        assertTrue( step.hasPendingTasks() );
        step.execute( new EmptyStepConfig(), Collections.emptyMap() );

        // The old path must be gone and the folder must sit under the ID-based path, found by
        // matching the folder name to the user's login name.
        assertNull( repository.getFolder( "/users/ann" + suffix + "/" ) );
        CCFolder moved = repository.getFolder( newHome( ann.getID() ) );
        assertNotNull( moved.getResource( "r.rpt" ) );
        assertTrue( Arrays.asList( moved.getFolderPermissions().getPermissionUrlObject().getUserIds() ).contains( ann.getID() ) );
        // The step records version "1" in a ".version" file at the repository's root directory.
        assertEquals( "1", Files.readString( dir.resolve( "repo" ).resolve( ".version" ) ) );
        assertFalse( step.hasPendingTasks() );
        assertEquals( Collections.emptyList(), StepExecutionWarnings.get().getErrors() );
    }

    @Test
    void legacyHomeRightsBecomeGroupRights() throws Exception
    {
        UserAccount bob = user( "bob" + suffix );
        String sales = "Sales" + suffix;
        // One "*" pattern holds a known user with 7, an unknown user with 3, a role named like the
        // group with 4, and the wildcard user with 6.
        config.put( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey(), "<permissions><pattern name=\"*\">"
                        + "<user name=\"bob" + suffix + "\" permission=\"7\"/><user name=\"ghost" + suffix + "\" permission=\"3\"/>"
                        + "<role name=\"" + sales + "\" permission=\"4\"/><user name=\"*\" permission=\"6\"/></pattern></permissions>" );
        // With false, names that match no account are not created; the next test runs the same
        // step with true.
        UserDirectoriesPermissionsMigrationStep step = new UserDirectoriesPermissionsMigrationStep( false );
        assertTrue( step.hasPendingTasks() );
        step.execute( new EmptyStepConfig(), Collections.emptyMap() );

        // The role's value goes straight onto the group of that name, the user with 7 joins the
        // full-access group carrying 7, and the wildcard value lands on the all-users group.
        assertEquals( 4, homeRight( sales ) );
        assertTrue( inGroup( bob, "Repository Home - Full Access" ) );
        assertEquals( 7, homeRight( "Repository Home - Full Access" ) );
        assertEquals( 6, (int)UserGroupManager.getInstance().getGroup( UsersAndGroups.GROUPID_ALLUSERS ).getValue( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION ) );
        // an unknown user is dropped unless the step creates users
        assertNull( UserManager.getInstance().findActiveUserAccount( "system", "ghost" + suffix ) );
        // After a successful run the legacy key is removed, which leaves the step nothing pending.
        assertNull( config.get( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey() ) );
        assertFalse( step.hasPendingTasks() );
    }

    @Test
    void unknownLegacyUserIsCreatedWhenAsked() throws Exception
    {
        config.put( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey(),
                    "<permissions><pattern name=\"*\"><user name=\"eve" + suffix + "\" permission=\"3\"/></pattern></permissions>" );
        new UserDirectoriesPermissionsMigrationStep( true ).execute( new EmptyStepConfig(), Collections.emptyMap() );
        // With true the step creates an account for the unknown name, with a "system" login, so it
        // can be found by that login.
        UserAccount eve = UserManager.getInstance().findActiveUserAccount( "system", "eve" + suffix );
        // 3 is not one of the combined levels: one group per bit
        assertTrue( inGroup( eve, "Repository Home - Write" ) );
        assertTrue( inGroup( eve, "Repository Home - Execute" ) );
        assertFalse( inGroup( eve, "Repository Home - Read" ) );
    }

    @Test
    void brokenLegacyRightsAreKeptAsideAndReported() throws Exception
    {
        // A value that is not well-formed XML.
        config.put( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey(), "<broken" );
        new UserDirectoriesPermissionsMigrationStep( false ).execute( new EmptyStepConfig(), Collections.emptyMap() );
        // Exactly one error is reported, the raw text is moved to the "corrupted" key and the
        // legacy key is cleared, so a later run no longer finds it.
        assertEquals( 1, StepExecutionWarnings.get().getErrors().size() );
        assertEquals( "<broken", config.get( "userdirectories.permissions.corrupted" ) );
        assertNull( config.get( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey() ) );
    }

    @Test
    void taskPathsIntoOldHomeFoldersAreRewritten() throws Exception
    {
        UserAccount carl = user( "carl" + suffix );
        TaskDefinition task = new TaskDefinition();
        ResultActionDefinition store = new ResultActionDefinition( "result.repository" );
        // This path spells the user name in upper case, and the rewritten value shows the match
        // ignores case.
        store.setProperty( "repofolder", "/users/CARL" + suffix + "/out/" );
        ResultActionDefinition mail = new ResultActionDefinition( "result.mail" );
        // The same folder on a mail result action stays unchanged, so only the repository result
        // action's folder is rewritten.
        mail.setProperty( "repofolder", "/users/carl" + suffix + "/" );
        JobDefinition report = new JobDefinition( "report" );
        // Two paths joined by ";": only the first lies in the user's folder, while the second
        // folder name has an extra "x" and must not match as a mere prefix.
        report.setProperty( "reports", "/users/carl" + suffix + "/a.rpt;/users/carl" + suffix + "x/b.rpt" );
        task.getResultActions().addAll( List.of( store, mail ) );
        task.getJobs().add( report );
        GUID taskId = TaskPlanner.getInstance().addTask( task );

        // The task step is given a repository migration step; the final check shows it still
        // reports its own message.
        TaskPlannerUserHomeMigrationStep step = new TaskPlannerUserHomeMigrationStep( new RepositoryMigrationStep() );
        step.execute( new EmptyStepConfig(), Collections.emptyMap() );

        TaskDefinition migrated = TaskPlanner.getInstance().getTaskDefinition( taskId );
        String home = newHome( carl.getID() );
        // The "out/" tail after the old home is kept behind the new home path.
        assertEquals( home + "out/", migrated.getResultActions().get( 0 ).getProperty( "repofolder" ) );
        assertEquals( "/users/carl" + suffix + "/", migrated.getResultActions().get( 1 ).getProperty( "repofolder" ) );
        assertEquals( home + "a.rpt;/users/carl" + suffix + "x/b.rpt", migrated.getJobs().get( 0 ).getProperty( "reports" ) );
        // the step names its own work, not the one of the rights migration
        assertEquals( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "userDirTaskplannerMigration.executionMessage" ),
                      step.getExecutionInfoMessage( null ).getMessage() );
    }
}
