/*
 * Column panel telling the user which ancestor folder defines the permissions a folder inherits,
 * with two buttons that hand the choice back to the permissions dialog. showForFolder finds that
 * ancestor and fills in the label and button texts. The copy button passes the ancestor's
 * permission object to the dialog, and the new button passes null. The listeners read
 * permissionFolder, so showForFolder must run before either button is clicked.
 */
package com.inet.remote.gui.modules.repositorybrowser;

import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.manage.FolderPermissionsDialog;
import com.inet.repository.CCFolder;

import echopointng.LabelEx;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.ColumnLayoutData;

/**
 * A Panel showing information from which parent a permission originates, and
 * offers options to copy it or give completely new permissions.
 * 
 * 
 */
public class ParentPermissionPanel extends Column
{

    private Button newButton;

    private Button copyButton;

    private LabelEx infoLabel;

    /**
     * Ancestor whose permissions are shown and copied; showForFolder sets it, and it is null
     * before that call.
     */
    private CCFolder permissionFolder = null;

    /**
     * @param dialog FolderPermissionsDialog
     */
    public ParentPermissionPanel( final FolderPermissionsDialog dialog )
    {
        setInsets( new Insets( 0, 35 ) );

        ColumnLayoutData layout = new ColumnLayoutData();
        infoLabel = new LabelEx();
        infoLabel.setIntepretNewlines( true );
        infoLabel.setLineWrap( true );
        infoLabel.setLayoutData( layout );
        add( infoLabel );

        Row buttonBar = new Row();
        buttonBar.setInsets( new Insets( 20 ) );
        buttonBar.setLayoutData( layout );
        buttonBar.setAlignment( Alignment.ALIGN_CENTER );
        buttonBar.setCellSpacing( new Extent( 10, Extent.PX ) );
        add( buttonBar );

        copyButton = new Button();
        buttonBar.add( copyButton );
        newButton = new Button();
        buttonBar.add( newButton );

        copyButton.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {
                // Reads the field at click time, so it copies from whichever folder the latest
                // showForFolder call found.
                dialog.setPermissions( permissionFolder.getFolderPermissions().getPermissionUrlObject() );
            }
        } );

        newButton.addActionListener( new ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {
                dialog.setPermissions( null );
            }
        } );

    }

    /**
     * @param msg the language resource
     * @param folder to check the permisson
     */
    public void showForFolder( Msg msg, CCFolder folder )
    {
        permissionFolder = folder;
        // find folder
        CCFolder parentFolder = folder;
        // Walks upward from the parent and stops at the first ancestor that has its own permission
        // object or is the root of some repository; if none matches, permissionFolder stays the
        // given folder.
        while( (parentFolder = parentFolder.getParent()) != null )
        {
            if( parentFolder.getFolderPermissions().getPermissionUrlObject() != null
                || parentFolder.isRootOfSomeRepository() )
            {
                permissionFolder = parentFolder;
                break;
            }
        }
        // Builds an absolute path by prepending each ancestor's name: for folder c under b under
        // r, name goes from c to b/c, then r/b/c, and finally /r/b/c.
        String name = permissionFolder.getName();
        parentFolder = permissionFolder;
        while( (parentFolder = parentFolder.getParent()) != null )
        {
            name = parentFolder.getName() + "/" + name;
        }
        name = "/" + name;
        infoLabel.setText( msg.getMsg( "permission.right.definedInParent", name ) );
        copyButton.setText( msg.getMsg( "permission.right.definedInParent.copy" ) );
        newButton.setText( msg.getMsg( "permission.right.definedInParent.new" ) );
    }

}
