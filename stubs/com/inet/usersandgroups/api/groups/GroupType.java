/* Stand-in for the host server: a type of group. */
package com.inet.usersandgroups.api.groups;

import java.io.Serializable;

/**
 * A type of group, known by its name.
 */
public final class GroupType implements Serializable
{
    private final String name;

    /**
     * @param name the type's name
     */
    public GroupType( String name )
    {
        this.name = name;
    }

    /**
     * @return the type's name
     */
    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof GroupType && ((GroupType)obj).name.equals( name );
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }
}
