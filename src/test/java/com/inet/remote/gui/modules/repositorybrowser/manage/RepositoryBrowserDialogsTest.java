/*
 * Runs the repository browser's dialogs in memory. setUp makes an Echo2 application active and,
 * under a privileged scope, fills a temporary disk repository with the folders sales and hr and a
 * few small reports, some tagged and one dated back to OLD. Each test opens the module page with
 * openBrowser, selects items by clicking buttons in the tree and list, and finds each dialog as
 * the newest window of its title in the default window's content. Assertions check both what the
 * dialogs show and what the repository holds afterwards. The field scope keeps one user scope open
 * for a whole test; tearDown closes it, stops the indexer, resets the permission switch and
 * restores the repository.
 */
package com.inet.remote.gui.modules.repositorybrowser.manage;

import static com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModuleTest.click;
import static com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModuleTest.find;
import static com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModuleTest.labels;
import static com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModuleTest.resourceGrid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.echo2.ConfirmationDialog;
import com.inet.remote.gui.echo2.DateTextField;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModule;
import com.inet.remote.gui.modules.repositorybrowser.directorytree.DirectoryTreeView;
import com.inet.remote.gui.modules.repositorybrowser.properties.ReportPropertiesPane;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchPanel;
import com.inet.remote.gui.modules.repositorybrowser.view.ResourceView;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.Repository;
import com.inet.repository.localfile.DiskRepository;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.TextArea;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;

/**
 * The dialogs of the repository browser (search, tags, move and copy, folder rights), opened from the
 * browser's views in an active Echo2 application on a disk repository, and used by clicks and typing.
 */
public class RepositoryBrowserDialogsTest
{
    /**
     * The search test types this day into the date fields, so only budget.rpt passes the date
     * filter.
     */
    private static final long OLD = 1_000_000_000_000L; // 2001-09-09

    @TempDir
    Path dir;

    private MainRemoteApplication app;

    private Repository repository;

    /**
     * Set by tests that need one user for their whole run; tearDown closes it if set.
     */
    private UserAccountScope scope;

    private ContentPane page;

    private DirectoryTreeView treeView;

    private ResourceView view;

    @BeforeEach
    void setUp() throws Exception
    {
        app = new MainRemoteApplication( "/repositorybrowser.embedded" );
        app.setLocale( Locale.ENGLISH );
        ApplicationInstance.setActive( app );
        app.doInit();
        repository = new DiskRepository( dir.toUri() );
        LicensedTestRepository.activate( repository );
        // The content is created in a privileged scope, which is closed before any test opens its
        // own scope.
        try( UserAccountScope privileged = UserAccountScope.createPrivileged() )
        {
            CCFolder sales = repository.getRoot().createFolder( "sales" );
            write( sales, "Quarter report.rpt" ).addTag( "finance" );
            CCResource budget = write( sales, "budget.rpt" );
            budget.addTag( "finance" );
            // Only budget.rpt is dated back; the other reports keep the time of the run, which the
            // date search tells apart.
            budget.setLastModifiedDate( OLD );
            write( repository.getRoot().createFolder( "hr" ), "staff list.rpt" );
            write( repository.getRoot(), "quarterly report.rpt" );
        }
    }

    @AfterEach
    void tearDown()
    {
        // Called for every test, although only the search test starts the indexer.
        repository.stopIndexer();
        if( scope != null )
        {
            scope.close();
        }
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
        ApplicationInstance.setActive( null );
        LicensedTestRepository.restore();
    }

    private static CCResource write( CCFolder folder, String name ) throws Exception
    {
        CCResource resource = folder.createResource( name );
        // setData has to report success, so a failed write stops setUp. The content is the name's
        // bytes, so budget.rpt is 10 bytes long, which the copy test checks later.
        assertTrue( resource.setData( new ByteArrayInputStream( name.getBytes() ) ) );
        return resource;
    }

    /** opens the browser as the host does and finds its two views */
    private void openBrowser()
    {
        // Tests that need a user set scope before calling this.
        page = new RepositoryBrowserEchoModule().buildContentPane( new ModuleManager() );
        treeView = find( page, DirectoryTreeView.class ).get( 0 );
        view = find( page, ResourceView.class ).get( 0 );
    }

