/*
 * Shows one flag of the home-folder permission bitmask as a checkbox. Reading resolves the group's
 * whole mask through HomeFolderPermissionsField.resolvePermissions and tests the flag. Saving
 * takes the mask from the pending update, the stored value, the field default or that resolver, in
 * that order, and writes back a copy with only this flag changed. Several instances, one per bit,
 * share the same underlying group field.
 */
package com.inet.repository.usersandgroups.ui.fields;

import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.usersandgroups.ui.fieldgroups.RepositoryFieldPanelDefinition;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.ui.fields.UserGroupUpdateData;
import com.inet.usersandgroups.api.ui.fields.group.SingleBitFromBitMaskGroupFieldDefinition;
import com.inet.usersandgroups.api.ui.fields.values.BooleanFieldValue;

/**
 * Defines a bit of the bitmask field {@link HomeFolderPermissionsField}.
 */
public class HomeFolderPermissionBitField extends SingleBitFromBitMaskGroupFieldDefinition
{

    /**
     * The bit value passed in, such as 4; used for the label key and the order value.
     */
    private int permissionBit;

    /**
     * The shared integer field that holds the whole mask; every bit instance reads and writes this
     * same field.
     */
    private final UserGroupField<Integer> homeFolderPermissionField;

    /**
     * @param permissionBit the bit in the bitmask, e.g. 4
     */
    public HomeFolderPermissionBitField( int permissionBit )
    {
        // The order value drops by 100 per bit value. For example, bit 4 gives 600 and bit 1 gives
        // 900.
        super( RepositoryFieldPanelDefinition.panelId, 1000-permissionBit*100, RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, permissionBit);
        homeFolderPermissionField = RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION;
        this.permissionBit = permissionBit;
    }

    @Override
    public String getLabel()
    {
        // The label key ends in the bit value, so bit 4 looks up
        // "repository.homefolder.permission.4".
        return RepositoryServerPlugin.USERSANDGROUPS_MSG.getMsg("repository.homefolder.permission."+permissionBit);
    }

    @Override
    public BooleanFieldValue getFieldValue( UserGroupInfo group )
    {
        // The resolver never returns null: it returns the stored value, or READ|WRITE for the
        // all-users group, or 0, so unboxing here cannot fail.
        Integer allPermissions = HomeFolderPermissionsField.resolvePermissions(group);
        // bitValue is the bit held by the superclass for this instance.
        boolean permissionSet = hasBits( allPermissions, bitValue );
        return new BooleanFieldValue( Boolean.toString(permissionSet), getLabel());
    }

    private boolean hasBits( int flags, int checkbits)
    {
        // All bits of checkbits must be present; for a single bit this is a plain flag test, e.g.
        // flags 5 with bit 4 gives true and with bit 2 gives false.
        return (flags & checkbits) == checkbits;
    }

    @Override
    public void save(UserGroupInfo original, UserGroupUpdateData userData, Object newFieldValue)
    {
        boolean fieldValue = (Boolean)newFieldValue;
        MutableUserGroupData data = userData.getUserGroupData();
        // Starts from the pending update first, so edits of other bits made earlier in the same
        // save are kept.
        Integer currentPermission = data.get( homeFolderPermissionField );
        if(currentPermission == null && original != null)
        {
            currentPermission = original.getValue( homeFolderPermissionField );
        }
        if(currentPermission == null)
        {
            currentPermission = homeFolderPermissionField.getDefaultValue();
        }
        if(currentPermission == null)
        {
            // Last fallback; the resolver also accepts a null original and then yields 0.
            currentPermission = HomeFolderPermissionsField.resolvePermissions( original );
        }
        // Only a real change writes anything, so a checkbox that already matches leaves the update
        // data untouched.
        boolean needSet = fieldValue && !hasBits( currentPermission, bitValue );
        boolean needUnset = !fieldValue && hasBits( currentPermission, bitValue );
        if( needSet )
        {
            // Adding is safe because the bit is known to be absent; e.g. 5 with bit 2 becomes 7.
            data.put(homeFolderPermissionField, currentPermission + bitValue);
        }
        else if( needUnset )
        {
            // Subtracting is safe because the bit is known to be present; e.g. 7 with bit 2
            // becomes 5.
            data.put(homeFolderPermissionField, currentPermission - bitValue);
        }
    }
}
