package com.inet.remote.gui.modules.repositorybrowser.view;

import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.FolderChangeListener;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.ResourceListListener;
import com.inet.remote.gui.modules.repositorybrowser.actions.RefreshResourceListAction;
import com.inet.remote.gui.modules.repositorybrowser.actions.SearchAction;
import com.inet.remote.gui.modules.repositorybrowser.directorytree.DirectoryTree;
import com.inet.remote.gui.modules.repositorybrowser.directorytree.DirectoryTreeView;
import com.inet.remote.gui.modules.repositorybrowser.manage.DialogContext;
import com.inet.remote.gui.modules.repositorybrowser.manage.TagListDialog;
import com.inet.remote.gui.modules.repositorybrowser.objects.DateFormatter;
import com.inet.remote.gui.modules.repositorybrowser.objects.ParentPathLabel;
import com.inet.remote.gui.modules.repositorybrowser.objects.PermissionView;
import com.inet.remote.gui.modules.repositorybrowser.objects.SizeFormatter;
import com.inet.remote.gui.modules.repositorybrowser.properties.ReportPropertiesPane;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchFolder;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchPanel;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * The right side of the repository browser: a toolbar with the resource actions, the resources of the
 * current folder (name, size, date of change, rights) or the search results with the search panel
 * above them, and the properties of the selected resource.
 */
public class ResourceView extends ContentPane implements FolderChangeListener, ResourceListListener
{

    private final RepositoryBrowserState state;

    private final Msg msg;

    private final ContentPane listArea = new ContentPane();

    private final ContentPane listPane = new ContentPane();

