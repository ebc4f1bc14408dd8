/*
 * Drives the repository browser's Echo2 module in memory. Each test makes a MainRemoteApplication
 * active for the current thread, builds the module's content pane, and presses buttons through
 * doAction instead of rendering anything. createRepository fills a temporary disk repository with
 * fixed folders and reports and activates it. Assertions read the component tree back through the
 * static helpers find, texts, labels and resourceGrid, which the dialog tests in the manage
 * package also import. Other tests cover the licence message when no repository is activated, the
 * access-denied window with permissions on, and the servlet that serves the embedding page through
 * a Jetty test server.
 */
package com.inet.remote.gui.modules.repositorybrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.directorytree.DirectoryTreeView;
import com.inet.remote.gui.modules.repositorybrowser.properties.ReportPropertiesPane;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchFolder;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchPanel;
import com.inet.remote.gui.modules.repositorybrowser.view.ResourceView;
import com.inet.repository.CCResource;
import com.inet.repository.JettyTestServer;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.Repository;
import com.inet.repository.localfile.DiskRepository;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.AwtImageReference;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;

/**
 * The repository browser's Echo module in an active Echo2 application, on a disk repository, and the
 * Angular page that embeds it.
 */
public class RepositoryBrowserEchoModuleTest
{
    @TempDir
    Path dir;

    /**
     * The active Echo2 application; windows the module opens are looked up in its default window's
     * content, not in the module pane.
     */
    private MainRemoteApplication app;

    @BeforeEach
    void startApplication()
    {
        app = new MainRemoteApplication( "/repositorybrowser.embedded" );
        app.setLocale( Locale.ENGLISH );
        // Made active before doInit so that code run during initialisation already sees this
        // application as the current instance.
        ApplicationInstance.setActive( app );
        app.doInit();
    }

    @AfterEach
    void stop()
    {
        // Echo2 keeps the active instance per thread; clearing it keeps the next test on this
        // thread from seeing this application.
        ApplicationInstance.setActive( null );
        LicensedTestRepository.restore();
    }

    /** root with folders "b", "a" and "a/sub"; "a" holds two plain files and a zipped report with a thumbnail */
    private Repository createRepository() throws Exception
    {
        Files.createDirectories( dir.resolve( "b" ) );
        Files.createDirectories( dir.resolve( "a/sub" ) );
        // The sizes are chosen for the list test: 10 bytes shows as "10 B", and 3000 bytes as "2.9
        // KB" (3000 / 1024 = 2.93). The mixed-case names check that the list sorts alpha, Beta,
        // Zeta without regard to case.
        Files.write( dir.resolve( "a/Zeta.rpt" ), new byte[3000] );
        Files.write( dir.resolve( "a/Beta.rpt" ), new byte[10] );
        try( OutputStream out = Files.newOutputStream( dir.resolve( "a/alpha.rpt" ) );
             ZipOutputStream zip = new ZipOutputStream( out ) )
        {
            // alpha.rpt is a zip whose only entry is a 200 by 100 PNG under Thumbnails/; the
            // properties pane shows it scaled to a width of 96.
            zip.putNextEntry( new ZipEntry( "Thumbnails/thumbnail.png" ) );
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write( new BufferedImage( 200, 100, BufferedImage.TYPE_INT_RGB ), "png", png );
            zip.write( png.toByteArray() );
        }
        Repository repository = new DiskRepository( dir.toUri() );
        LicensedTestRepository.activate( repository );
        return repository;
    }

    private ContentPane openModule()
    {
        return new RepositoryBrowserEchoModule().buildContentPane( new ModuleManager() );
    }

