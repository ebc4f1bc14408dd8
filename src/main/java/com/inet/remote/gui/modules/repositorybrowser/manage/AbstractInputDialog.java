package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.remote.gui.i18n.Msg;

import java.io.Serializable;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Base of the modal dialogs asking the user for a value. The dialog shows itself in a window pane
 * of the active application, with the content of the subclass above an OK and a Cancel button. OK hands the
 * result to the {@link DialogContext} and closes the dialog when the context accepts it.
 */
public abstract class AbstractInputDialog implements Serializable
{

    private final WindowPane window = new WindowPane();

    private final DialogContext context;

    private final Msg msg;

    /**
     * The default action: OK, also bound to Enter in the input fields.
     */
    private final ActionListener defaultActionListener = new ActionListener()
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            RepositoryDialog.closeIfAccepted( context == null ? null : context.validate( getResult() ), window, msg );
        }
    };

    /**
     * Creates the dialog and shows it.
     * 
     * @param branch the name of the dialog, used as its id
     * @param title the title of the window
     * @param icon the icon of the title bar, may be null
     * @param context accepts the result on OK, may be null
     */
    protected AbstractInputDialog( String branch, String title, ImageReference icon, DialogContext context )
    {
        this.context = context;
        ApplicationInstance active = ApplicationInstance.getActive();
        msg = RepositoryDialog.createMsg( active, getClass() );
        window.setId( branch );
        window.setTitle( title );
        window.setIcon( icon );
        window.setModal( true );
        window.setMinimumWidth( getMinimumWidth() );
        window.setWidth( getPreferredWidth() );
        window.setHeight( new Extent( 230, Extent.PX ) );

        ContentPane content = RepositoryDialog.addButtons( window, msg, defaultActionListener );
        active.getDefaultWindow().getContent().add( window );
        buildContent( content );
    }

    /**
     * Builds the content of the dialog; called by the constructor.
     * 
     * @param contentPane the pane to fill
     */
    protected abstract void buildContent( ContentPane contentPane );

    /**
     * @return the value the user entered, handed to the context on OK
     */
    protected abstract Object getResult();

    /**
     * @return the smallest width the user may give the dialog
     */
    protected abstract Extent getMinimumWidth();

    /**
     * @return the width the dialog opens with
     */
    protected abstract Extent getPreferredWidth();

    /**
     * @return the action of the OK button, for input fields that confirm with Enter
     */
    protected ActionListener getDefaultActionListener()
    {
        return defaultActionListener;
    }

    /**
     * @return the height of the dialog in pixels
     */
    protected Extent getDialogHeight()
    {
        return window.getHeight();
    }

    /**
     * @param height the new height of the dialog in pixels
     */
    protected void setDialogHeight( Extent height )
    {
        window.setHeight( height );
    }
}
