/*
 * Checks the task planner's result action that writes job result files into the active repository.
 * A definition names a "repo:" folder and a file name format; the factory validates it and builds
 * an action whose handle method writes each FileResult into that folder, creating missing folders.
 * Failures surface as TaskExecutionException, with FileCannotBeWritten when the target cannot be
 * written. The factory's information fields and availability depend on whether a repository is
 * active and on the current user's rights. Tests that call LicensedTestRepository.restore check
 * the behaviour once no repository is active.
 */
package com.inet.repository.taskplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.repository.ActiveRepositoryTestBase;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.RepositoryChecks;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.common.SummaryEntry;
import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.error.TaskPlannerCodes;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.field.Field;
import com.inet.taskplanner.server.api.field.FilenameField;
import com.inet.taskplanner.server.api.field.FolderField;
import com.inet.taskplanner.server.api.field.LabelField;
import com.inet.taskplanner.server.api.field.LinkField;
import com.inet.taskplanner.server.api.job.JobResultContainer;
import com.inet.taskplanner.server.api.result.FileResult;
import com.inet.taskplanner.server.api.result.Result;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The task planner's result action: job result files stored in the active repository.
 */
class RepositoryResultActionTest extends ActiveRepositoryTestBase
{
    private final RepositoryResultActionFactory factory = new RepositoryResultActionFactory();

    /**
     * Builds a definition of the repository kind with the folder and format properties; either may
     * be null or blank for the validation checks.
     */
    private static ResultActionDefinition definition( String folder, String format )
    {
        ResultActionDefinition definition = new ResultActionDefinition( RepositoryResultActionFactory.EXTENSION_NAME );
        definition.setProperty( RepositoryResultActionFactory.PROPERTY_REPOSITORY_FOLDER, folder );
        definition.setProperty( RepositoryResultActionFactory.PROPERTY_FILENAME_FORMAT, format );
        return definition;
    }

    /**
     * Arguments come as name and content pairs, so their count must be even; all results go into
     * one container with no extra properties.
     */
    private static List<JobResultContainer> results( String... nameAndContent )
    {
        List<Result> results = new ArrayList<>();
        for( int i = 0; i < nameAndContent.length; i += 2 )
        {
            results.add( new FileResult( nameAndContent[i], nameAndContent[i + 1].getBytes( StandardCharsets.UTF_8 ) ) );
        }
        return Collections.singletonList( new JobResultContainer( results, Collections.emptyMap() ) );
    }

    /**
     * Reads the whole resource as UTF-8 text and closes the stream afterwards.
     */
    private static String content( CCResource resource ) throws Exception
    {
        try( InputStream in = resource.getDataStream( false ) )
        {
            return new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
    }

    @Test
    void storesTwoFilesUnderTheChosenFolder() throws Exception
    {
        // the folder as the file chooser writes it: "repo:" and the encoded path; "C++ out" does not exist yet
        ResultActionDefinition definition = definition( "repo:/jobs/C++%20out/", "[filename] [date]" );
        factory.validate( definition, null );
        // The GUID is passed as the task ID; other tests pass null there.
        RepositoryResultAction action = factory.createInstanceFrom( definition, new GUID() );
        action.handle( results( "a.pdf", "A1", "b.txt", "B1" ) );
        // a second run replaces the files of the first
        action.handle( results( "a.pdf", "A2", "b.txt", "B2" ) );
        // Once handle has finished, the progress reads 100.
        assertEquals( 100, action.getProgress() );

        // The path "/jobs/C++ out/" now exists, so "%20" was decoded to a space and the missing
        // folders were created.
        CCFolder target = repository.getFolder( "/jobs/C++ out/" );
        assertNotNull( target );
        List<CCResource> files = target.getResources();
        assertEquals( 2, files.size() );
        for( CCResource file : files )
        {
            // "[filename]" becomes the result name without its extension and "[date]" a
            // four-two-two digit date; the extension is appended after the format, so "a.pdf"
            // gives "a ", the date and ".pdf".
            assertTrue( file.getName().matches( "[ab] \\d{4}-\\d{2}-\\d{2}\\.(pdf|txt)" ), file.getName() );
            // Only two files exist and they hold the second run's content, so files with the same
            // name are overwritten.
            assertEquals( file.getName().startsWith( "a" ) ? "A2" : "B2", content( file ) );
        }
    }

    @Test
    void slashInTheFormatCreatesSubfolders() throws Exception
    {
        // "out/" in the format puts the file into an "out" subfolder of the chosen root.
        factory.createInstanceFrom( definition( "repo:/", "out/[filename]" ), null ).handle( results( "r.pdf", "R" ) );
        assertEquals( "R", content( repository.getResource( "/out/r.pdf" ) ) );
    }

    @Test
    void validateRefusesMissingFolderOrFormat()
    {
        // A null folder, a blank folder and an empty format are each refused.
        assertThrows( ValidationException.class, () -> factory.validate( definition( null, "[filename]" ), null ) );
        assertThrows( ValidationException.class, () -> factory.validate( definition( " ", "[filename]" ), null ) );
        assertThrows( ValidationException.class, () -> factory.validate( definition( "repo:/a/", "" ), null ) );
    }

    @Test
    void folderThatCanNotBeWrittenFails() throws Exception
    {
        // a file stands where the folder should be created
        repository.getRoot();
        // getRoot above creates the repository directory on disk; the plain file written there
        // directly means the action finds a file where it must create the folder.
        Files.writeString( dir.resolve( "repo" ).resolve( "blocked" ), "x" );
        RepositoryResultAction action = factory.createInstanceFrom( definition( "repo:/blocked/", "[filename]" ), null );
        TaskExecutionException e = assertThrows( TaskExecutionException.class, () -> action.handle( results( "a.pdf", "A" ) ) );
        assertEquals( TaskPlannerCodes.FileCannotBeWritten, e.getCode() );
        // a folder the user may only read
        GUID user = RepositoryChecks.readRightOnOpenFolder( repository.getRoot() );
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        // The action is built and run in this user's scope, so the write check applies to that
        // user.
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            RepositoryResultAction readOnly = factory.createInstanceFrom( definition( "repo:/open/", "[filename]" ), null );
            e = assertThrows( TaskExecutionException.class, () -> readOnly.handle( results( "a.pdf", "A" ) ) );
            assertEquals( TaskPlannerCodes.FileCannotBeWritten, e.getCode() );
        }
        finally
        {
            // Reset in finally so later tests run with permission checks off.
            ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
        }
        // without an active repository nothing is written
        RepositoryResultAction other = factory.createInstanceFrom( definition( "repo:/x/", "[filename]" ), null );
        LicensedTestRepository.restore();
        assertThrows( TaskExecutionException.class, () -> other.handle( results( "a.pdf", "A" ) ) );
        assertFalse( Files.exists( dir.resolve( "repo" ).resolve( "x" ) ) );
    }

