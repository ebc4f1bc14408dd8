/*
 * Applies the result of the edit dialog to the tree node it was opened for. When the dialog closes
 * with result 1, the node gets a new entry built from its own id and current text plus the
 * permissions chosen in the dialog. The tree model is then told that the node changed, and the
 * panel's buttons are refreshed. Any other result leaves the node as it was.
 */
package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.remote.gui.echo2.UserGroupsEntry;

import echopointng.tree.TreePath;

import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * Handles the <code>WindowClosingEvent</code> sent by the <code>InputDialog</code> that is opened by the
 * <code>Edit</code> button
 */
class EditEntryCloseListener implements WindowPaneListener {

    final PermissionTreeNode node;

    final PermissionTree tree;

    final EditPermissionListener listener;

    EditEntryCloseListener(EditPermissionListener listener, PermissionTreeNode node, PermissionTree tree) {
        this.listener = listener;
        this.node = node;
        this.tree = tree;
    }

    @Override
    public void windowPaneClosing(WindowPaneEvent e) {
        if (listener.dialog.getResult() == 1) {
            UserGroupsEntry entry = new UserGroupsEntry(node.getEntryId(), node.toString());
            if (entry != null) {
                node.setUserObject(entry);
                node.updatePermissions(listener.dialog.getPermissions());
                tree.getModel().valueForPathChanged(new TreePath(node.getPath()), entry);
                listener.panel.updateButtons();
            }
        }
    }
}
