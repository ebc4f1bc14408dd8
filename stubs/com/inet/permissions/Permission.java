/* Stand-in for the host server: a named system permission. */
package com.inet.permissions;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A system permission, known by its name. There is one instance per name.
 */
public final class Permission implements Serializable
{
    private static final Map<String, Permission> ALL = new ConcurrentHashMap<>();

    /** The right to change the server's configuration. */
    public static final Permission CONFIGURATION = valueOfExistingOrCreate( "configuration" );

    private final String name;

    private Permission( String name )
    {
        this.name = name;
    }

    /**
     * @param name the permission's name
     * @return the permission of that name, created if it is not known yet
     */
    public static Permission valueOfExistingOrCreate( String name )
    {
        return ALL.computeIfAbsent( name, Permission::new );
    }

    /**
     * @param name the permission's name
     * @return the known permission of that name
     * @throws IllegalArgumentException if no permission has that name
     */
    public static Permission valueOf( String name )
    {
        Permission permission = ALL.get( name );
        if( permission == null )
        {
            throw new IllegalArgumentException( "Unknown permission: " + name );
        }
        return permission;
    }

    @Override
    public String toString()
    {
        return name;
    }

    private Object readResolve()
    {
        return valueOfExistingOrCreate( name );
    }
}
