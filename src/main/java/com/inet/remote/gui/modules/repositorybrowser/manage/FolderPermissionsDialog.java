/*
 * Shows and saves the permissions of one repository folder. The dialog shows the parent
 * permissions when the folder has no own permissions and is not a repository root; otherwise it
 * shows a PermissionEditorPanel loaded from the given JSON. setPermissions swaps the parent view
 * for the editor. On OK the editor's JSON is parsed and saved through the folder's
 * FolderPermissions, and user and role additions, removals and changes are written to the
 * repository event log. The window closes once the DialogContext, if any, accepts the values, and
 * a folder that is no longer readable first needs a confirmation.
 */
package com.inet.remote.gui.modules.repositorybrowser.manage;

import com.inet.id.GUID;
import com.inet.permissions.url.EntryList;
import com.inet.permissions.url.FilePermissions;
import com.inet.permissions.url.PermissionJsonUtils;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.ConfirmationDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.repository.CCFolder;
import com.inet.repository.RepositoryEventLog;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.permission.FolderPermissions;

import com.inet.remote.gui.modules.repositorybrowser.ParentPermissionPanel;

import echopointng.LabelEx;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;

public class FolderPermissionsDialog extends RepositoryDialog {

    /**
     * Always created by the constructor, but only placed in the split pane when no inherited view
     * is shown, or later by setPermissions.
     */
    private PermissionEditorPanel permissionEditor;

    private final CCFolder folder;

    private final Msg msg;

    /**
     * Shown instead of the editor while the folder inherits its permissions; setPermissions
     * removes it.
     */
    private ParentPermissionPanel parentPermissionPanel;

    private SplitPane splitPane;

