/* Stand-in for the host server: legacy rights, kept by file pattern and by user and role names. */
package com.inet.permissions.url.legacy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Legacy rights: for each file pattern (e.g. "*") the rights (4 read, 2 write, 1 execute) of users
 * and roles, both by name; the name "*" stands for everybody.
 */
public class OldPermissionUrlObject
{
    private final Map<String, Map<String, Integer>> users = new LinkedHashMap<>();

    private final Map<String, Map<String, Integer>> roles = new LinkedHashMap<>();

    /**
     * @param pattern a file pattern
     * @return the names of the users with rights for it
     */
    public Set<String> getUserNames( String pattern )
    {
        return Collections.unmodifiableSet( users.getOrDefault( pattern, Collections.emptyMap() ).keySet() );
    }

    /**
     * @param pattern a file pattern
     * @param userName a user's name
     * @return the user's rights for it, 0 if none
     */
    public int getUserPermission( String pattern, String userName )
    {
        return users.getOrDefault( pattern, Collections.emptyMap() ).getOrDefault( userName, 0 );
    }

    /**
     * @param pattern a file pattern
     * @return the names of the roles with rights for it
     */
    public Set<String> getRoleNames( String pattern )
    {
        return Collections.unmodifiableSet( roles.getOrDefault( pattern, Collections.emptyMap() ).keySet() );
    }

    /**
     * @param pattern a file pattern
     * @param roleName a role's name
     * @return the role's rights for it, 0 if none
     */
    public int getRolePermission( String pattern, String roleName )
    {
        return roles.getOrDefault( pattern, Collections.emptyMap() ).getOrDefault( roleName, 0 );
    }

    void addUser( String pattern, String userName, int permission )
    {
        users.computeIfAbsent( pattern, p -> new LinkedHashMap<>() ).put( userName, permission );
    }

    void addRole( String pattern, String roleName, int permission )
    {
        roles.computeIfAbsent( pattern, p -> new LinkedHashMap<>() ).put( roleName, permission );
    }
}
