package com.inet.remote.gui.modules.repositorybrowser.directorytree;

import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.FolderSelectionListener;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModule;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.repository.CCFolder;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.virtual.VirtualFolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * The folder tree of the active repository, drawn as a column with one row per visible folder: an
 * expander button and a button with the folder's name that selects and opens it. The root is always open. With
 * a browser state, a selected folder becomes the state's current folder, and the tree follows the
 * state's folder selections and reloads on its folder actions.
 */
public class DirectoryTree implements FolderSelectionListener
{

    /** The background of the selected entry in the trees and the list of the browser. */
    public static final Color SELECTION_BACKGROUND = new Color( 200, 216, 240 );

    private final RepositoryBrowserState state;

    private final boolean showVirtualFolders;

    private final Msg msg;

    private final Column view = new Column();

    /** Relative paths of the open folders. */
    private final Set<String> expandedPaths = new HashSet<String>();

    private String selectedPath;

    private CCFolder selectedFolder;

    /**
     * Creates the tree. With a state, the root is selected at once and so becomes the current folder.
     * 
     * @param state the browser state, or null for a tree that only selects
     * @param showVirtualFolders true to show virtual folders, false to show only folders that really
     *            exist in the repository
     * @param msg the language resource
     */
    public DirectoryTree( RepositoryBrowserState state, boolean showVirtualFolders, Msg msg )
    {
        this.state = state;
        this.showVirtualFolders = showVirtualFolders;
        this.msg = msg;
        view.setInsets( new Insets( 2 ) );
        if( state != null )
        {
            state.addFolderSelectionListener( this );
        }
        CCFolder root = getRoot();
        if( state != null && root != null )
        {
            selectFolder( root, root );
        }
        else
        {
            rebuild();
        }
    }

    /**
     * @return the component that shows the tree
     */
    public Component getView()
    {
        return view;
    }

    /**
     * Opens the folders of the first levels, the root being level 1.
     * 
     * @param levels the number of levels to open
     */
    public void expandLevels( int levels )
    {
        CCFolder root = getRoot();
        if( root != null )
        {
            expand( root, 1, levels );
        }
        rebuild();
    }

    /**
     * Selects a folder and opens the path down to a second one.
     * 
     * @param folder the folder to select
     * @param expandTo the folder that is opened together with all its parents, may be null
     */
    public void selectFolder( CCFolder folder, CCFolder expandTo )
    {
        for( CCFolder parent = folder.getParent(); parent != null; parent = parent.getParent() )
        {
            expandedPaths.add( parent.getRelativePath() );
        }
        for( CCFolder open = expandTo; open != null; open = open.getParent() )
        {
            expandedPaths.add( open.getRelativePath() );
        }
        selectedPath = folder.getRelativePath();
        rebuild();
        if( selectedFolder == null )
        {
            // not shown in this tree, for example a virtual folder
            selectedFolder = folder;
        }
        if( state != null )
        {
            state.setCurrentFolder( selectedFolder );
        }
    }

