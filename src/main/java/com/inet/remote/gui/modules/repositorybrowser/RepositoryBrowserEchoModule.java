/*
 * Internal Echo2 module that renders the repository browser as a resizable split pane, with a
 * directory tree on the left and a resource view on the right that share one
 * RepositoryBrowserState. buildContentPane creates a fresh state, the content pane and the split
 * pane, then runs checkLicenseAndRepository. That check reports license or repository problems in
 * message dialogs and rebuilds the panes when the active repository has changed. A
 * module_refresh_requested input repeats the check and refreshes the folder tree and the resource
 * list. activeRepository remembers the repository the panes were last built for.
 */
package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.config.ConfigKeyParser;
import com.inet.config.LicenseInfo;
import com.inet.http.servlet.ClientLocale;
import com.inet.permissions.Permission;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.actions.RefreshFolderTreeAction;
import com.inet.remote.gui.modules.repositorybrowser.actions.RefreshResourceListAction;
import com.inet.remote.gui.modules.repositorybrowser.directorytree.DirectoryTreeView;
import com.inet.remote.gui.modules.repositorybrowser.view.ResourceView;
import com.inet.remote.gui.template.DefaultTemplate;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;

import java.net.URL;
import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.SplitPane;

/**
 * Echo module of the repository browser
 * 
 */
public class RepositoryBrowserEchoModule implements IModule
{

    /**
     * Created anew by each buildContentPane call; the split pane and all message dialogs are
     * attached to it.
     */
    private ContentPane contentPane;

    private PreventSelectionSplitPane splitPane;

    /**
     * Replaced in buildContentPane, so the views built afterwards and the refresh actions all
     * share the new instance.
     */
    private RepositoryBrowserState browserState = new RepositoryBrowserState();

    /**
     * Repository seen at the last check; it is compared with the current one to decide whether the
     * panes must be rebuilt.
     */
    private Repository activeRepository = null;

    @Override
    public String getDescription()
    {
        // Texts use the calling thread's client locale, whereas buildContentPane uses the Echo
        // application's locale.
        Msg msg = Msg.getInstance( ClientLocale.getThreadLocale(), "com.inet.remote.gui.modules.repositorybrowser.LanguageResources",
                                   getClass().getClassLoader() );
        return msg.getMsg( "gui.label.description" );
    }

    @Override
    public String getIconUrl()
    {
        return "/com/inet/remote/gui/template/images/mod_repository_70.png";
    }

    @Override
    public String getName()
    {
        return Msg.getInstance( ClientLocale.getThreadLocale(), "com.inet.remote.gui.modules.repositorybrowser.LanguageResources",
                                getClass().getClassLoader() ).getMsg( "gui.label.moduletitle" );
    }

    @Override
    public String getPath()
    {
        return "/repositorybrowser.embedded";
    }

    @Override
    public TYPE getType()
    {
        return IModule.TYPE.ECHO;
    }

    @Override
    public boolean isInternal()
    {
        return true;
    }

    @Override
    public Permission getRequiredPermission()
    {
        return RepositoryServerPlugin.MODULE_REPOSITORYBROWSER;
    }

    public ContentPane buildContentPane( ModuleManager moduleManager )
    {
        // Null outside an Echo request; the locale then falls back to the JVM default, and the
        // method returns null after building the panes.
        ApplicationInstance active = ApplicationInstance.getActive();
        browserState = new RepositoryBrowserState();

        final Msg msg = new Msg( active == null ? Locale.getDefault()
                        : active.getLocale(), "com.inet.remote.gui.modules.repositorybrowser.LanguageResources", getClass().getClassLoader() );

        contentPane = new ContentPane()
        {

            @Override
            public void processInput( String inputName, Object inputValue )
            {
                // A refresh request reruns the checks and then refreshes the tree and the list
                // through actions bound to browserState; any other input keeps the default
                // handling.
                if( "module_refresh_requested".equals( inputName ) )
                {
                    checkLicenseAndRepository( msg );

                    // refresh the tree
                    new RefreshFolderTreeAction( browserState ).actionPerformed( null );
                    new RefreshResourceListAction( browserState ).actionPerformed( null );
                }
                else
                {
                    super.processInput( inputName, inputValue );
                }
            }
        };

        // The split pane must exist before checkLicenseAndRepository runs, because a repository
        // change calls rebuildPanes on it. On a module instance's first build activeRepository is
        // null, so an existing active repository causes the panes to be built a second time.
        createSplitPane( msg );
        checkLicenseAndRepository( msg );

        if( active == null )
        {
            return null;
        }
        // The active instance is treated as a MainRemoteApplication; the content goes into its
        // current template, and that template is what gets returned.
        DefaultTemplate defaultTemplate = ((MainRemoteApplication)active).getTemplateProvider()
                                                                          .getCurrentTemplate();

        defaultTemplate.setLayout( true );
        defaultTemplate.insertContent( contentPane );
        defaultTemplate.setTitle( msg.getMsg( "gui.label.moduletitle" ), msg.getMsg( "gui.label.moduletitle" ), this );

        return defaultTemplate;
    }

