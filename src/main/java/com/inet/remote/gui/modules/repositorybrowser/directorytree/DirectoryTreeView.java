package com.inet.remote.gui.modules.repositorybrowser.directorytree;

import com.inet.permissions.url.PermissionJsonUtils;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.actions.RefreshFolderTreeAction;
import com.inet.remote.gui.modules.repositorybrowser.actions.RefreshResourceListAction;
import com.inet.remote.gui.modules.repositorybrowser.manage.DialogContext;
import com.inet.remote.gui.modules.repositorybrowser.manage.FolderPermissionsDialog;
import com.inet.remote.gui.modules.repositorybrowser.manage.FolderTargetDialog;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchFolder;
import com.inet.repository.CCFolder;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.permission.FolderPermissions;

import java.io.Serializable;
import java.util.Map;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * The left side of the repository browser: a toolbar with the folder actions above the folder tree.
 */
public class DirectoryTreeView extends ContentPane
{

    private final RepositoryBrowserState state;

    private final Msg msg;

    private final DirectoryTree tree;

    /**
     * Creates the view.
     * 
     * @param state the browser state
     * @param showVirtualFolders true to show virtual folders in the tree
     * @param msg the language resource
     */
    public DirectoryTreeView( RepositoryBrowserState state, boolean showVirtualFolders, Msg msg )
    {
        this.state = state;
        this.msg = msg;
        Row toolbar = new Row();
        addFolderActions( toolbar );
        SplitPane splitPane = addToolbar( this, toolbar );

        ContentPane treePane = new ContentPane();
        tree = new DirectoryTree( state, showVirtualFolders, msg );
        treePane.add( tree.getView() );
        splitPane.add( treePane );
    }