    @Test
    void searchByTextFieldAndDateSwitchesScopeAndCloses() throws Exception
    {
        // A privileged scope kept open until tearDown.
        scope = UserAccountScope.createPrivileged();
        repository.startIndexer();
        repository.getSearchEngine().getIndexer().getIndexCount();
        openBrowser();
        click( treeView, "sales" );

        click( view, "Search" );
        WindowPane dialog = window( "Search" );
        // The text holds two words. Only "Quarter report.rpt" in sales matches at first;
        // "quarterly report.rpt" lies in the root, outside the folder scope.
        find( dialog, TextField.class ).get( 0 ).setText( "quarter report" );
        click( dialog, "OK" );
        assertFalse( isOpen( dialog ) );
        assertEquals( Set.of( "Quarter report.rpt" ), listed() );
        SearchPanel panel = find( view, SearchPanel.class ).get( 0 );
        assertTrue( labels( panel ).contains( "1 report found" ), labels( panel ).toString() );

        // both words are searched in the whole repository, then in the folder again
        click( panel, repository.getRoot().getName() );
        // The button with the root's name widens the scope, and the count label changes to two
        // reports; ".../sales" below returns to the starting folder.
        assertEquals( Set.of( "Quarter report.rpt", "quarterly report.rpt" ), listed() );
        assertTrue( labels( panel ).contains( "2 reports found" ), labels( panel ).toString() );
        click( panel, ".../sales" );
        assertEquals( Set.of( "Quarter report.rpt" ), listed() );

        // only the tags, only reports changed on the day of OLD; the dialog reopens with the last query
        click( view, "Search" );
        // window() picks the newest window of that title, so the reopened dialog is found, not the
        // closed one.
        dialog = window( "Search" );
        TextField text = find( dialog, TextField.class ).get( 0 );
        assertEquals( "quarter report", text.getText() );
        text.setText( "finance" );
        for( CheckBox box : find( dialog, CheckBox.class ) )
        {
            // Every field box named here is cleared; boxes with other texts keep their state.
            if( Set.of( "Author", "Comment", "Keywords", "File name", "Subject", "Content", "Title" ).contains( box.getText() ) )
            {
                box.setSelected( false );
            }
        }
        // The Date button is pressed before the DateTextField inputs are filled.
        click( dialog, "Date" );
        for( DateTextField date : find( dialog, DateTextField.class ) )
        {
            date.setText( "2001-09-09" );
        }
        click( dialog, "OK" );
        // Both sales reports carry the tag finance, but only budget.rpt has the date of OLD, so
        // one result is left.
        assertEquals( Set.of( "budget.rpt" ), listed() );

        button( panel, "Close the search results" ).doAction();
        assertTrue( find( view, SearchPanel.class ).isEmpty() );
        // Closing returns to sales with both its reports. listed returns a set, so the grid's
        // order does not matter.
        assertEquals( Set.of( "budget.rpt", "Quarter report.rpt" ), listed() );
    }

    @Test
    void editedTagsAreSavedAndShown() throws Exception
    {
        openBrowser();
        click( treeView, "sales" );
        // The report selected in the grid is the one the Tags button then edits.
        click( resourceGrid( view ), "budget.rpt" );
        click( view, "Tags" );
        WindowPane dialog = window( "Tags of \"budget.rpt\"" );
        TextArea area = find( dialog, TextArea.class ).get( 0 );
        assertEquals( "finance", area.getText() );
        // Typed as "finance, Q1 ,urgent"; the saved tags come back split at commas, trimmed and
        // lowercased, as finance, q1 and urgent.
        area.setText( "finance, Q1 ,urgent" );
        click( dialog, "OK" );

        assertFalse( isOpen( dialog ) );
        assertEquals( Set.of( "finance", "q1", "urgent" ), new HashSet<>( repository.getResource( "/sales/budget.rpt" ).getTags() ) );
        List<String> shown = labels( find( page, ReportPropertiesPane.class ).get( 0 ) );
        // One label of the properties pane lists the tags; it is checked for two of them without
        // assuming their order.
        assertTrue( shown.stream().anyMatch( l -> l.contains( "urgent" ) && l.contains( "q1" ) ), shown.toString() );
    }

