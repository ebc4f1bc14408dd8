/* Stand-in for the host server: a modal question answered with yes or no. */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * An Echo2 window pane with a message and the answers Yes and No; it opens itself in the active
 * application's window and tells the listener when it closes.
 */
public class ConfirmationDialog extends WindowPane
{
    private int result;

    /**
     * @param title the title
     * @param message the question
     * @param type 0 information, 1 warning, 2 error
     * @param width the width in pixels
     * @param listener told when the dialog closes; reads {@link #getResult()}
     */
    public ConfirmationDialog( String title, String message, int type, int width, WindowPaneListener listener )
    {
        super( title, new Extent( width ), null );
        setModal( true );
        setStyleName( type == 2 ? "dialog.error" : type == 1 ? "dialog.warning" : "dialog.information" );
        addWindowPaneListener( listener );
        Column column = new Column();
        column.setInsets( new Insets( 10 ) );
        column.setCellSpacing( new Extent( 10 ) );
        Label label = new Label( message );
        column.add( label );
        Row buttons = new Row();
        buttons.setCellSpacing( new Extent( 5 ) );
        buttons.add( answerButton( "Yes", 1 ) );
        buttons.add( answerButton( "No", 0 ) );
        column.add( buttons );
        add( column );
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( this );
    }

    private Button answerButton( String text, final int answer )
    {
        Button button = new Button( text );
        button.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                result = answer;
                userClose();
            }
        } );
        return button;
    }

    /**
     * @return 1 if the user confirmed, 0 otherwise
     */
    public int getResult()
    {
        return result;
    }
}