    @Test
    void browseFolderListAndProperties() throws Exception
    {
        Repository repository = createRepository();
        // Tags are set through the repository before the module opens, so the properties pane
        // shows them on first display.
        repository.getFolder( "/a/" ).getResource( "alpha.rpt" ).setTags( Arrays.asList( "sales", "q1" ) );
        ContentPane page = openModule();

        // the licence check still complains, the browser works behind its dialog
        assertEquals( 1, find( page, MessageDialog.class ).size() );
        DirectoryTreeView treeView = find( page, DirectoryTreeView.class ).get( 0 );
        // Before any click, the tree lists the root, named after the temporary folder, and its
        // direct subfolders in name order; sub appears only after a is clicked.
        assertEquals( Arrays.asList( dir.getFileName().toString(), "a", "b" ), texts( treeView ) );

        click( treeView, "a" );
        Grid grid = resourceGrid( page );
        assertEquals( Arrays.asList( "alpha.rpt", "Beta.rpt", "Zeta.rpt" ), texts( grid ) );
        List<String> cells = labels( grid );
        // Collects the labels of all grid cells: the four headers, formatted sizes and right
        // letters. containsAll ignores order and extra labels such as dates.
        assertTrue( cells.containsAll( Arrays.asList( "Name", "Size", "Modified", "Rights", "10 B", "2.9 KB" ) ), cells.toString() );
        assertTrue( cells.containsAll( Arrays.asList( "r", "w", "x" ) ), cells.toString() );
        assertEquals( Arrays.asList( dir.getFileName().toString(), "a", "sub", "b" ), texts( treeView ) );

        click( grid, "alpha.rpt" );
        ReportPropertiesPane properties = find( page, ReportPropertiesPane.class ).get( 0 );
        List<TextField> fields = find( properties, TextField.class );
        assertEquals( "alpha.rpt", fields.get( 0 ).getText() );
        assertEquals( "/a/", fields.get( 1 ).getText() );
        assertFalse( fields.get( 2 ).getText().isEmpty() );
        assertFalse( fields.get( 3 ).getText().isEmpty() );
        List<String> propertyLabels = labels( properties );
        // Both tag orders are accepted because the label's order is not fixed.
        assertTrue( propertyLabels.contains( "sales, q1" ) || propertyLabels.contains( "q1, sales" ), propertyLabels.toString() );
        AwtImageReference preview = (AwtImageReference)find( properties, Label.class ).stream()
                                        .filter( l -> l.getIcon() != null ).findFirst().get().getIcon();
        // The 200 by 100 thumbnail arrives as a preview image 96 pixels wide.
        assertEquals( 96, preview.getImage().getWidth( null ) );

        click( properties, "Extended..." );
        // The extended properties dialog is added to the application's default window, not to the
        // module pane, so it is searched there.
        List<WindowPane> windows = find( app.getDefaultWindow().getContent(), WindowPane.class );
        assertTrue( windows.stream().anyMatch( w -> "Extended Properties".equals( w.getTitle() ) ) );
    }

    @Test
    void refreshReloadsTreeAndList() throws Exception
    {
        createRepository();
        ContentPane page = openModule();
        DirectoryTreeView treeView = find( page, DirectoryTreeView.class ).get( 0 );
        click( treeView, "a" );
        // Changes are made directly on disk after the first listing and checked only after the
        // refresh button is pressed.
        Files.createDirectories( dir.resolve( "c" ) );
        Files.write( dir.resolve( "a/new.rpt" ), new byte[1] );

        refresh( page );
        assertEquals( Arrays.asList( dir.getFileName().toString(), "a", "sub", "b", "c" ), texts( treeView ) );
        Grid grid = resourceGrid( page );
        assertEquals( Arrays.asList( "alpha.rpt", "Beta.rpt", "new.rpt", "Zeta.rpt" ), texts( grid ) );

        // a selected folder deleted meanwhile: its parent is selected and listed
        click( treeView, "sub" );
        // Files.delete succeeds only on an empty directory, which sub is.
        Files.delete( dir.resolve( "a/sub" ) );
        refresh( page );
        assertEquals( Arrays.asList( dir.getFileName().toString(), "a", "b", "c" ), texts( treeView ) );
        // The same Grid object fetched before this refresh is asserted again, so the existing grid
        // shows the reloaded list.
        assertEquals( Arrays.asList( "alpha.rpt", "Beta.rpt", "new.rpt", "Zeta.rpt" ), texts( grid ) );
    }

    @Test
    void searchResultsCloseBackToFolder() throws Exception
    {
        // the panes as the module joins them
        Repository repository = createRepository();
        // State, list and tree are built by hand with the message bundle loaded from this class's
        // loader, so the search panel can be driven without the full module page.
        RepositoryBrowserState state = new RepositoryBrowserState();
        Msg msg = new Msg( Locale.ENGLISH, "com.inet.remote.gui.modules.repositorybrowser.LanguageResources", getClass().getClassLoader() );
        ResourceView list = new ResourceView( state, msg );
        DirectoryTreeView treeView = new DirectoryTreeView( state, true, msg );
        // Links the list to the tree. The click on a then sets the folder that the search starts
        // from and that closing the search returns to.
        list.setTree( treeView.getTree() );
        click( treeView, "a" );

        List<CCResource> found = new ArrayList<>( Arrays.asList( repository.getResource( "/a/Zeta.rpt" ) ) );
        // A SearchFolder with one result, based on folder a, becomes the current folder;
        // fireResourceListChanged then makes the views show the found list.
        state.setCurrentFolder( new SearchFolder( found, repository.getFolder( "/a/" ), null ) );
        state.fireResourceListChanged( found );
        assertEquals( Arrays.asList( "Zeta.rpt" ), texts( resourceGrid( list ) ) );
        SearchPanel panel = find( list, SearchPanel.class ).get( 0 );
        assertTrue( labels( panel ).contains( "1 report found" ), labels( panel ).toString() );

        // The close button is found by its tooltip; afterwards the panel is gone and the full
        // content of a is listed again.
        find( panel, Button.class ).stream().filter( b -> "Close the search results".equals( b.getToolTipText() ) ).findFirst().get().doAction();
        assertTrue( find( list, SearchPanel.class ).isEmpty() );
        assertEquals( Arrays.asList( "alpha.rpt", "Beta.rpt", "Zeta.rpt" ), texts( resourceGrid( list ) ) );
    }