    private void checkLicenseAndRepository( Msg msg )
    {

        // Returns early, leaving activeRepository unchanged, when the module redirects to access
        // denied.
        if( ModuleManager.checkForRedirectToAccessDenied( this ) )
        {
            return;
        }

        boolean repositoryInstallationOk = true;
        try
        {
            // no further installation check is performed
        }
        catch( Throwable ex )
        {
            repositoryInstallationOk = false;
            AngularApplicationServlet.LOGGER.error( ex );
        }
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        LicenseInfo licenseInfo = ConfigKeyParser.getCurrent();
        // At most one dialog opens, for the first failing condition in order. A crplus attribute
        // that is missing is parsed as false, so it fails like one set to false. A repository that
        // is missing, has no root, or whose root does not exist produces an information dialog
        // instead of an error.
        if( !licenseInfo.isValid() )
        {
            new MessageDialog( msg.getMsg( "gui.label.error" ), licenseInfo.getErrorMessage(), 2,
                               contentPane );
        }
        else if( !Boolean.parseBoolean( (String)licenseInfo.getAttributes().get( "crplus" ) ) )
        {
            new MessageDialog( msg.getMsg( "gui.label.error" ), msg.getMsg( "error.pluslicense" ), 2,
                               contentPane );
        }
        else if( !repositoryInstallationOk )
        {
            new MessageDialog( msg.getMsg( "gui.label.error" ), msg.getMsg( "error.repositoryinstallation" ),
                               2, contentPane );
        }
        else if( repository == null || repository.getRoot() == null || !repository.getRoot().exists() )
        {
            new MessageDialog( msg.getMsg( "gui.label.information" ), msg.getMsg( "error.norepository" ),
                               0, contentPane );
        }
        // Rebuilds when exactly one of the two repositories is null, or when both exist with
        // different locations. For example, switching from a repository at location A to one at B
        // rebuilds the panes, while the same location keeps them. This check runs even after a
        // dialog has been shown.
        if( ( repository == null && activeRepository != null )
            || ( activeRepository == null && repository != null )
            || ( repository != null && activeRepository != null
            && !repository.getLocation().equals( activeRepository.getLocation() ) ) )
        {
            rebuildPanes( msg );
        }
        // Stored after the comparison, so the next check compares against this repository.
        activeRepository = repository;
    }

    /**
     * Creates and adds the split pane.
     * 
     * @param msg the language resource
     */
    private void createSplitPane( Msg msg )
    {
        splitPane = new PreventSelectionSplitPane();
        splitPane.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        // The tree pane starts 280 px wide, and the user can drag the separator.
        splitPane.setSeparatorPosition( new Extent( 280, Extent.PX ) );
        splitPane.setStyleName( "repositorybrowser.splitpane" );
        splitPane.setResizable( true );
        splitPane.setSeparatorWidth( new Extent( 2 ) );
        contentPane.add( splitPane );

        // Fills the new split pane immediately, so the module shows views even before any
        // repository check.
        rebuildPanes( msg );
    }

    /**
     * Rebuilds the split pane.
     * 
     * @param msg the language resource
     */
    private void rebuildPanes( Msg msg )
    {
        // Discards the old views and creates new ones bound to the same browserState.
        splitPane.removeAll();

        ResourceView resourceView = new ResourceView( browserState, msg );
        DirectoryTreeView directoryTreeView = new DirectoryTreeView( browserState, true, msg );
        splitPane.add( directoryTreeView );
        splitPane.add( resourceView );

        // The resource view is handed the tree of the directory view built alongside it.
        resourceView.setTree( directoryTreeView.getTree() );
    }

    /**
     * Returns the imagereference for the given filename.
     * 
     * @param filename the filename of the image
     * @return the imagereference for the given filename
     */
    public static ResourceImageReference getImageReference( final String filename )
    {
        // Names resolve under the repositorybrowser images folder; for example, folder.png becomes
        // /com/inet/remote/gui/template/images/repositorybrowser/folder.png.
        return new StaticImageReference( "/com/inet/remote/gui/template/images/repositorybrowser/" + filename );
    }

    @Override
    public URL getBigIconUrl( int preferredSize )
    {
        // Same size steps as the Angular module: a request for 32 or less gets the 32 icon, and
        // 100 gets the 128 icon.
        if( preferredSize <= 32 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_32.png" );
        }
        else if( preferredSize <= 48 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_48.png" );
        }
        else if( preferredSize <= 128 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_128.png" );
        }
        else if( preferredSize <= 256 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_256.png" );
        }
        else
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/repository_512.png" );
        }
    }

    @Override
    public String getColor()
    {
        return "#D8A720";
    }

    @Override
    public Object getContent( ModuleManager moduleManager )
    {
        // Each call rebuilds everything, replacing the state, the content pane and the panes.
        return buildContentPane( moduleManager );
    }

}
