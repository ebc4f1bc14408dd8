/* Stand-in for the host server: a titled section of a page that the user opens and closes. */
package com.inet.remote.gui.echo2;

import java.io.Serializable;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * An Echo2 grid of one column: a header with an expander button showing the title, and below it the
 * content, shown only while the section is open.
 */
public class ExpandableGrid extends Grid
{
    /**
     * Is told when the section opens or closes.
     */
    public interface ExpandableListener extends Serializable
    {
        /** The section was opened. */
        void expanded();

        /** The section was closed. */
        void collapsed();
    }

    private final Button expander = new Button();

    private final Button doubleButton;

    private final Component content;

    private ExpandableListener expandableListener;

    /**
     * @param title the title in the header
     * @param content the content of the section
     * @param open whether the section starts open
     */
    public ExpandableGrid( String title, Component content, boolean open )
    {
        this( title, content, open, false );
    }

    /**
     * @param title the title in the header
     * @param content the content of the section
     * @param open whether the section starts open
     * @param doubleButton whether the header has a second, small toggle button at its end
     */
    public ExpandableGrid( String title, Component content, boolean open, boolean doubleButton )
    {
        super( 1 );
        this.content = content;
        ActionListener toggle = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                setOpen( !isOpen() );
            }
        };
        Row header = new Row();
        expander.setText( title );
        expander.addActionListener( toggle );
        header.add( expander );
        this.doubleButton = doubleButton ? new Button() : null;
        if( this.doubleButton != null )
        {
            this.doubleButton.addActionListener( toggle );
            header.add( this.doubleButton );
        }
        add( header );
        content.setVisible( open );
        add( content );
        updateButtons();
    }

    /**
     * @param title the title in the header
     */
    public void setTitle( String title )
    {
        expander.setText( title );
    }

    /**
     * @param styleName the style of the expander button
     */
    public void setExpanderStyleName( String styleName )
    {
        expander.setStyleName( styleName );
    }

    /**
     * @param styleName the style of the second toggle button, if there is one
     */
    public void setDoubleButtonStyleName( String styleName )
    {
        if( doubleButton != null )
        {
            doubleButton.setStyleName( styleName );
        }
    }

    /**
     * @return whether the content is shown
     */
    public boolean isOpen()
    {
        return content.isVisible();
    }

    /**
     * Opens or closes the section; a change is told to the listener.
     * @param open whether the content is shown
     */
    public void setOpen( boolean open )
    {
        if( open == isOpen() )
        {
            return;
        }
        content.setVisible( open );
        updateButtons();
        if( expandableListener != null )
        {
            if( open )
            {
                expandableListener.expanded();
            }
            else
            {
                expandableListener.collapsed();
            }
        }
    }

    /**
     * @param listener the listener told about opening and closing, or null
     */
    public void setExpandableListener( ExpandableListener listener )
    {
        this.expandableListener = listener;
    }

    private void updateButtons()
    {
        if( doubleButton != null )
        {
            doubleButton.setText( isOpen() ? "-" : "+" );
        }
    }
}