    private final SplitPane searchSplit = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 32 ) );

    private final SearchPanel searchPanel;

    private final Grid resourceGrid;

    /** The name buttons of the listed resources, in list order. */
    private final List<Button> resourceButtons = new ArrayList<Button>();

    private List<CCResource> resources = new ArrayList<CCResource>();

    private DirectoryTree tree;

    /**
     * Creates the view.
     * 
     * @param state the browser state
     * @param msg the language resource
     */
    public ResourceView( RepositoryBrowserState state, Msg msg )
    {
        this.state = state;
        this.msg = msg;

        Row toolbar = new Row();
        addResourceActions( toolbar );
        SplitPane splitPane = DirectoryTreeView.addToolbar( this, toolbar );

        // the properties take the right part, the list the rest
        SplitPane contentSplit = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_RIGHT_LEFT, new Extent( 340 ) );
        contentSplit.setResizable( true );
        contentSplit.setSeparatorWidth( new Extent( 2 ) );
        splitPane.add( contentSplit );
        contentSplit.add( new ReportPropertiesPane( state, msg ) );

        // while search results are shown, the list is put below the search panel
        contentSplit.add( listArea );
        searchPanel = new SearchPanel( state, msg );
        resourceGrid = new Grid( 4 );
        resourceGrid.setWidth( new Extent( 100, Extent.PERCENT ) );
        resourceGrid.setInsets( new Insets( 5, 2 ) );
        listPane.add( resourceGrid );
        listArea.add( listPane );

        state.addFolderChangeListener( this );
        state.addResourceListListener( this );
        showResources( new ArrayList<CCResource>() );
    }

    /**
     * Adds the buttons of the resource actions to the toolbar.
     * 
     * @param toolbar the toolbar
     */
    private void addResourceActions( Row toolbar )
    {
        Button refresh = DirectoryTreeView.createToolbarButton( msg.getMsg( "gui.label.refresh" ) );
        refresh.addActionListener( new RefreshResourceListAction( state ) );
        toolbar.add( refresh );

        Button search = DirectoryTreeView.createToolbarButton( msg.getMsg( "gui.label.search" ) );
        search.addActionListener( new SearchAction( state, msg ) );
        toolbar.add( search );

        Button tags = DirectoryTreeView.createToolbarButton( msg.getMsg( "gui.label.edittags" ) );
        tags.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                editTags();
            }
        } );
        toolbar.add( tags );

        DirectoryTreeView.addTransferButtons( toolbar, msg, e -> transferResource( true ), e -> transferResource( false ) );
    }

    /**
     * Opens the tag dialog of the selected resource; OK saves the tags and shows them in the properties.
     */
    private void editTags()
    {
        final CCResource resource = state.getCurrentResource();
        if( resource == null )
        {
            return;
        }
        new TagListDialog( "tags", msg.getMsg( "gui.label.edittags.title", resource.getName() ), resource.getTags(), msg, new DialogContext()
        {
            @SuppressWarnings( "unchecked" )
            @Override
            public String validate( Object values )
            {
                if( !resource.setTags( (List<String>)values ) )
                {
                    return msg.getMsg( "error.tags.save" );
                }
                state.setCurrentResource( resource );
                return null;
            }
        } );
    }

    /**
     * Opens the target folder dialog for the selected resource; OK moves or copies it into the chosen
     * folder under the name given there.
     * 
     * @param move true to move, false to copy
     */
    private void transferResource( final boolean move )
    {
        final CCResource resource = state.getCurrentResource();
        if( resource == null )
        {
            return;
        }
        DirectoryTreeView.openTransferDialog( move, resource.getName(), resource.getParent(), msg, ( repository, folder, name ) -> {
            // renamed after the transfer, which must not replace a resource already there
            boolean renamed = !name.equals( resource.getName() );
            if( renamed && ( folder.getResource( resource.getName() ) != null || folder.getResource( name ) != null ) )
            {
                return msg.getMsg( move ? "error.move" : "error.copy", resource.getName() );
            }
            boolean done = move ? repository.move( resource, folder ) : repository.copy( resource, folder );
            if( done && renamed )
            {
                CCResource result = folder.getResource( resource.getName() );
                done = result != null && result.rename( name );
            }
            if( !done )
            {
                return msg.getMsg( move ? "error.move" : "error.copy", resource.getName() );
            }
            new RefreshResourceListAction( state ).actionPerformed( null );
            return null;
        } );
    }

    /**
     * Sets the folder tree shown beside this view.
     * 
     * @param tree the tree
     */
    public void setTree( DirectoryTree tree )
    {
        this.tree = tree;
    }

    /**
     * Lists the resources of a newly selected folder. Search results come through
     * {@link #resourceListChanged(List)} instead.
     */
    @Override
    public void folderChanged( CCFolder folder )
    {
        if( folder instanceof SearchFolder )
        {
            return;
        }
        List<CCResource> list = new ArrayList<CCResource>();
        if( folder != null && folder.exists() )
        {
            List<CCResource> folderResources = folder.getResources();
            if( folderResources != null )
            {
                list.addAll( folderResources );
            }
            list.sort( CCResource.COMPARATOR );
        }
        showResources( list );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resourceChanged( CCResource resource )
    {
        for( int i = 0; i < resourceButtons.size(); i++ )
        {
            resourceButtons.get( i ).setBackground( resources.get( i ).equals( resource ) ? DirectoryTree.SELECTION_BACKGROUND : null );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resourceListChanged( List<CCResource> resourceList )
    {
        showResources( resourceList == null ? new ArrayList<CCResource>() : resourceList );
    }

    /**
     * Leaves the search results: the folder the search was started in becomes the current folder again.
     */
    @Override
    public void resourceListCleared()
    {
        CCFolder folder = state.getCurrentFolder();
        if( folder instanceof SearchFolder )
        {
            CCFolder wrapped = ( (SearchFolder)folder ).getWrappedFolder();
            if( wrapped == null )
            {
                Repository repository = RepositoryManager.getInstance().getActiveRepository();
                wrapped = repository == null ? null : repository.getRoot();
            }
            state.setCurrentFolder( wrapped );
        }
        else
        {
            showSearchPanel( false );
        }
    }

    /**
     * Fills the list. A selected resource that is no longer listed is deselected.
     * 
     * @param list the resources in the order to show
     */
    private void showResources( List<CCResource> list )
    {
        showSearchPanel( state.getCurrentFolder() instanceof SearchFolder );
        resources = new ArrayList<CCResource>( list );
        resourceButtons.clear();
        resourceGrid.removeAll();
        resourceGrid.add( createHeader( "gui.label.name" ) );
        resourceGrid.add( createHeader( "gui.label.size" ) );
        resourceGrid.add( createHeader( "gui.label.modified" ) );
        resourceGrid.add( createHeader( "gui.label.rights" ) );

        ApplicationInstance active = ApplicationInstance.getActive();
        Locale locale = active == null ? Locale.getDefault() : active.getLocale();
        for( final CCResource resource : resources )
        {
            Button nameButton = new Button( resource.getName() );
            nameButton.setLineWrap( false );
            nameButton.setInsets( new Insets( 2, 1 ) );
            nameButton.setToolTipText( new ParentPathLabel( resource ).toString() + resource.getName() );
            nameButton.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    state.setCurrentResource( resource );
                }
            } );
            resourceButtons.add( nameButton );
            resourceGrid.add( nameButton );
            resourceGrid.add( new Label( new SizeFormatter( resource.getSize(), locale ).toString() ) );
            resourceGrid.add( new Label( new DateFormatter( new Date( resource.getLastModifiedDate() ), locale ).toString() ) );
            resourceGrid.add( createRights( resource ) );
        }

        CCResource current = state.getCurrentResource();
        if( current != null && !resources.contains( current ) )
        {
            state.setCurrentResource( null );
        }
        else
        {
            resourceChanged( current );
        }
    }

    /**
     * @param key the key of the column title
     * @return the column title
     */
    private Label createHeader( String key )
    {
        Label label = new Label( msg.getMsg( key ) );
        label.setForeground( new Color( 80, 80, 80 ) );
        return label;
    }

    /**
     * @param resource a resource
     * @return the current user's rights on the resource, empty if they cannot be read
     */
    private Component createRights( CCResource resource )
    {
        try
        {
            CCFolder parent = resource.getParent();
            return new PermissionView( parent.getPermission( resource.getName() ),
                                       parent.getFolderPermissions().getPermissionDefiner( resource ) ).createLabelRow( msg );
        }
        catch( Throwable t )
        {
            return new Label();
        }
    }

    /**
     * Shows or hides the search panel above the list.
     * 
     * @param show true to show it
     */
    private void showSearchPanel( boolean show )
    {
        boolean shown = searchSplit.getParent() == listArea;
        if( show && !shown )
        {
            listArea.removeAll();
            searchSplit.add( searchPanel );
            searchSplit.add( listPane );
            listArea.add( searchSplit );
        }
        else if( !show && shown )
        {
            listArea.removeAll();
            searchSplit.removeAll();
            listArea.add( listPane );
        }
    }
}
