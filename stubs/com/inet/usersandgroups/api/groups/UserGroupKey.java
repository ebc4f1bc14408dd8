/* Stand-in for the host server: names a group by its name and type. */
package com.inet.usersandgroups.api.groups;

/**
 * A group's name and type.
 */
public final class UserGroupKey
{
    private final String name;

    private final GroupType type;

    /**
     * @param name the group's name
     * @param type the group's type
     */
    public UserGroupKey( String name, GroupType type )
    {
        this.name = name;
        this.type = type;
    }

    /**
     * @return the group's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the group's type
     */
    public GroupType getType()
    {
        return type;
    }
}