    @Test
    void moveAndCopyResourcesAndFoldersIntoTargetFolder() throws Exception
    {
        openBrowser();
        click( treeView, "sales" );
        click( resourceGrid( view ), "budget.rpt" );
        click( view, "Move" );
        WindowPane dialog = window( "Move" );
        // The name field starts with the selected resource's name.
        assertEquals( "budget.rpt", find( dialog, TextField.class ).get( 0 ).getText() );
        // hr is chosen as the target by its button in the dialog's own folder tree.
        click( dialog, "hr" );
        click( dialog, "OK" );
        assertFalse( isOpen( dialog ) );
        assertNull( repository.getResource( "/sales/budget.rpt" ) );
        assertNotNull( repository.getResource( "/hr/budget.rpt" ) );
        // The list of sales is reloaded after the move and shows only the report left there.
        assertEquals( Set.of( "Quarter report.rpt" ), listed() );

        click( resourceGrid( view ), "Quarter report.rpt" );
        click( view, "Copy" );
        dialog = window( "Copy" );
        click( dialog, "hr" );
        // The surrounding spaces are dropped from the stored name, as the lookup without them
        // shows.
        find( dialog, TextField.class ).get( 0 ).setText( " Copy of quarter.rpt " );
        click( dialog, "OK" );
        assertNotNull( repository.getResource( "/sales/Quarter report.rpt" ) );
        assertNotNull( repository.getResource( "/hr/Copy of quarter.rpt" ) );
        // The source stays, and no copy exists under its old name.
        assertNull( repository.getResource( "/hr/Quarter report.rpt" ) );

        // a new name taken in the target: refused, nothing replaced
        click( view, "Copy" );
        dialog = window( "Copy" );
        click( dialog, "hr" );
        find( dialog, TextField.class ).get( 0 ).setText( "budget.rpt" );
        click( dialog, "OK" );
        assertTrue( labels( windows() ).contains( "\"Quarter report.rpt\" could not be copied there." ), labels( windows() ).toString() );
        // The existing budget.rpt in hr still has the 10 bytes of its name, not the 18 of "Quarter
        // report.rpt", so the refused copy replaced nothing.
        assertEquals( "budget.rpt".length(), repository.getResource( "/hr/budget.rpt" ).getSize() );
        // After the refusal the copy dialog stays open and is closed by Cancel.
        click( dialog, "Cancel" );

        // the folder hr into sales: it stays selected at its new place
        click( treeView, "hr" );
        // Move on the tree view acts on the selected folder, not on the report still selected in
        // the list.
        click( treeView, "Move" );
        dialog = window( "Move" );
        click( dialog, "sales" );
        click( dialog, "OK" );
        assertNull( repository.getFolder( "/hr/" ) );
        assertNotNull( repository.getResource( "/sales/hr/Copy of quarter.rpt" ) );
        // The list now shows hr's content at its new place: the moved budget.rpt, the copy and
        // staff list.rpt.
        assertEquals( Set.of( "budget.rpt", "Copy of quarter.rpt", "staff list.rpt" ), listed() );
        assertTrue( folderTexts().contains( "hr" ), folderTexts().toString() );

        // into itself: refused with its message, the dialog stays open
        click( treeView, "Move" );
        dialog = window( "Move" );
        click( dialog, "hr" );
        click( dialog, "OK" );
        assertTrue( isOpen( dialog ) );
        // The refusal message is shown in the default window's content, not inside the dialog.
        assertTrue( labels( windows() ).contains( "\"hr\" could not be moved there." ), labels( windows() ).toString() );
        assertNotNull( repository.getFolder( "/sales/hr/" ) );
        click( dialog, "Cancel" );

        // hr as "team" into the root
        click( treeView, "Copy" );
        dialog = window( "Copy" );
        // The root is picked by its name, which is the temporary folder's name.
        click( dialog, repository.getRoot().getName() );
        find( dialog, TextField.class ).get( 0 ).setText( "team" );
        click( dialog, "OK" );
        assertNotNull( repository.getResource( "/team/budget.rpt" ) );
        // Copying keeps the source folder; the copy under the new name holds the same reports.
        assertNotNull( repository.getResource( "/sales/hr/budget.rpt" ) );
        assertTrue( folderTexts().contains( "team" ), folderTexts().toString() );
    }

