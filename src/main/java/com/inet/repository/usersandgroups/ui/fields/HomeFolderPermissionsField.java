package com.inet.repository.usersandgroups.ui.fields;

import com.inet.permissions.url.PermissionJsonUtils;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.BasicFieldValidation;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.UserGroupInfo;

/**
 * Provides a bit map with permission flags to create a personal folder for the user.
 */
public class HomeFolderPermissionsField extends UserGroupField<Integer>
{
    public HomeFolderPermissionsField()
    {
        super("repository.homefolder.permissions");
    }

    /**
     * Runs the base checks first and then rejects null, so a stored mask is never null.
     */
    public void validateValue( Integer value ) throws IllegalArgumentException
    {
        super.validate( value );
        BasicFieldValidation.throwIfNull(value);
    }

    /**
     * Resolve the value for the given group or user.
     * @param userGroupInfo the group or null if here is no field value defined yet
     * @return the value of the field in the context of the user group or the default.
     */
    public static Integer resolvePermissions( UserGroupInfo userGroupInfo )
    {
        // A value stored on the group wins, even 0. The defaults below apply only when nothing is
        // stored or the group is null.
        Integer result = null;
        if( userGroupInfo != null )
        {
            result = userGroupInfo.getValue( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION );
        }
        if(result == null)
        {
            // Only the all-users group defaults to read plus write. Every other group, and a null
            // group, defaults to 0 with no flags set.
            result = userGroupInfo != null && UsersAndGroups.GROUPID_ALLUSERS.equals( userGroupInfo.getID() ) ? //
                PermissionJsonUtils.PERMISSION_TYPES.READ.getBitValue() | PermissionJsonUtils.PERMISSION_TYPES.WRITE.getBitValue() //
                : 0;
        }
        return result;
    }

    @Override
    public void validate(Object value) throws IllegalArgumentException, IllegalStateException
    {
        // A non-Integer value fails with a ClassCastException before any validation.
        validateValue((Integer)value);
    }
}