    @Test
    void withoutLicenceShowsMessageAndEmptyBrowser()
    {
        ContentPane page = openModule();
        List<MessageDialog> dialogs = find( page, MessageDialog.class );
        assertEquals( 1, dialogs.size() );
        assertTrue( labels( dialogs.get( 0 ) ).contains( "No licence key installed." ), labels( dialogs.get( 0 ) ).toString() );
        // With no repository activated, the tree has no folder buttons and the grid holds only its
        // four headers.
        assertTrue( texts( find( page, DirectoryTreeView.class ).get( 0 ) ).isEmpty() );
        Grid grid = resourceGrid( page );
        assertEquals( Arrays.asList( "Name", "Size", "Modified", "Rights" ), labels( grid ) );
    }

    @Test
    void withoutTheBrowserPermissionTheWindowShowsOnlyAccessDenied()
    {
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        config.put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        try
        {
            // The returned pane is not used. With the permission check on and no user signed in,
            // the default window's content holds only the access-denied label and no tree.
            openModule(); // nobody signed in
            Component window = app.getDefaultWindow().getContent();
            assertTrue( find( window, DirectoryTreeView.class ).isEmpty() );
            assertEquals( List.of( "Access denied" ), labels( window ) );
        }
        finally
        {
            // Runs in finally, so the switch is reset even when an assertion fails.
            config.put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
        }
    }

    @Test
    void servletAnswersEmbedderPage() throws Exception
    {
        RepositoryBrowserServlet servlet = new RepositoryBrowserServlet( new RepositoryBrowserAngularModule().getPath() );
        // The servlet is mounted under its path spec with a wildcard, so both the root page and
        // any subpath reach it.
        try( JettyTestServer server = new JettyTestServer( Map.of( servlet.getPathSpec() + "/*", servlet ) ) )
        {
            HttpResponse<String> page = server.send( "GET", "/repositorybrowser/", null );
            assertEquals( 200, page.statusCode() );
            assertTrue( page.body().contains( "<title>Repository</title>" ), page.body() );
            assertTrue( page.body().contains( "<script src=\"repositorybrowsermodule.js\">" ), page.body() );
            assertTrue( page.body().contains( "src=\"repositorybrowser.embedded\"" ), page.body() );
            // Any other subpath answers with an empty body; its status is not checked.
            assertTrue( server.send( "GET", "/repositorybrowser/other", null ).body().isEmpty() );
        }
        // Read with the platform default charset, which is enough for a plain substring check.
        String script = new String( getClass().getResourceAsStream( "repositorybrowsermodule.js" ).readAllBytes() );
        assertTrue( script.contains( "c_moduleRefresh" ) );
    }

    /** clicks the template's refresh button, as the page script does */
    private void refresh( ContentPane page )
    {
        // The button is matched on its render id; if the template has none, get() throws
        // NoSuchElementException and the test fails.
        find( page, Button.class ).stream().filter( b -> "moduleRefresh".equals( b.getRenderId() ) ).findFirst().get().doAction();
    }

    /** @return the list of resources: the grid of four columns */
    public static Grid resourceGrid( Component root )
    {
        // For a Grid in its default orientation, getSize is the column count, so this takes the
        // first four-column grid in find's order, the one headed Name, Size, Modified, Rights.
        return find( root, Grid.class ).stream().filter( g -> g.getSize() == 4 ).findFirst().get();
    }

    public static void click( Component root, String text )
    {
        // Presses the first button below root whose text equals text, in find's order; later
        // buttons with the same text are never reached.
        find( root, Button.class ).stream().filter( b -> text.equals( b.getText() ) ).findFirst().get().doAction();
    }

    /** @return the texts of the folder buttons (with an icon) and the resource buttons (in a grid) below root */
    private static List<String> texts( Component root )
    {
        List<String> result = new ArrayList<>();
        for( Button button : find( root, Button.class ) )
        {
            // A button counts only if it has text and either an icon (folder nodes in the tree) or
            // a Grid parent (resource names in the list); other buttons are skipped.
            if( button.getText() != null && ( button.getIcon() != null || button.getParent() instanceof Grid ) )
            {
                result.add( button.getText() );
            }
        }
        return result;
    }

    public static List<String> labels( Component root )
    {
        List<String> result = new ArrayList<>();
        for( Label label : find( root, Label.class ) )
        {
            // Null and empty texts are skipped, so the lists the tests compare hold only visible
            // text.
            if( label.getText() != null && !label.getText().isEmpty() )
            {
                result.add( label.getText() );
            }
        }
        return result;
    }

    public static <T> List<T> find( Component root, Class<T> type )
    {
        List<T> result = new ArrayList<>();
        // Pre-order: root comes before its children, and each child's whole subtree before the
        // next child. The result therefore follows getComponents order, which get(0) and findFirst
        // in the tests rely on.
        if( type.isInstance( root ) )
        {
            result.add( type.cast( root ) );
        }
        for( Component child : root.getComponents() )
        {
            result.addAll( find( child, type ) );
        }
        return result;
    }
}