    @Test
    void folderRightsAreEditedAndSaved() throws Exception
    {
        // tearDown sets this key back to null after the test.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        // Eight characters of a new GUID keep the user and group names from colliding with
        // accounts or groups made elsewhere.
        String suffix = new GUID().toString().substring( 0, 8 );
        GUID ann = user( "ann" + suffix ), bob = user( "bob" + suffix );
        String groupName = "staff" + suffix;
        GUID group = UserGroupManager.getInstance().createGroup( groupName, UsersAndGroups.GROUPTYPE_STANDARD, new MutableUserGroupData() );
        try
        {
            try( UserAccountScope privileged = UserAccountScope.createPrivileged() )
            {
                // Rights 7 give the first user r, w and x on the root, which sales inherits.
                repository.getRoot().getFolderPermissions().addPermission( 7, ann, false );
            }
            // This user's scope stays open in scope for the rest of the test, so the browser acts
            // with this user's rights.
            scope = UserAccountScope.create( ann );
            openBrowser();
            click( treeView, "sales" );

            // inherited from the root: new ones start empty; copied ones, then add a user and a group
            click( treeView, "Permissions" );
            WindowPane dialog = window( "Permissions" );
            // The label holds its sentence and the defining folder's path, joined by a newline.
            assertTrue( labels( dialog ).contains( "The rights of this folder are defined by the folder\n/" + repository.getRoot().getName() ), labels( dialog ).toString() );
            click( dialog, "Define new rights" );
            // Define new rights starts from an empty list; Copy these rights starts from the
            // inherited entries.
            assertEquals( List.of(), entries( dialog ) );
            click( dialog, "Cancel" );
            click( treeView, "Permissions" );
            dialog = window( "Permissions" );
            click( dialog, "Copy these rights" );
            // An entry reads as the name, two spaces and the rwx string, the form entries()
            // matches.
            assertEquals( List.of( "ann" + suffix + "  rwx" ), entries( dialog ) );
            // a disabled editor offers no button that changes the rights
            PermissionEditorPanel editor = find( dialog, PermissionEditorPanel.class ).get( 0 );
            // Switching the editor off and on again shows that the add button follows the editor's
            // enabled state.
            editor.setEnabled( false );
            assertFalse( button( dialog, "Add a user" ).isEnabled() );
            editor.setEnabled( true );
            assertTrue( button( dialog, "Add a user" ).isEnabled() );

            button( dialog, "Add a user" ).doAction();
            WindowPane input = window( "Add a user" );
            find( input, TextField.class ).get( 0 ).setText( "nobody" + suffix );
            // Rights 4 tick only the r box.
            rights( input, 4 );
            click( input, "OK" );
            // An unknown name keeps the input dialog open with its message, so the same dialog is
            // reused with a valid name.
            assertTrue( labels( input ).contains( "Unknown name: nobody" + suffix ) );
            find( input, TextField.class ).get( 0 ).setText( "bob" + suffix );
            click( input, "OK" );
            assertFalse( isOpen( input ) );

            button( dialog, "Add a user" ).doAction();
            input = window( "Add a user" );
            find( input, TextField.class ).get( 0 ).setText( "bob" + suffix );
            click( input, "OK" );
            // A second entry for the same user is refused.
            assertTrue( labels( input ).contains( "There is already an entry of this name." ) );
            click( input, "Cancel" );

            button( dialog, "Add a role" ).doAction();
            input = window( "Add a role" );
            find( input, TextField.class ).get( 0 ).setText( groupName );
            // Rights 6 tick r and w but not x, shown as rw-.
            rights( input, 6 );
            click( input, "OK" );
            // The second user was added with the boxes still set to 4 from the refused first try,
            // so the entry shows r--.
            assertEquals( List.of( "ann" + suffix + "  rwx", "bob" + suffix + "  r--", groupName + "  rw-" ), entries( dialog ) );

            // edit bob, remove the group, save
            click( dialog, "bob" + suffix + "  r--" );
            button( dialog, "Edit the selected entry" ).doAction();
            input = window( "Edit user" );
            // The first box is r, ticked because the entry has r.
            assertTrue( find( input, CheckBox.class ).get( 0 ).isSelected(), "the entry's rights are shown" );
            rights( input, 7 );
            click( input, "OK" );
            click( dialog, groupName + "  rw-" );
            button( dialog, "Remove the selected entry" ).doAction();
            assertEquals( List.of( "ann" + suffix + "  rwx", "bob" + suffix + "  rwx" ), entries( dialog ) );
            click( dialog, "OK" );
            assertFalse( isOpen( dialog ) );
            CCFolder sales = repository.getFolder( "/sales/" );
            // Only the two users are saved; the group removed in the dialog does not appear.
            assertEquals( Set.of( ann, bob ), sales.getFolderPermissions().getPermissionUrlObject().getPermissions().getUserIds() );
            try( UserAccountScope asBob = UserAccountScope.create( bob ) )
            {
                // Checked from the second user's own scope: that user now has rights 7 for a
                // report name in sales.
                assertEquals( 7, sales.getPermission( "x.rpt" ) );
            }

            // taking away one's own read right asks first; "No" keeps the old rights
            click( treeView, "Permissions" );
            dialog = window( "Permissions" );
            click( dialog, "ann" + suffix + "  rwx" );
            button( dialog, "Edit the selected entry" ).doAction();
            input = window( "Edit user" );
            // Rights 1 keep only x and take away the current user's own read right, which makes
            // the dialog ask before saving.
            rights( input, 1 );
            click( input, "OK" );
            click( dialog, "OK" );
            WindowPane confirm = find( windows(), ConfirmationDialog.class ).get( 0 );
            click( confirm, "No" );
            assertTrue( repository.getFolder( "/sales/" ).isReadable() );
            // No keeps the folder readable and the dialog open; the second OK below asks again,
            // and Yes saves.
            assertTrue( isOpen( dialog ) );
            click( dialog, "OK" );
            click( find( windows(), ConfirmationDialog.class ).get( 0 ), "Yes" );
            assertFalse( isOpen( dialog ) );
            // a fresh folder: a cached one rereads its rights only when the file is newer than its last read
            assertFalse( repository.getFolder( "/sales/" ).isReadable() );
            // Rights 1 from the edited entry are now in effect for the current user.
            assertEquals( 1, repository.getFolder( "/sales/" ).getPermission( "x.rpt" ) );
        }
        finally
        {
            // The group is deleted even when an assertion fails; the users made by user() are not
            // deleted.
            UserGroupManager.getInstance().deleteGroup( group );
        }
    }

