package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.id.GUID;
import com.inet.permissions.url.EntryList;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.remote.gui.echo2.InputDialog;
import com.inet.remote.gui.echo2.NameInputVerifier;
import com.inet.remote.gui.echo2.UserGroupsEntry;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.directorytree.DirectoryTree;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import echopointng.tree.TreePath;
import echopointng.tree.TreeSelectionEvent;
import echopointng.tree.TreeSelectionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.tree.TreeNode;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * The entries of a permission list as a tree: below the root the category of the users and the
 * category of the roles, below them one entry per user or role with its rights. Each visible node
 * is drawn as a button, indented by its depth; a click selects it.
 */
public class PermissionTree extends Column
{

    private final Msg msg;

    private final PermissionTreeNode root;

    private final PermissionTreeNode users;

    private final PermissionTreeNode roles;

    private final Model model = new Model();

    private final List<TreeSelectionListener> selectionListeners = new ArrayList<TreeSelectionListener>();

    private PermissionTreeNode selected;

    private boolean rootVisible = true;

    /**
     * The model of the tree; tells the tree to redraw a changed node.
     */
    public class Model implements Serializable
    {

        /**
         * Sets a new user object for the node at the end of the path and redraws the tree.
         * 
         * @param path the path of the node
         * @param newValue the new user object
         */
        public void valueForPathChanged( TreePath path, Object newValue )
        {
            ((PermissionTreeNode)path.getLastPathComponent()).setUserObject( newValue );
            render();
        }
    }

    /**
     * Create a new instance.
     * 
     * @param msg the language resource
     */
    public PermissionTree( Msg msg )
    {
        this.msg = msg;
        root = new PermissionTreeNode( msg.getMsg( "Permission.title" ), PermissionTreeNode.TYPE_ROOT, 0 );
        users = new PermissionTreeNode( msg.getMsg( "Permission.users" ), PermissionTreeNode.TYPE_USERS, 0 );
        roles = new PermissionTreeNode( msg.getMsg( "Permission.roles" ), PermissionTreeNode.TYPE_ROLES, 0 );
        root.add( users );
        root.add( roles );
        render();
    }

    /**
     * @param visible whether the root is drawn
     */
    public void setRootVisible( boolean visible )
    {
        rootVisible = visible;
        render();
    }

    /**
     * @param listener told when the selection changes
     */
    public void addTreeSelectionListener( TreeSelectionListener listener )
    {
        selectionListeners.add( listener );
    }

    /**
     * @return the model of the tree
     */
    public Model getModel()
    {
        return model;
    }

    /**
     * @return 1 if a node is selected, else 0
     */
    public int getSelectionCount()
    {
        return selected == null ? 0 : 1;
    }

    /**
     * @return the path of the selected node, or null
     */
    public TreePath getSelectionPath()
    {
        return selected == null ? null : new TreePath( selected.getPath() );
    }

    /**
     * Replaces the entries by those of the permission list.
     * 
     * @param permissions the permission list
     */
    public void setPermissions( PermissionUrlObject permissions )
    {
        users.removeAllChildren();
        roles.removeAllChildren();
        EntryList entries = permissions.getPermissions();
        for( GUID userId : entries.getUserIds() )
        {
            UserAccount account = UserManager.getInstance().getUserAccount( userId );
            String name = account != null ? account.getDisplayName() : userId.toString();
            insert( users, new PermissionTreeNode( new UserGroupsEntry( userId, name ), PermissionTreeNode.TYPE_USER, entries.getUserPermission( userId ) ) );
        }
        for( GUID roleId : entries.getGroupIds() )
        {
            UserGroupInfo group = UserGroupManager.getInstance().getGroup( roleId );
            String name = group != null ? group.getDisplayName() : roleId.toString();
            insert( roles, new PermissionTreeNode( new UserGroupsEntry( roleId, name ), PermissionTreeNode.TYPE_ROLE, entries.getGroupPermission( roleId ) ) );
        }
        setSelection( null );
    }

    /**
     * @return the permission list of the entries
     */
    public PermissionUrlObject getPermissions()
    {
        PermissionUrlObject permissions = new PermissionUrlObject();
        for( PermissionTreeNode node : children( users ) )
        {
            permissions.addUserPermission( node.getEntryId(), node.getPermissions() );
        }
        for( PermissionTreeNode node : children( roles ) )
        {
            permissions.addRolePermission( node.getEntryId(), node.getPermissions() );
        }
        return permissions;
    }

    /**
     * Adds the entry of a user. Without an entry the user is asked for the name and the rights.
     * 
     * @param entry the user, or null to ask for one
     * @param permissions the rights of the entry, preset in the dialog when asking
     */
    public void addUserEntry( UserGroupsEntry entry, int permissions )
    {
        addEntry( entry, permissions, true );
    }

    /**
     * Adds the entry of a role. Without an entry the user is asked for the name and the rights.
     * 
     * @param entry the role, or null to ask for one
     * @param permissions the rights of the entry, preset in the dialog when asking
     */
    public void addRoleEntry( UserGroupsEntry entry, int permissions )
    {
        addEntry( entry, permissions, false );
    }