    /**
     * @return the relative path of the selected folder, like "/a/b/", or null if none is selected
     */
    public String getSelectedPath()
    {
        return selectedPath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void folderSelected( CCFolder folder )
    {
        if( folder != null && !folder.getRelativePath().equals( selectedPath ) )
        {
            selectFolder( folder, folder );
        }
    }

    /**
     * Reads the folders again. If the selected folder is gone, its nearest existing parent is selected.
     */
    @Override
    public void folderActionPerformed( CCFolder folder, Object triggeredBy )
    {
        rebuild();
        CCFolder root = getRoot();
        if( selectedPath == null || root == null || selectedFolder != null )
        {
            return;
        }
        // the selected folder is not visible: look it up along its path, stopping at the last one found
        CCFolder found = root;
        for( String name : selectedPath.split( "/" ) )
        {
            CCFolder child = name.isEmpty() ? found : findChild( found, name );
            if( child == null )
            {
                break;
            }
            found = child;
        }
        if( found.getRelativePath().equals( selectedPath ) )
        {
            selectedFolder = found;
        }
        else
        {
            selectFolder( found, null );
        }
    }

    /**
     * Draws the visible folders again from the active repository.
     */
    private void rebuild()
    {
        view.removeAll();
        selectedFolder = null;
        CCFolder root = getRoot();
        if( root != null )
        {
            addFolderRow( root, 0 );
        }
    }

    /**
     * Adds the row of a folder, and those of its sub folders if it is open.
     * 
     * @param folder the folder
     * @param depth the folder's depth, 0 for the root
     */
    private void addFolderRow( final CCFolder folder, int depth )
    {
        final String path = folder.getRelativePath();
        List<CCFolder> children = getSubFolders( folder );
        final boolean expanded = depth == 0 || expandedPaths.contains( path );

        Row row = new Row();
        row.setInsets( new Insets( new Extent( depth * 16 ), new Extent( 0 ), new Extent( 0 ), new Extent( 0 ) ) );
        row.setCellSpacing( new Extent( 2 ) );
        if( depth > 0 && !children.isEmpty() )
        {
            Button expander = new Button( expanded ? "\u2212" : "+" );
            expander.setWidth( new Extent( 14 ) );
            expander.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    if( expanded )
                    {
                        expandedPaths.remove( path );
                    }
                    else
                    {
                        expandedPaths.add( path );
                    }
                    rebuild();
                }
            } );
            row.add( expander );
        }
        else if( depth > 0 )
        {
            // keeps the names of folders without sub folders in line with the others
            Button spacer = new Button();
            spacer.setWidth( new Extent( 14 ) );
            spacer.setEnabled( false );
            row.add( spacer );
        }

        Button button = new Button( getDisplayName( folder, depth ),
                                    RepositoryBrowserEchoModule.getImageReference( depth == 0 ? "repository_16.gif" : "folder_16.gif" ) );
        button.setLineWrap( false );
        button.setInsets( new Insets( 2, 1 ) );
        button.setToolTipText( path );
        if( path.equals( selectedPath ) )
        {
            selectedFolder = folder;
            button.setBackground( SELECTION_BACKGROUND );
        }
        button.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                selectFolder( folder, folder );
            }
        } );
        row.add( button );
        view.add( row );

        if( expanded )
        {
            for( CCFolder child : children )
            {
                addFolderRow( child, depth + 1 );
            }
        }
    }

    /**
     * @param folder a folder
     * @param depth its depth, 0 for the root
     * @return the name shown for the folder
     */
    private String getDisplayName( CCFolder folder, int depth )
    {
        String name = folder.getName();
        if( name == null || name.isEmpty() )
        {
            return depth == 0 ? msg.getMsg( "gui.label.repository" ) : "?";
        }
        return name;
    }

    /**
     * @param folder a folder
     * @param name a sub folder's name
     * @return the shown sub folder of that name, or null
     */
    private CCFolder findChild( CCFolder folder, String name )
    {
        for( CCFolder child : getSubFolders( folder ) )
        {
            if( name.equals( child.getName() ) )
            {
                return child;
            }
        }
        return null;
    }

    /**
     * @param folder a folder
     * @return its shown sub folders in {@link CCFolder#COMPARATOR} order
     */
    private List<CCFolder> getSubFolders( CCFolder folder )
    {
        List<CCFolder> result = new ArrayList<CCFolder>();
        List<CCFolder> folders = folder.getFolders();
        if( folders != null )
        {
            for( CCFolder child : folders )
            {
                if( showVirtualFolders || !( child instanceof VirtualFolder ) )
                {
                    result.add( child );
                }
            }
        }
        result.sort( CCFolder.COMPARATOR );
        return result;
    }

    /**
     * Opens the folders down to a level.
     */
    private void expand( CCFolder folder, int level, int levels )
    {
        if( level > levels )
        {
            return;
        }
        expandedPaths.add( folder.getRelativePath() );
        for( CCFolder child : getSubFolders( folder ) )
        {
            expand( child, level + 1, levels );
        }
    }

    /**
     * @return the root of the active repository, or null if there is none
     */
    private CCFolder getRoot()
    {
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        return repository == null ? null : repository.getRoot();
    }
}
