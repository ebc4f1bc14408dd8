/* Stand-in for the host server: the changes of one save in the users-and-groups manager. */
package com.inet.usersandgroups.api.ui.fields;

import com.inet.usersandgroups.api.groups.MutableUserGroupData;

/**
 * Collects the new field values of a group while its fields are saved.
 */
public class UserGroupUpdateData
{
    private final MutableUserGroupData data;

    /**
     * @param data where the fields put their new values
     */
    public UserGroupUpdateData( MutableUserGroupData data )
    {
        this.data = data;
    }

    /**
     * @return the new field values
     */
    public MutableUserGroupData getUserGroupData()
    {
        return data;
    }
}