    /**
     * Adds the buttons of the folder actions to the toolbar.
     * 
     * @param toolbar the toolbar
     */
    private void addFolderActions( Row toolbar )
    {
        Button refresh = createToolbarButton( msg.getMsg( "gui.label.refresh" ) );
        refresh.addActionListener( new RefreshFolderTreeAction( state ) );
        toolbar.add( refresh );

        Button rights = createToolbarButton( msg.getMsg( "gui.label.permissions" ) );
        rights.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                editPermissions();
            }
        } );
        toolbar.add( rights );

        addTransferButtons( toolbar, msg, e -> transferFolder( true ), e -> transferFolder( false ) );
    }

    /**
     * Opens the rights dialog of the selected folder; the dialog saves the rights, then the list shows
     * the rights they give.
     */
    private void editPermissions()
    {
        CCFolder folder = state.getCurrentFolder();
        if( folder == null || folder instanceof SearchFolder )
        {
            return;
        }
        FolderPermissions permissions = folder.getFolderPermissions();
        PermissionUrlObject own = permissions == null ? null : permissions.getPermissionUrlObject();
        String json = own == null ? "" : PermissionJsonUtils.writePermission( own );
        new FolderPermissionsDialog( msg.getMsg( "gui.label.permissions" ), msg.getMsg( "gui.label.permissions.message", folder.getRelativePath() ), msg, json,
                                     folder, new DialogContext()
        {
            @Override
            public String validate( Object values )
            {
                new RefreshResourceListAction( state ).actionPerformed( null );
                return null;
            }
        } );
    }

    /**
     * Opens the target folder dialog for the selected folder; OK moves or copies it into the chosen
     * folder under the name given there. A moved folder stays selected at its new place.
     * 
     * @param move true to move, false to copy
     */
    private void transferFolder( final boolean move )
    {
        final CCFolder folder = state.getCurrentFolder();
        if( folder == null || folder instanceof SearchFolder || folder.getParent() == null )
        {
            return;
        }
        openTransferDialog( move, folder.getName(), folder.getParent(), msg, ( repository, targetFolder, name ) -> {
            // renamed after the transfer, which must not merge into a folder already there
            boolean renamed = !name.equals( folder.getName() );
            if( renamed && ( targetFolder.getFolder( folder.getName() ) != null || targetFolder.getFolder( name ) != null ) )
            {
                return msg.getMsg( move ? "error.move" : "error.copy", folder.getName() );
            }
            boolean done = move ? repository.move( folder, targetFolder ) : repository.copy( folder, targetFolder );
            CCFolder result = done ? targetFolder.getFolder( folder.getName() ) : null;
            if( result != null && renamed )
            {
                result = result.rename( name ) ? targetFolder.getFolder( name ) : null;
            }
            if( result == null )
            {
                return msg.getMsg( move ? "error.move" : "error.copy", folder.getName() );
            }
            if( move )
            {
                tree.selectFolder( result, result );
            }
            else
            {
                new RefreshFolderTreeAction( state ).actionPerformed( null );
            }
            return null;
        } );
    }

    /**
     * Puts a toolbar of the browser above the content of a view.
     * 
     * @param view the view
     * @param toolbar the toolbar with its buttons
     * @return the split pane now filling the view, with the toolbar on top; the caller adds the content
     */
    public static SplitPane addToolbar( ContentPane view, Row toolbar )
    {
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 30 ) );
        view.add( splitPane );
        toolbar.setStyleName( "repositorybrowser.toolbar" );
        toolbar.setInsets( new Insets( 5, 3 ) );
        toolbar.setCellSpacing( new Extent( 5 ) );
        splitPane.add( toolbar );
        return splitPane;
    }

    /**
     * Adds the move and the copy button to a toolbar of the browser.
     * 
     * @param toolbar the toolbar
     * @param msg the language resource
     * @param move the action of the move button
     * @param copy the action of the copy button
     */
    public static void addTransferButtons( Row toolbar, Msg msg, ActionListener move, ActionListener copy )
    {
        Button moveButton = createToolbarButton( msg.getMsg( "gui.label.move" ) );
        moveButton.addActionListener( move );
        toolbar.add( moveButton );
        Button copyButton = createToolbarButton( msg.getMsg( "gui.label.copy" ) );
        copyButton.addActionListener( copy );
        toolbar.add( copyButton );
    }

    /**
     * Opens the target folder dialog to move or copy a folder or a resource; OK looks up the chosen folder and checks
     * the name given there, then hands both to the transfer.
     * 
     * @param move true to move, false to copy
     * @param name the name of the folder or resource
     * @param parent the folder that holds it, selected first in the dialog
     * @param msg the language resource
     * @param transfer moves or copies into the chosen folder
     */
    public static void openTransferDialog( boolean move, String name, CCFolder parent, final Msg msg, final Transfer transfer )
    {
        FolderTargetDialog dialog = new FolderTargetDialog( msg.getMsg( move ? "gui.label.move" : "gui.label.copy" ),
                                                            msg.getMsg( move ? "gui.label.move.message" : "gui.label.copy.message", name ),
                                                            msg.getMsg( "gui.label.newname" ), name, new DialogContext()
        {
            @SuppressWarnings( "unchecked" )
            @Override
            public String validate( Object values )
            {
                Map<String, String> target = (Map<String, String>)values;
                Repository repository = RepositoryManager.getInstance().getActiveRepository();
                String path = target.get( "path" );
                CCFolder folder = repository == null || path == null ? null : repository.getFolder( path );
                String newName = target.get( "name" );
                if( folder == null || newName.isEmpty() )
                {
                    return msg.getMsg( "error.target" );
                }
                return transfer.transfer( repository, folder, newName );
            }
        } );
        dialog.setSelectedFolder( parent );
    }

    /**
     * Moves or copies a folder or a resource into the folder chosen in the target folder dialog.
     */
    public interface Transfer extends Serializable
    {
        /**
         * @param repository the active repository
         * @param folder the chosen folder
         * @param name the name given in the dialog, not empty
         * @return null if done, else the message to show
         */
        String transfer( Repository repository, CCFolder folder, String name );
    }

    /**
     * Creates a button for a toolbar of the browser.
     * 
     * @param text the button's text
     * @return the button
     */
    public static Button createToolbarButton( String text )
    {
        Button button = new Button( text );
        button.setBorder( new Border( 1, new Color( 160, 160, 170 ), Border.STYLE_SOLID ) );
        button.setRolloverEnabled( true );
        button.setRolloverBackground( new Color( 220, 228, 240 ) );
        button.setInsets( new Insets( 6, 1 ) );
        button.setLineWrap( false );
        return button;
    }

    /**
     * @return the folder tree
     */
    public DirectoryTree getTree()
    {
        return tree;
    }
}