    public FolderPermissionsDialog(String title, String message, Msg msg, String permissionsJson, final CCFolder folder, DialogContext context) {
        super(title, message, permissionsJson, context);
        this.msg = msg;
        this.folder = folder;
        // An empty initial JSON means the folder has no own permissions; a repository root never
        // inherits, so it always opens the editor. splitPane must already have been built by
        // buildContent here, since it is used right below.
        boolean inherit = getInitialValue().length() == 0 && !folder.isRootOfSomeRepository();
        parentPermissionPanel = new ParentPermissionPanel(this);
        parentPermissionPanel.showForFolder(msg, folder);
        if (inherit) {
            splitPane.add(parentPermissionPanel);
        }
        permissionEditor = new PermissionEditorPanel(msg);
        permissionEditor.loadPermissions(getInitialValue());
        if (!inherit) {
            splitPane.add(permissionEditor);
        }
        addOkListener(new ActionListener() {
            // Reset at the start of each click because the same listener instance serves every
            // press of OK.
            private boolean closeAfterSave = false;

            // Kept in a field so the close listener below can read the result of its own dialog.
            private ConfirmationDialog confirmationDialog;

            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                closeAfterSave = false;
                try {
                    FolderPermissions permissions = folder.getFolderPermissions();
                    // Without a FolderPermissions object nothing is saved and closeAfterSave stays
                    // false, so the dialog stays open without a message.
                    if (permissions != null) {
                        PermissionUrlObject oldPermissions = permissions.getPermissionUrlObject();
                        PermissionUrlObject newPermissions = null;
                        // A parse failure is only logged; newPermissions then stays null, is still
                        // passed to savePermissions, and the change log is skipped.
                        try {
                            newPermissions = PermissionJsonUtils.read(collectValues().toString());
                        } catch (Exception ex) {
                            RepositoryServerPlugin.LOGGER.error(ex);
                        }
                        if (permissions.savePermissions(newPermissions)) {
                            if (newPermissions != null) {
                                // A folder without earlier permissions is compared against an
                                // empty EntryList, so every new entry is logged as added.
                                logPermissionChanges(oldPermissions != null ? oldPermissions.getPermissions() : new EntryList(), newPermissions.getPermissions());
                            }

                            // Readability is checked after the new permissions are already stored;
                            // the confirmation dialog decides whether they stay.
                            if (!folder.isReadable()) {
                                confirmationDialog = new ConfirmationDialog(msg.getMsg("permission.removerights.title"), msg.getMsg("permission.removerights.msg"), 2, 650,
                                        new WindowPaneListener() {

                                            @Override
                                            public void windowPaneClosing(WindowPaneEvent e) {
                                                // Result 1 validates and closes the window; any
                                                // other result writes the old permissions back.
                                                // Because validation runs after saving, a rejected
                                                // value shows its message and keeps the window open
                                                // while the new permissions stay stored.
                                                if (confirmationDialog != null && confirmationDialog.getResult() == 1) {
                                                    Object newValues = collectValues();
                                                    if (context != null) {
                                                        String message = context.validate(newValues);
                                                        if (message != null) {
                                                            new MessageDialog(msg.getMsg("gui.label.error"), message, 2);
                                                            return;
                                                        }
                                                    }
                                                    getWindow().userClose();
                                                } else if (permissions != null) { // cancel saving the new permissions
                                                    permissions.savePermissions(oldPermissions);
                                                }
                                            }
                                        });
                            } else {
                                closeAfterSave = true;
                            }
                        } else {
                            // Thrown so the catch below shows the localized save error in the same
                            // way as other failures.
                            throw new IOException(msg.getMsg("error.permission.save"));
                        }
                    }
                } catch (Throwable th) {
                    new MessageDialog(msg.getMsg("gui.label.error"), th.getMessage(), 2);
                    closeAfterSave = false;
                }

                // Set only after a successful save of a still readable folder; a validation
                // message from the context still keeps the window open.
                if (closeAfterSave) {
                    Object newValues = collectValues();
                    if (context != null) {
                        String message = context.validate(newValues);
                        if (message != null) {
                            new MessageDialog(msg.getMsg("gui.label.error"), message, 2);
                            return;
                        }
                    }
                    getWindow().userClose();
                }
            }

            // Set differences of the ids decide each log entry. With old users {A, B} and new
            // users {B, C}, A is logged as removed and C as added. B is logged as changed only if
            // its old and new permission differ under the != comparison. Roles go through the same
            // steps using the group ids.
            private void logPermissionChanges(EntryList oldPerms, EntryList newPerms) {
                Set<GUID> removedUsers = new HashSet<>(oldPerms.getUserIds());
                removedUsers.removeAll(newPerms.getUserIds());
                for (GUID userId : removedUsers) {
                    RepositoryEventLog.RemoveUserPermission.log(folder.getRelativePath(), userId, FilePermissions.getStringRepresentation(oldPerms.getUserPermission(userId)).trim());
                }

                Set<GUID> addedUsers = new HashSet<>(newPerms.getUserIds());
                addedUsers.removeAll(oldPerms.getUserIds());
                for (GUID userId : addedUsers) {
                    RepositoryEventLog.AddUserPermission.log(folder.getRelativePath(), userId, FilePermissions.getStringRepresentation(newPerms.getUserPermission(userId)).trim());
                }

                Set<GUID> removedRoles = new HashSet<>(oldPerms.getGroupIds());
                removedRoles.removeAll(newPerms.getGroupIds());
                for (GUID roleId : removedRoles) {
                    RepositoryEventLog.RemoveRolePermission.log(folder.getRelativePath(), roleId, FilePermissions.getStringRepresentation(oldPerms.getGroupPermission(roleId)).trim());
                }

                Set<GUID> addedRoles = new HashSet<>(newPerms.getGroupIds());
                addedRoles.removeAll(oldPerms.getGroupIds());
                for (GUID roleId : addedRoles) {
                    RepositoryEventLog.AddRolePermission.log(folder.getRelativePath(), roleId, FilePermissions.getStringRepresentation(newPerms.getGroupPermission(roleId)).trim());
                }

                // Only ids present in both lists can count as changes; ids found on one side only
                // were logged above.
                Set<GUID> currentUsers = newPerms.getUserIds();
                for (GUID userId : oldPerms.getUserIds()) {
                    if (currentUsers.contains(userId)) {
                        if (oldPerms.getUserPermission(userId) != newPerms.getUserPermission(userId)) {
                            RepositoryEventLog.ChangeUserPermission.log(folder.getRelativePath(), userId, FilePermissions.getStringRepresentation(oldPerms.getUserPermission(userId)), FilePermissions.getStringRepresentation(newPerms.getUserPermission(userId)).trim());
                        }
                    }
                }

                Set<GUID> currentGroups = newPerms.getGroupIds();
                for (GUID roleId : oldPerms.getGroupIds()) {
                    if (currentGroups.contains(roleId)) {
                        if (oldPerms.getGroupPermission(roleId) != newPerms.getGroupPermission(roleId)) {
                            RepositoryEventLog.ChangeRolePermission.log(folder.getRelativePath(), roleId, FilePermissions.getStringRepresentation(oldPerms.getGroupPermission(roleId)), FilePermissions.getStringRepresentation(newPerms.getGroupPermission(roleId)).trim());
                        }
                    }
                }
            }
        });

    }

    @Override
    protected Object collectValues() {
        // Returns the editor's JSON, or an empty string when there is no editor or writing the
        // JSON fails.
        if (permissionEditor != null) {
            try {
                return permissionEditor.getPermissionsJson(false);
            } catch (IOException ex) {
                return "";
            }
        }
        return "";
    }

    @Override
    protected void buildContent(ContentPane contentPane) {
        // The top pane gets 30 pixels for the message; the constructor adds the second pane,
        // either the parent view or the editor.
        splitPane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent(30));
        LabelEx messageLabel = new LabelEx(getMessage());
        messageLabel.setIntepretNewlines(true);
        splitPane.add(messageLabel);
        contentPane.add(splitPane);
    }

    @Override
    protected Extent getPreferredSize() {
        return new Extent(430, Extent.PX);
    }

    public void setPermissions(PermissionUrlObject permissions) {
        // An Echo2 SplitPane holds at most two children, so the parent view is removed first to
        // free the slot for the editor. A null argument loads an empty JSON, which loadPermissions
        // ignores, so the editor keeps its earlier content.
        splitPane.remove(parentPermissionPanel);
        String permissionsJson = "";
        if (permissions != null) {
            permissionsJson = PermissionJsonUtils.writePermission(permissions);
        }
        setInitialValue(permissionsJson);
        permissionEditor.loadPermissions(getInitialValue());
        splitPane.add(permissionEditor);
    }
}