    @Test
    void summaryShowsFolderAndFormat()
    {
        // The summary lists the folder first and the format second, as set in the definition.
        List<SummaryEntry> entries = factory.getSummary( definition( "repo:/x/", "[filename]" ) ).getEntries();
        assertEquals( "repo:/x/", entries.get( 0 ).getValue() );
        assertEquals( "[filename]", entries.get( 1 ).getValue() );
    }

    @Test
    void informationWithAndWithoutActiveRepository()
    {
        // With an active repository there are two fields: a folder chooser limited to the "repo"
        // protocol and a file name field defaulting to "[filename] [date] [time]".
        List<? extends Field> fields = factory.getInformation( null ).getFields();
        assertEquals( 2, fields.size() );
        assertEquals( Collections.singletonList( "repo" ), ( (FolderField)fields.get( 0 ) ).getProtocols() );
        assertInstanceOf( FilenameField.class, fields.get( 1 ) );
        assertEquals( "[filename] [date] [time]", fields.get( 1 ).getValue() );
        assertNotNull( factory.getInformation( null ).getIcon() );

        LicensedTestRepository.restore();
        // Without one, a label and a link to the repository category of the configuration manager
        // take their place.
        fields = factory.getInformation( null ).getFields();
        assertInstanceOf( LabelField.class, fields.get( 0 ) );
        assertEquals( "../configmanager/system/Default/dialog/category.repository", ( (LinkField)fields.get( 1 ) ).getValue() );
    }

    @Test
    void availableOnlyWithBrowserRightAndActiveRepository()
    {
        // With system permissions off, the action is available without any user or right.
        assertTrue( factory.isAvailable() );
        UserAccount user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() );
        MutableUserGroupData data = new MutableUserGroupData();
        data.put( UsersAndGroups.FIELD_PERMISSIONS, Set.of( RepositoryServerPlugin.MODULE_REPOSITORYBROWSER ) );
        // The group name holds the user's ID so it does not clash with other groups; it is deleted
        // in finally.
        GUID group = UserGroupManager.getInstance().createGroup( "browsers " + user.getID(), UsersAndGroups.GROUPTYPE_STANDARD, data );
        UserGroupManager.getInstance().addUserToGroup( user.getID(), group );
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        try
        {
            assertFalse( factory.isAvailable() ); // nobody signed in
            try( UserAccountScope scope = UserAccountScope.create( user.getID() ) )
            {
                // The user gets the repository browser right through the group's permission set.
                assertTrue( factory.isAvailable() );
                // without a repository only the configuration could help, and the user may not configure
                LicensedTestRepository.restore();
                // Losing the repository turns the action off even though the user still has the
                // browser right.
                assertFalse( factory.isAvailable() );
            }
        }
        finally
        {
            ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
            UserGroupManager.getInstance().deleteGroup( group );
        }
    }
}