    private void addEntry( UserGroupsEntry entry, int permissions, final boolean user )
    {
        if( entry != null )
        {
            PermissionTreeNode node = new PermissionTreeNode( entry, user ? PermissionTreeNode.TYPE_USER : PermissionTreeNode.TYPE_ROLE, permissions );
            insert( user ? users : roles, node );
            setSelection( node );
            return;
        }
        final TreeSet<String> names = user ? getUserNames() : getRoleNames();
        ArrayList<String> existing = getEntryNames( user );
        final InputDialog[] dialog = new InputDialog[1];
        dialog[0] = new InputDialog( msg.getMsg( user ? "Permission.adduser" : "Permission.addrole" ), "", true, names, new WindowPaneListener()
        {

            @Override
            public void windowPaneClosing( WindowPaneEvent e )
            {
                if( dialog[0].getResult() == 1 )
                {
                    String name = dialog[0].getValue();
                    GUID id = user ? findUser( name ) : findRole( name );
                    if( id != null )
                    {
                        addEntry( new UserGroupsEntry( id, name ), dialog[0].getPermissions(), user );
                    }
                }
            }
        }, true );
        dialog[0].setImputVerifier( new NameInputVerifier( existing.toArray( new String[existing.size()] ), msg.getMsg( "Permission.UserRoleExists" ), user ) );
        dialog[0].setVerifyThatNoWildcard( true );
        dialog[0].setPermissions( permissions );
    }

    /**
     * Removes the selected entry; a selected category stays.
     */
    public void removeSelectedEntry()
    {
        if( selected != null && selected.isEntry() )
        {
            selected.removeFromParent();
            setSelection( null );
        }
    }

    /**
     * @return the names of all users, the names that a user entry may have
     */
    public TreeSet<String> getUserNames()
    {
        TreeSet<String> names = new TreeSet<String>();
        Iterator<GUID> ids = UserManager.getInstance().getIteratorOverUserAccountIDs();
        while( ids.hasNext() )
        {
            UserAccount account = UserManager.getInstance().getUserAccount( ids.next() );
            if( account != null )
            {
                names.add( account.getDisplayName() );
            }
        }
        return names;
    }

    /**
     * @return the names of all roles
     */
    private TreeSet<String> getRoleNames()
    {
        TreeSet<String> names = new TreeSet<String>();
        for( UserGroupInfo group : UserGroupManager.getInstance().getAllGroups() )
        {
            names.add( group.getDisplayName() );
        }
        return names;
    }

    private GUID findUser( String name )
    {
        Iterator<GUID> ids = UserManager.getInstance().getIteratorOverUserAccountIDs();
        while( ids.hasNext() )
        {
            GUID id = ids.next();
            UserAccount account = UserManager.getInstance().getUserAccount( id );
            if( account != null && name.equals( account.getDisplayName() ) )
            {
                return id;
            }
        }
        return null;
    }

    private GUID findRole( String name )
    {
        for( UserGroupInfo group : UserGroupManager.getInstance().getAllGroups() )
        {
            if( name.equals( group.getDisplayName() ) )
            {
                return group.getID();
            }
        }
        return null;
    }

    /**
     * @param users true for the user entries, false for the role entries
     * @return the names of the entries
     */
    public ArrayList<String> getEntryNames( boolean users )
    {
        ArrayList<String> names = new ArrayList<String>();
        for( PermissionTreeNode node : children( users ? this.users : this.roles ) )
        {
            names.add( node.toString() );
        }
        return names;
    }

    /**
     * Inserts the entry into the category, keeping the entries ordered by name.
     */
    private void insert( PermissionTreeNode category, PermissionTreeNode node )
    {
        int index = 0;
        while( index < category.getChildCount() && category.getChildAt( index ).toString().compareToIgnoreCase( node.toString() ) < 0 )
        {
            index++;
        }
        category.insert( node, index );
    }

    private List<PermissionTreeNode> children( PermissionTreeNode category )
    {
        List<PermissionTreeNode> result = new ArrayList<PermissionTreeNode>();
        Enumeration<TreeNode> children = category.children();
        while( children.hasMoreElements() )
        {
            result.add( (PermissionTreeNode)children.nextElement() );
        }
        return result;
    }

    private void setSelection( PermissionTreeNode node )
    {
        selected = node;
        render();
        TreeSelectionEvent event = new TreeSelectionEvent( this );
        for( TreeSelectionListener listener : new ArrayList<TreeSelectionListener>( selectionListeners ) )
        {
            listener.valueChanged( event );
        }
    }

    /**
     * Draws every visible node as a button, indented by its depth.
     */
    private void render()
    {
        removeAll();
        Enumeration<TreeNode> nodes = root.preorderEnumeration();
        while( nodes.hasMoreElements() )
        {
            final PermissionTreeNode node = (PermissionTreeNode)nodes.nextElement();
            if( node == root && !rootVisible )
            {
                continue;
            }
            String text = node.toString();
            if( node.isEntry() )
            {
                text += "  " + rights( node.getPermissions() );
            }
            Button button = new Button( text );
            button.setInsets( new Insets( 16 * (node.getLevel() - (rootVisible ? 0 : 1)) + 2, 1, 2, 1 ) );
            if( node == selected )
            {
                button.setBackground( DirectoryTree.SELECTION_BACKGROUND );
            }
            button.addActionListener( new ActionListener()
            {

                @Override
                public void actionPerformed( ActionEvent e )
                {
                    setSelection( node );
                }
            } );
            add( button );
        }
    }

    /**
     * @return the rights as "rwx" with "-" for each missing one
     */
    private static String rights( int permissions )
    {
        return ((permissions & 4) != 0 ? "r" : "-") + ((permissions & 2) != 0 ? "w" : "-") + ((permissions & 1) != 0 ? "x" : "-");
    }
}
