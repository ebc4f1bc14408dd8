/*
 * Edits a set of user and role permissions shown in a tree. loadPermissions parses JSON into a
 * PermissionUrlObject and hands it to the PermissionTree. The tree is then changed through the
 * add, edit and remove buttons, and getPermissionsJson reads the tree back into JSON.
 * updateButtons sets the enabled state of every button and runs after each button action, each
 * selection change and each setEnabled call.
 */
package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.permissions.url.PermissionJsonUtils;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModule;

import echopointng.ContainerEx;
import echopointng.TabbedPane;
import echopointng.tree.TreeSelectionEvent;
import echopointng.tree.TreeSelectionListener;

import java.io.IOException;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;

public class PermissionEditorPanel extends Grid {

    /**
     * Package-visible so EditPermissionListener can look up its dialog titles and messages.
     */
    final Msg msg;

    private Button addUserButton;

    private Button addRoleButton;

    private Button editButton;

    private Button removeButton;

    private TabbedPane tabbedPane;

    /**
     * Last permissions loaded from JSON or read back from the tree; getPermissionsJson refreshes
     * it from the tree on each call.
     */
    private PermissionUrlObject permissions;

    private PermissionTreeContainer treeContainer;

    private Label messageLabel;

    public PermissionEditorPanel(Msg msg) {
        super();
        this.msg = msg;
        setWidth(new Extent(100, Extent.PERCENT));
        setInsets(new Insets(0, 5));
        // Two columns split 5 to 95 percent; every row added below spans both through spanLayout.
        setColumnWidth(0, new Extent(5, Extent.PERCENT));
        setColumnWidth(1, new Extent(95, Extent.PERCENT));

        GridLayoutData spanLayout = new GridLayoutData();
        spanLayout.setColumnSpan(2);

        Row buttonPanel = new Row();
        buttonPanel.setLayoutData(spanLayout);
        add(buttonPanel);

        // Each button has its own icon for the disabled state, which updateButtons switches on and
        // off.
        addUserButton = new Button(RepositoryBrowserEchoModule.getImageReference("user_add_16.gif"));
        addUserButton.setToolTipText(msg.getMsg("Permission.adduser"));
        addUserButton.setDisabledIcon(RepositoryBrowserEchoModule.getImageReference("user_add_16_disabled.gif"));
        buttonPanel.add(addUserButton);

        addRoleButton = new Button(RepositoryBrowserEchoModule.getImageReference("usergroup_add_16.gif"));
        addRoleButton.setToolTipText(msg.getMsg("Permission.addrole"));
        addRoleButton.setDisabledIcon(RepositoryBrowserEchoModule.getImageReference("usergroup_add_16_disabled.gif"));
        buttonPanel.add(addRoleButton);

        editButton = new Button(RepositoryBrowserEchoModule.getImageReference("edit_16.gif"));
        editButton.setToolTipText(msg.getMsg("Permission.edit"));
        editButton.setDisabledIcon(RepositoryBrowserEchoModule.getImageReference("edit_16_disabled.gif"));
        buttonPanel.add(editButton);

        removeButton = new Button(RepositoryBrowserEchoModule.getImageReference("delete_16.gif"));
        removeButton.setToolTipText(msg.getMsg("Permission.remove"));
        removeButton.setDisabledIcon(RepositoryBrowserEchoModule.getImageReference("delete_16_disabled.gif"));
        buttonPanel.add(removeButton);

        treeContainer = new PermissionTreeContainer();
        treeContainer.setBackground(Color.WHITE);
        treeContainer.setHeight(new Extent(200));
        treeContainer.setLayoutData(spanLayout);
        add(treeContainer);

        Row infoRow = new Row();
        infoRow.setLayoutData(spanLayout);
        infoRow.setCellSpacing(new Extent(20));
        // Legend for the r, w and x letters shown in the tree entries.
        infoRow.add(new Label("r: " + msg.getMsg("Permission.visible")));
        infoRow.add(new Label("w: " + msg.getMsg("Permission.write")));
        infoRow.add(new Label("x: " + msg.getMsg("Permission.execute")));
        add(infoRow);

        Row errorRow = new Row();
        errorRow.setLayoutData(spanLayout);
        messageLabel = new Label();
        messageLabel.setForeground(Color.RED);
        errorRow.add(messageLabel);
        add(errorRow);
        // Listeners and the first button state need all buttons and the tree container to exist,
        // so these calls come last.
        addListeners();
        updateButtons();
    }

