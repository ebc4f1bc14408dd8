package com.inet.remote.gui.modules.repositorybrowser.actions;

import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserState;

import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Reloads the folder tree: tells the state's {@link com.inet.remote.gui.modules.repositorybrowser.FolderSelectionListener}s
 * that the current folder may have changed, so the tree reads the folders again.
 */
public class RefreshFolderTreeAction implements ActionListener
{

    private final RepositoryBrowserState state;

    /**
     * Creates a new instance.
     * 
     * @param state the browser state
     */
    public RefreshFolderTreeAction( RepositoryBrowserState state )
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
        state.fireFolderActionPerformed( state.getCurrentFolder(), this );
    }
}
