/* Stand-in for the host server: the frame of an Echo module's page. */
package com.inet.remote.gui.template;

import com.inet.remote.gui.IModule;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Window;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * The window content of an Echo module: a title bar and below it the module's content pane. The
 * title bar's refresh button (element id "c_moduleRefresh", which the module's page script clicks)
 * hands the input "module_refresh_requested" to the content.
 */
public class DefaultTemplate extends ContentPane
{
    /** The input a content pane gets when the module is asked to refresh. */
    static final String REFRESH_INPUT = "module_refresh_requested";

    private final SplitPane frame = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 28 ) );

    private final Label titleLabel = new Label();

    private ContentPane content;

    /**
     * Creates the empty frame.
     */
    public DefaultTemplate()
    {
        Row titleBar = new Row();
        titleBar.setInsets( new Insets( 6, 4 ) );
        titleBar.setCellSpacing( new Extent( 10 ) );
        titleBar.setBackground( new Color( 0xE8, 0xE8, 0xEC ) );
        Button refresh = new Button( "\u21bb" );
        refresh.setRenderId( "moduleRefresh" );
        refresh.setToolTipText( "Refresh" );
        refresh.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( content != null )
                {
                    content.processInput( REFRESH_INPUT, null );
                }
            }
        } );
        titleBar.add( refresh );
        titleBar.add( titleLabel );
        frame.add( titleBar );
        add( frame );
    }

    /**
     * @param withTitleBar true to show the title bar above the content, false to give the content the
     *            whole window
     */
    public void setLayout( boolean withTitleBar )
    {
        frame.setSeparatorPosition( new Extent( withTitleBar ? 28 : 0 ) );
    }

    /**
     * Shows the content pane below the title bar, in place of the one shown before.
     * @param contentPane the module's content
     */
    public void insertContent( ContentPane contentPane )
    {
        if( content != null )
        {
            frame.remove( content );
        }
        content = contentPane;
        frame.add( contentPane );
    }

    /**
     * @param title the title shown in the title bar
     * @param windowTitle the title of the browser window
     * @param module the module the content belongs to
     */
    public void setTitle( String title, String windowTitle, IModule module )
    {
        titleLabel.setText( title );
        if( getParent() instanceof Window )
        {
            ((Window)getParent()).setTitle( windowTitle );
        }
    }
}
