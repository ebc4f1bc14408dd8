package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.id.GUID;
import com.inet.remote.gui.echo2.UserGroupsEntry;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the {@link PermissionTree}: the hidden root, a category, or an entry granting rights
 * to a user or a role. The user object of an entry is its {@link UserGroupsEntry}; the rights are
 * the bits 4 read, 2 write and 1 execute.
 */
public class PermissionTreeNode extends DefaultMutableTreeNode
{

    /** The hidden root. */
    static final int TYPE_ROOT = 0;

    /** An entry of a name pattern. */
    static final int TYPE_PATTERN = 1;

    /** The category of the users. */
    static final int TYPE_USERS = 2;

    /** An entry of a user. */
    static final int TYPE_USER = 3;

    /** The category of the roles. */
    static final int TYPE_ROLES = 4;

    /** An entry of a role. */
    static final int TYPE_ROLE = 5;

    private final int nodeType;

    private int permissions;

    /**
     * Create a new instance.
     * 
     * @param userObject the entry, or the title of a category
     * @param nodeType one of the TYPE constants
     * @param permissions the rights of an entry
     */
    PermissionTreeNode( Object userObject, int nodeType, int permissions )
    {
        super( userObject );
        this.nodeType = nodeType;
        this.permissions = permissions;
    }

    /**
     * @return the id of the user or role of this entry, or null for other nodes
     */
    public GUID getEntryId()
    {
        Object entry = getUserObject();
        return entry instanceof UserGroupsEntry ? ((UserGroupsEntry)entry).getId() : null;
    }

    /**
     * @return 0 root, 1 pattern, 2 users, 3 user, 4 roles, 5 role
     */
    public int getNodeType()
    {
        return nodeType;
    }

    /**
     * A pattern is its own name and may be rewritten; a user or role entry stays bound to its
     * account.
     * 
     * @return whether the name of this node may be edited
     */
    public boolean isEditableName()
    {
        return nodeType == TYPE_PATTERN;
    }

    /**
     * @param permissions the new rights of this entry
     */
    public void updatePermissions( int permissions )
    {
        this.permissions = permissions;
    }

    /**
     * @return the rights of this entry
     */
    int getPermissions()
    {
        return permissions;
    }

    /**
     * @return whether this node grants rights
     */
    boolean isEntry()
    {
        return nodeType == TYPE_PATTERN || nodeType == TYPE_USER || nodeType == TYPE_ROLE;
    }
}
