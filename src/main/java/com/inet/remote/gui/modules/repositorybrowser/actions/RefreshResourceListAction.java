package com.inet.remote.gui.modules.repositorybrowser.actions;

import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;
import com.inet.remote.gui.modules.repositorybrowser.search.SearchFolder;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Reloads the resource list of the current folder and hands it to the state's
 * {@link com.inet.remote.gui.modules.repositorybrowser.ResourceListListener}s. For search results,
 * the found resources that still exist are listed again.
 */
public class RefreshResourceListAction implements ActionListener
{

    private final RepositoryBrowserState state;

    /**
     * Creates a new instance.
     * 
     * @param state the browser state
     */
    public RefreshResourceListAction( RepositoryBrowserState state )
    {
        this.state = state;
    }

    /**
     * {@inheritDoc}
     * 
     * @param e the event, may be null
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        CCFolder folder = state.getCurrentFolder();
        if( folder == null )
        {
            return;
        }
        List<CCResource> resources = new ArrayList<CCResource>();
        if( folder instanceof SearchFolder )
        {
            for( CCResource resource : folder.getResources() )
            {
                if( resource.exists() )
                {
                    resources.add( resource );
                }
            }
        }
        else if( folder.exists() )
        {
            List<CCResource> list = folder.getResources();
            if( list != null )
            {
                resources.addAll( list );
            }
            resources.sort( CCResource.COMPARATOR );
        }
        state.fireResourceListChanged( resources );
    }
}