    private static GUID user( String name )
    {
        GUID id = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() ).getID();
        // Gives the new account a login name, by which the add-user dialog finds it.
        UserManager.getInstance().updateLoginSettings( id, List.of( new LoginSettings( "test", name ) ), Collections.emptyList() );
        return id;
    }

    /** ticks the boxes r, w and x of an input dialog to the given rights */
    private static void rights( WindowPane input, int rights )
    {
        List<CheckBox> boxes = find( input, CheckBox.class );
        for( int i = 0; i < 3; i++ )
        {
            // Box i is ticked when bit 4 >> i is set. For rights 6: 4 & 6 and 2 & 6 are non-zero,
            // 1 & 6 is zero, so r and w are ticked.
            boxes.get( i ).setSelected( (rights & (4 >> i)) != 0 );
        }
    }

    /** @return the texts of the entries in the permission tree of the dialog */
    private static List<String> entries( WindowPane dialog )
    {
        List<String> result = new ArrayList<>();
        for( Button button : find( find( dialog, PermissionTree.class ).get( 0 ), Button.class ) )
        {
            // Only buttons ending in two spaces and three right letters count as entries; other
            // buttons in the tree do not match.
            if( button.getText().matches( ".*  [r-][w-][x-]" ) )
            {
                result.add( button.getText() );
            }
        }
        return result;
    }

    private boolean isOpen( WindowPane window )
    {
        // A window no longer attached to the component tree has no parent and counts as closed.
        return window.getParent() != null;
    }

    /** @return the pane the dialogs open in */
    private ContentPane windows()
    {
        return app.getDefaultWindow().getContent();
    }

    /** @return the newest open window of that title */
    private WindowPane window( String title )
    {
        List<WindowPane> windows = find( windows(), WindowPane.class );
        // find lists windows in child order, so reversing puts the most recently added window
        // first when titles repeat.
        Collections.reverse( windows );
        return windows.stream().filter( w -> title.equals( w.getTitle() ) ).findFirst().get();
    }

    /** @return the names of the listed resources */
    private Set<String> listed()
    {
        // A sorted set makes the comparison independent of the grid's order and drops repeated
        // names.
        Set<String> names = new TreeSet<>();
        for( Button button : find( resourceGrid( view ), Button.class ) )
        {
            names.add( button.getText() );
        }
        return names;
    }

    /** @return the names in the folder tree */
    private List<String> folderTexts()
    {
        List<String> result = new ArrayList<>();
        for( Button button : find( treeView.getTree().getView(), Button.class ) )
        {
            // Only buttons with an icon, the folder nodes, are kept.
            if( button.getIcon() != null )
            {
                result.add( button.getText() );
            }
        }
        return result;
    }

    private static Button button( Component root, String toolTip )
    {
        // Buttons are matched by tooltip here because some carry no text.
        return find( root, Button.class ).stream().filter( b -> toolTip.equals( b.getToolTipText() ) ).findFirst().get();
    }
}
