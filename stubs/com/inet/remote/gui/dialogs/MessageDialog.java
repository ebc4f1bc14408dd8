/* Stand-in for the host server: a modal window showing a message. */
package com.inet.remote.gui.dialogs;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * A modal Echo2 window with a message and an OK button, shown as soon as it is created.
 */
public class MessageDialog extends WindowPane
{
    /**
     * Shows the message in the active application's window.
     * @param title the window title
     * @param message the message
     * @param type 0 information, 1 warning, 2 error
     */
    public MessageDialog( String title, String message, int type )
    {
        this( title, message, type, ApplicationInstance.getActive().getDefaultWindow().getContent() );
    }

    /**
     * @param title the window title
     * @param message the message
     * @param type 0 information, 1 warning, 2 error
     * @param parent the pane the window is shown in
     */
    public MessageDialog( String title, String message, int type, ContentPane parent )
    {
        super( title, new Extent( 400 ), new Extent( 160 ) );
        setModal( true );
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        setStyleName( type == 2 ? "dialog.error" : type == 1 ? "dialog.warning" : "dialog.information" );
        Column column = new Column();
        column.setInsets( new Insets( 10 ) );
        column.setCellSpacing( new Extent( 10 ) );
        Label label = new Label( message );
        column.add( label );
        Button ok = new Button( "OK" );
        ok.setBorder( new Border( 1, Color.DARKGRAY, Border.STYLE_SOLID ) );
        ok.setInsets( new Insets( 10, 2 ) );
        ok.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                userClose();
            }
        } );
        column.add( ok );
        add( column );
        parent.add( this );
    }
}
