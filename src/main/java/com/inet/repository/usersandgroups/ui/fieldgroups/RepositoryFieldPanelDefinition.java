/*
 * Defines the panel that groups the repository fields in the group editor for one group type. The
 * panel's id is panelId. Its title and empty hint come from the plugin's user-and-group message
 * bundle. It is offered only while system permissions are enabled.
 */
package com.inet.repository.usersandgroups.ui.fieldgroups;

import com.inet.permissions.SystemPermissionChecker;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.usersandgroups.api.groups.GroupType;
import com.inet.usersandgroups.api.ui.Type;
import com.inet.usersandgroups.api.ui.fieldgroups.FieldPanelDefinition;

public class RepositoryFieldPanelDefinition extends FieldPanelDefinition
{
    /** ID of the field panel */
    public static String panelId = "repository";//NOSONAR not a constant

    /**
     * @param groupType the user group type
     */
    public RepositoryFieldPanelDefinition(GroupType groupType)
    {
        // Type.group together with the group type's name binds this panel to groups of that type;
        // the field definitions attach to it through panelId.
        super(Type.group, groupType.getName(), panelId, 300);
    }

    @Override
    public String getEmptyHint()
    {
        return RepositoryServerPlugin.USERSANDGROUPS_MSG.getMsg("usersandgroupsmanager.fieldPanelDefinition.group.repository.emptyHint");
    }

    @Override
    public String getDisplayName()
    {
        return RepositoryServerPlugin.USERSANDGROUPS_MSG.getMsg("usersandgroupsmanager.fieldPanelDefinition.group.repository.name");
    }

    @Override
    public boolean isAvailable()
    {
        // Availability is checked on each call rather than fixed at construction, so switching
        // system permissions on or off shows or hides the panel.
        return SystemPermissionChecker.isSystemPermissionsEnabled();
    }
}