    public void loadPermissions(String permissionsJson) {
        // Null or empty JSON changes nothing, so the tree keeps what it shows. A parse error is
        // logged and the tree also keeps its earlier entries.
        if (permissionsJson != null && permissionsJson.length() > 0) {
            PermissionTree tree = treeContainer.getTree();
            try {
                this.permissions = PermissionJsonUtils.read(permissionsJson);
                tree.setPermissions(permissions);
            } catch (Exception ex) {
                AngularApplicationServlet.LOGGER.error(ex);
            }
        }
    }

    /**
     * find out which permissions are set
     * 
     * @return the permissions object representing the given permissions
     * @throws IOException
     */
    public String getPermissionsJson(boolean forSave) throws IOException {
        // Reads the current tree state, so edits made through the buttons and dialogs are included
        // in the JSON.
        this.permissions = treeContainer.getTree().getPermissions();
        return PermissionJsonUtils.writePermission(this.permissions);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state on to the tree container and the tree, then refreshes the buttons so
        // they follow the panel.
        super.setEnabled(enabled);
        if (tabbedPane != null) {
            tabbedPane.setEnabled(enabled);
        }
        if (treeContainer != null) {
            treeContainer.setEnabled(enabled);
            treeContainer.getTree().setEnabled(enabled);
        }
        updateButtons();
    }

    private void addListeners() {
        addUserButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PermissionTree tree = getTree();
                if (tree != null) {
                    // The new entry goes straight into the tree; the refresh below then decides
                    // which buttons stay enabled.
                    tree.addUserEntry(null, 1);
                }
                updateButtons();
            }
        });

        addRoleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PermissionTree tree = getTree();
                if (tree != null) {
                    tree.addRoleEntry(null, 1);
                }
                updateButtons();
            }
        });

        // The edit listener keeps this panel to reach the messages, the tree and the button
        // refresh after its dialog closes.
        editButton.addActionListener(new EditPermissionListener(this));

        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PermissionTree tree = getTree();
                if (tree != null) {
                    tree.removeSelectedEntry();
                }
                updateButtons();
            }
        });
    }

    final PermissionTree getTree() {
        return treeContainer.getTree();
    }

    /**
     * All buttons need an enabled panel. Add buttons need only a tree. Remove needs any selection.
     * Edit also rejects a selection whose path has exactly two elements.
     */
    final void updateButtons() {
        boolean isEnabled = isEnabled();
        PermissionTree tree = getTree();
        addUserButton.setEnabled(tree != null && isEnabled);
        addRoleButton.setEnabled(tree != null && isEnabled);
        // With the root hidden, a two-element path ends at a node directly under that root.
        editButton.setEnabled(tree != null && tree.getSelectionCount() > 0 && tree.getSelectionPath().getPath().length != 2 && isEnabled);
        removeButton.setEnabled(tree != null && tree.getSelectionCount() > 0 && isEnabled);
    }

    private class PermissionTreeContainer extends ContainerEx {

        private PermissionTree tree;

        public PermissionTreeContainer() {
            setWidth(new Extent(100, Extent.PERCENT));
            setHeight(new Extent(100, Extent.PERCENT));
            setScrollBarPolicy(4);
            this.tree = new PermissionTree(msg);
            // Hiding the root makes its children the top level of the visible tree.
            tree.setRootVisible(false);
            // Every selection change re-evaluates the Edit and Remove buttons, which depend on the
            // selection.
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    updateButtons();
                }
            });
            add(tree);
        }

        public PermissionTree getTree() {
            return tree;
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Disabling applies the "tabpane.disabled" style; enabling clears the style name
            // again.
            super.setEnabled(enabled);
            if (enabled) {
                setStyleName(null);
            } else {
                setStyleName("tabpane.disabled");
            }
        }
    }

}
