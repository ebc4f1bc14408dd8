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
     * Read by EditEntryCloseListener when the dialog closes, so it must be assigned before any
     * dialog opens.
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
                    PermissionTreeNode jnode = (PermissionTreeNode)node;
                    Object value = jnode.getUserObject();
                    String title = "";
                    // Node types other than 1, 3 and 5 keep an empty title.
                    switch (jnode.getNodeType()) {
                        case 1: { // pattern entry
                            title = panel.msg.getMsg("Permission.editpattern");
                            break;
                        }
                        case 3: { // user
                            title = panel.msg.getMsg("Permission.edituser");
                            break;
                        }
                        case 5: { // role
                            title = panel.msg.getMsg("Permission.editrole");
                            break;
                        }
                    }
                    EditEntryCloseListener closeListener = new EditEntryCloseListener(this, jnode, tree);
                    // Only users (3) and roles (5) get a name check and a no-wildcard check. Other
                    // nodes get a dialog without an editable name.
                    if (jnode.getNodeType() == 5 || jnode.getNodeType() == 3) {
                        TreeSet<String> valid = null;
                        // Suggested names are offered for users only; for roles this stays null.
                        if (jnode.getNodeType() == 3) {
                            valid = tree.getUserNames();
                        }
                        ArrayList<String> entryNames = panel.getTree().getEntryNames(jnode.getNodeType() == 3);
                        // The node's own current name is removed, so keeping it unchanged does not
                        // count as a duplicate.
                        entryNames.remove(value.toString());
                        String[] existing = entryNames.toArray(new String[entryNames.size()]);
                        dialog = new InputDialog(title, "", jnode.isEditableName(), valid, closeListener, true);
                        dialog.setImputVerifier(new NameInputVerifier(existing, panel.msg.getMsg("Permission.UserRoleExists"), jnode.getNodeType() == 3));
                        dialog.setVerifyThatNoWildcard(true);
                    } else {
                        dialog = new InputDialog(title, "", false, closeListener, true);
                    }
                    dialog.setPermissions(jnode.getPermissions());
                }
            }
        }
        // Runs even when nothing was selected or no dialog opened.
        panel.updateButtons();
    }

}
