/* Stand-in for the host server: names the fields a type of group has. */
package com.inet.usersandgroups.api;

import java.util.Set;

import com.inet.usersandgroups.api.groups.GroupType;

/**
 * Says which fields the groups of a type have.
 */
public class FieldAndGroupTypeAssociation
{
    private final GroupType groupType;

    private final Set<String> fieldKeys;

    /**
     * @param groupType the type of group
     * @param fieldKeys the keys of its fields
     */
    public FieldAndGroupTypeAssociation( GroupType groupType, Set<String> fieldKeys )
    {
        this.groupType = groupType;
        this.fieldKeys = fieldKeys;
    }
}
