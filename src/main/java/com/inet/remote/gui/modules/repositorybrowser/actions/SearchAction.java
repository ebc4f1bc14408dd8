package com.inet.remote.gui.modules.repositorybrowser.actions;

import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.manage.DialogContext;
import com.inet.remote.gui.modules.repositorybrowser.manage.SearchDialog;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchFolder;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchQuery;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;

import java.util.List;

import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Searches the repository. Triggered by a button it opens the {@link SearchDialog}; triggered with
 * a {@link SearchFolder} as the event source it runs that folder's query again. The hits are shown
 * as a new {@link SearchFolder} wrapping the folder the search started in.
 */
public class SearchAction implements ActionListener
{

    private final RepositoryBrowserState state;

    private final Msg msg;

    /**
     * Create a new instance.
     * 
     * @param state the browser state that shows the hits
     * @param msg the language resource
     */
    public SearchAction( RepositoryBrowserState state, Msg msg )
    {
        this.state = state;
        this.msg = msg;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( e != null && e.getSource() instanceof SearchFolder )
        {
            SearchFolder searchFolder = (SearchFolder)e.getSource();
            search( searchFolder.getQuery(), searchFolder.getWrappedFolder() );
            return;
        }
        new SearchDialog( "search", msg.getMsg( "gui.label.search" ), msg, new DialogContext()
        {

            @Override
            public String validate( Object values )
            {
                CCFolder folder = state.getCurrentFolder();
                if( folder instanceof SearchFolder )
                {
                    folder = ((SearchFolder)folder).getWrappedFolder();
                }
                return search( (SearchQuery)values, folder );
            }
        }, state );
    }

    /**
     * Runs the query and shows the hits.
     * 
     * @param query the query
     * @param folder the folder the search started in, may be null
     * @return null on success, else the message to show
     */
    private String search( SearchQuery query, CCFolder folder )
    {
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        if( repository == null )
        {
            return msg.getMsg( "error.norepository" );
        }
        List<CCResource> hits;
        try
        {
            hits = repository.search( query.toSearchCommand() );
        }
        catch( Exception ex )
        {
            RepositoryServerPlugin.LOGGER.error( ex );
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        // The search folder must be current before the listeners hear of the new list.
        state.setCurrentFolder( new SearchFolder( hits, folder, query ) );
        state.fireResourceListChanged( hits );
        return null;
    }
}
