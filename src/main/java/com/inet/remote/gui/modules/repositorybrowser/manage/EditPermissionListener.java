/*
 * Opens the edit dialog for the node selected in the permission tree when the Edit button fires.
 * It picks a title from the node type, builds an InputDialog wired to an EditEntryCloseListener,
 * and preloads the node's permissions. The close listener later reads the dialog back through the
 * dialog field and uses the panel. With no tree, no selection, or a selected object that is not a
 * PermissionTreeNode, only the buttons are refreshed.
 */
package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.remote.gui.echo2.InputDialog;
import com.inet.remote.gui.echo2.NameInputVerifier;

import echopointng.tree.TreePath;

import java.util.ArrayList;
import java.util.TreeSet;

import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Listener that handles the <code>ActionEvent</code> triggered by the <code>Edit</code> button
 */
class EditPermissionListener implements ActionListener {

    /**
     * Replaced on every edit; the matching EditEntryCloseListener reads its result and permissions
     * when the dialog closes, so it must hold the dialog of the node being edited.
     */
    InputDialog dialog;

    final PermissionEditorPanel panel;

    EditPermissionListener(PermissionEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PermissionTree tree = panel.getTree();
        if (tree != null) {
            TreePath path = tree.getSelectionPath();
            if (path != null) {
                Object node = path.getLastPathComponent();
                if (node instanceof PermissionTreeNode) {
                    PermissionTreeNode permissionNode = (PermissionTreeNode)node;
                    Object value = permissionNode.getUserObject();
                    String title = "";
                    // Node types other than patterns, users and roles keep an empty title.
                    switch (permissionNode.getNodeType()) {
                        case PermissionTreeNode.TYPE_PATTERN: {
                            title = panel.msg.getMsg("Permission.editpattern");
                            break;
                        }
                        case PermissionTreeNode.TYPE_USER: {
                            title = panel.msg.getMsg("Permission.edituser");
                            break;
                        }
                        case PermissionTreeNode.TYPE_ROLE: {
                            title = panel.msg.getMsg("Permission.editrole");
                            break;
                        }
                    }
                    EditEntryCloseListener closeListener = new EditEntryCloseListener(this, permissionNode, tree);
                    // Only users and roles get a name check and a no-wildcard check. Other
                    // nodes get a dialog without an editable name.
                    if (permissionNode.getNodeType() == PermissionTreeNode.TYPE_ROLE || permissionNode.getNodeType() == PermissionTreeNode.TYPE_USER) {
                        // Only user nodes pass the tree's user names to the dialog; for roles this
                        // stays null.
                        TreeSet<String> valid = null;
                        if (permissionNode.getNodeType() == PermissionTreeNode.TYPE_USER) {
                            valid = tree.getUserNames();
                        }
                        ArrayList<String> entryNames = panel.getTree().getEntryNames(permissionNode.getNodeType() == PermissionTreeNode.TYPE_USER);
                        // The node's own name is dropped from the duplicate list so that keeping
                        // the current name is not rejected. For example, names [alice, bob] while
                        // editing alice leave existing = [bob]. Names come only from entries of
                        // the same kind, users or roles.
                        entryNames.remove(value.toString());
                        String[] existing = entryNames.toArray(new String[entryNames.size()]);
                        dialog = new InputDialog(title, "", permissionNode.isEditableName(), valid, closeListener, true);
                        dialog.setImputVerifier(new NameInputVerifier(existing, panel.msg.getMsg("Permission.UserRoleExists"), permissionNode.getNodeType() == PermissionTreeNode.TYPE_USER));
                        dialog.setVerifyThatNoWildcard(true);
                    } else {
                        dialog = new InputDialog(title, "", false, closeListener, true);
                    }
                    dialog.setPermissions(permissionNode.getPermissions());
                }
            }
        }
        // Runs even when no dialog was opened, so the buttons follow the current selection.
        panel.updateButtons();
    }

}
