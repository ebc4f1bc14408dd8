package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Base of the modal dialogs working on a repository element. The dialog shows itself in a window
 * pane of the active application, with the content of the subclass above an OK and a Cancel
 * button. OK hands the event to the OK listeners if there are any; otherwise it asks the
 * {@link DialogContext} to accept the collected values and closes when it does.
 */
public abstract class RepositoryDialog implements Serializable
{

    private final WindowPane window;

    private final String message;

    private final DialogContext context;

    private final List<ActionListener> okListeners = new ArrayList<ActionListener>();

    private final Msg msg;

    private String initialValue;

    /**
     * Creates the dialog and shows it.
     * 
     * @param title the title of the window
     * @param message the message text
     * @param initialValue the initial value, available to buildContent
     * @param context accepts the values on OK, may be null
     */
    protected RepositoryDialog( String title, String message, String initialValue, DialogContext context )
    {
        this.message = message;
        this.initialValue = initialValue;
        this.context = context;
        ApplicationInstance active = ApplicationInstance.getActive();
        msg = createMsg( active, getClass() );

        window = new WindowPane( title, getPreferredSize(), new Extent( 450, Extent.PX ) );
        window.setModal( true );
        ContentPane content = addButtons( window, msg, new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                ok( e );
            }
        } );
        buildContent( content );
        active.getDefaultWindow().getContent().add( window );
    }

    /**
     * OK: the OK listeners take over if there are any, else the context decides whether the dialog
     * closes.
     */
    private void ok( ActionEvent e )
    {
        if( !okListeners.isEmpty() )
        {
            for( ActionListener listener : new ArrayList<ActionListener>( okListeners ) )
            {
                listener.actionPerformed( e );
            }
            return;
        }
        closeIfAccepted( context == null ? null : context.validate( collectValues() ), window, msg );
    }

    /**
     * @param active the active application
     * @param dialog the class of the dialog, whose class loader finds the language resource
     * @return the language resource of the repository browser in the locale of the application
     */
    static Msg createMsg( ApplicationInstance active, Class<?> dialog )
    {
        return new Msg( active.getLocale(), "com.inet.remote.gui.modules.repositorybrowser.LanguageResources", dialog.getClassLoader() );
    }

    /**
     * Puts an OK and a Cancel button into the window of a dialog. The buttons take a fixed strip at the bottom, the
     * content fills the space above.
     * 
     * @param window the window of the dialog
     * @param msg the language resource
     * @param ok the action of the OK button
     * @return the pane for the content
     */
    static ContentPane addButtons( final WindowPane window, Msg msg, ActionListener ok )
    {
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( 40, Extent.PX ) );
        Row buttons = new Row();
        buttons.setInsets( new Insets( 5 ) );
        buttons.setCellSpacing( new Extent( 5 ) );
        Button okButton = new Button( msg.getMsg( "gui.label.ok" ) );
        okButton.addActionListener( ok );
        buttons.add( okButton );
        Button cancelButton = new Button( msg.getMsg( "gui.label.cancel" ) );
        cancelButton.addActionListener( new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                window.userClose();
            }
        } );
        buttons.add( cancelButton );
        splitPane.add( buttons );
        ContentPane content = new ContentPane();
        splitPane.add( content );
        window.add( splitPane );
        return content;
    }

    /**
     * Closes a dialog whose values its context accepted, else shows the context's message.
     * 
     * @param error the context's message, null if it accepted the values
     * @param window the window of the dialog
     * @param msg the language resource
     */
    static void closeIfAccepted( String error, WindowPane window, Msg msg )
    {
        if( error != null )
        {
            new MessageDialog( msg.getMsg( "gui.label.error" ), error, 2 );
            return;
        }
        window.userClose();
    }

    /**
     * Builds the content of the dialog; called by the constructor.
     * 
     * @param contentPane the pane to fill
     */
    protected abstract void buildContent( ContentPane contentPane );

    /**
     * @return the values handed to the context on OK; here the initial value
     */
    protected Object collectValues()
    {
        return initialValue;
    }

    /**
     * @return the width of the dialog
     */
    protected Extent getPreferredSize()
    {
        return new Extent( 400, Extent.PX );
    }

    /**
     * Registers a listener that takes over the OK button; it has to close the dialog itself.
     * 
     * @param listener the listener
     */
    public void addOkListener( ActionListener listener )
    {
        okListeners.add( listener );
    }

    /**
     * @return the window pane showing the dialog
     */
    public WindowPane getWindow()
    {
        return window;
    }

    /**
     * @return the message text
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @return the initial value
     */
    public String getInitialValue()
    {
        return initialValue;
    }

    /**
     * @param initialValue the new initial value
     */
    public void setInitialValue( String initialValue )
    {
        this.initialValue = initialValue;
    }
}
