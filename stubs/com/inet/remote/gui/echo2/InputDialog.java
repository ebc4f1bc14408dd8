/* Stand-in for the host server: a modal dialog asking for a name and read, write and execute rights. */
package com.inet.remote.gui.echo2;

import java.util.TreeSet;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * An Echo2 window pane with an optional name field and optional check boxes for the rights r (4),
 * w (2) and x (1). It opens itself in the active application's window; OK closes it only when the
 * name passes the checks, otherwise the reason is shown in the dialog.
 */
public class InputDialog extends WindowPane
{
    private final TextField nameField;

    private final TreeSet<String> validNames;

    private final CheckBox[] rightBoxes;

    private final Label errorLabel = new Label();

    private NameInputVerifier verifier;

    private boolean verifyThatNoWildcard;

    private int result;

    /**
     * @param title the title
     * @param message the text above the fields
     * @param editableName whether a name is asked for
     * @param validNames the names that may be typed, or null for any name
     * @param listener told when the dialog closes; reads {@link #getResult()}
     * @param withPermissions whether the rights are asked for
     */
    public InputDialog( String title, String message, boolean editableName, TreeSet<String> validNames, WindowPaneListener listener, boolean withPermissions )
    {
        super( title, new Extent( 350 ), null );
        setModal( true );
        addWindowPaneListener( listener );
        this.validNames = validNames;
        Column column = new Column();
        column.setInsets( new Insets( 10 ) );
        column.setCellSpacing( new Extent( 8 ) );
        if( message != null && message.length() > 0 )
        {
            column.add( new Label( message ) );
        }
        nameField = editableName ? new TextField() : null;
        if( nameField != null )
        {
            nameField.setWidth( new Extent( 100, Extent.PERCENT ) );
            column.add( nameField );
        }
        rightBoxes = withPermissions ? new CheckBox[] { new CheckBox( "r" ), new CheckBox( "w" ), new CheckBox( "x" ) } : new CheckBox[0];
        if( withPermissions )
        {
            Row rights = new Row();
            rights.setCellSpacing( new Extent( 10 ) );
            for( CheckBox box : rightBoxes )
            {
                rights.add( box );
            }
            column.add( rights );
        }
        errorLabel.setForeground( Color.RED );
        column.add( errorLabel );
        Row buttons = new Row();
        buttons.setCellSpacing( new Extent( 5 ) );
        Button ok = new Button( "OK" );
        ok.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                String error = checkName();
                errorLabel.setText( error );
                if( error == null )
                {
                    result = 1;
                    userClose();
                }
            }
        } );
        buttons.add( ok );
        Button cancel = new Button( "Cancel" );
        cancel.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                result = 0;
                userClose();
            }
        } );
        buttons.add( cancel );
        column.add( buttons );
        add( column );
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( this );
    }

    /**
     * @param title the title
     * @param message the text above the fields
     * @param editableName whether a name is asked for
     * @param listener told when the dialog closes; reads {@link #getResult()}
     * @param withPermissions whether the rights are asked for
     */
    public InputDialog( String title, String message, boolean editableName, WindowPaneListener listener, boolean withPermissions )
    {
        this( title, message, editableName, null, listener, withPermissions );
    }

    /**
     * @return the reason the typed name is refused, or null
     */
    private String checkName()
    {
        if( nameField == null )
        {
            return null;
        }
        String name = getValue();
        if( name.isEmpty() )
        {
            return "Please enter a name.";
        }
        if( verifyThatNoWildcard && (name.indexOf( '*' ) >= 0 || name.indexOf( '?' ) >= 0) )
        {
            return "Wildcards (* and ?) are not allowed.";
        }
        if( validNames != null && !validNames.contains( name ) )
        {
            return "Unknown name: " + name;
        }
        return verifier == null ? null : verifier.verify( name );
    }

    /**
     * @param verifier the check the typed name must pass, or null
     */
    public void setImputVerifier( NameInputVerifier verifier )
    {
        this.verifier = verifier;
    }

    /**
     * @param verify whether names with * or ? are refused
     */
    public void setVerifyThatNoWildcard( boolean verify )
    {
        this.verifyThatNoWildcard = verify;
    }

    /**
     * @return 1 if the user confirmed with OK, 0 otherwise
     */
    public int getResult()
    {
        return result;
    }

    /**
     * @return the trimmed name typed, or "" if no name is asked for
     */
    public String getValue()
    {
        return nameField == null || nameField.getText() == null ? "" : nameField.getText().trim();
    }

    /**
     * @return the rights ticked: 4 read, 2 write, 1 execute
     */
    public int getPermissions()
    {
        int permissions = 0;
        for( int i = 0; i < rightBoxes.length; i++ )
        {
            if( rightBoxes[i].isSelected() )
            {
                permissions |= 4 >> i;
            }
        }
        return permissions;
    }

    /**
     * @param permissions the rights to tick: 4 read, 2 write, 1 execute
     */
    public void setPermissions( int permissions )
    {
        for( int i = 0; i < rightBoxes.length; i++ )
        {
            rightBoxes[i].setSelected( (permissions & (4 >> i)) != 0 );
        }
    }
}
