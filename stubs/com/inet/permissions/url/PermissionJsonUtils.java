/* Stand-in for the host server: reads and writes folder rights as JSON. */
package com.inet.permissions.url;

import java.util.Iterator;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.id.GUID;
import com.inet.permissions.url.legacy.OldPermissionUrlObject;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The JSON form of folder rights: <code>{"users":{"&lt;id&gt;":6},"groups":{"&lt;id&gt;":4}}</code>.
 */
public class PermissionJsonUtils
{
    /**
     * The rights and their bits.
     */
    public enum PERMISSION_TYPES
    {
        /** May see and read. */
        READ( 4 ),
        /** May create, change and delete. */
        WRITE( 2 );

        private final int bitValue;

        private PERMISSION_TYPES( int bitValue )
        {
            this.bitValue = bitValue;
        }

        /**
         * @return the bit of this right
         */
        public int getBitValue()
        {
            return bitValue;
        }
    }

    private PermissionJsonUtils()
    {
    }

    /**
     * @param json the JSON form
     * @return the rights
     * @throws IllegalArgumentException if the text is not the JSON form of rights
     */
    public static PermissionUrlObject read( String json )
    {
        PermissionUrlObject permissions = new PermissionUrlObject();
        permissions.setPermissions( readPermission( json ) );
        return permissions;
    }

    /**
     * @param json the JSON form
     * @return the entries
     * @throws IllegalArgumentException if the text is not the JSON form of rights
     */
    public static EntryList readPermission( String json )
    {
        EntryList list = new EntryList();
        try
        {
            JsonObject root = JsonParser.parseString( json ).getAsJsonObject();
            if( root.has( "users" ) )
            {
                for( Map.Entry<String, JsonElement> entry : root.getAsJsonObject( "users" ).entrySet() )
                {
                    list.setUserPermission( GUID.valueOf( entry.getKey() ), entry.getValue().getAsInt() );
                }
            }
            if( root.has( "groups" ) )
            {
                for( Map.Entry<String, JsonElement> entry : root.getAsJsonObject( "groups" ).entrySet() )
                {
                    list.setGroupPermission( GUID.valueOf( entry.getKey() ), entry.getValue().getAsInt() );
                }
            }
        }
        catch( RuntimeException e )
        {
            throw new IllegalArgumentException( "Not a permission JSON: " + json, e );
        }
        return list;
    }

    /**
     * @param permissions the rights
     * @return the JSON form
     */
    public static String writePermission( PermissionUrlObject permissions )
    {
        EntryList list = permissions.getPermissions();
        JsonObject users = new JsonObject();
        for( GUID id : list.getUserIds() )
        {
            users.addProperty( id.toString(), list.getUserPermission( id ) );
        }
        JsonObject groups = new JsonObject();
        for( GUID id : list.getGroupIds() )
        {
            groups.addProperty( id.toString(), list.getGroupPermission( id ) );
        }
        JsonObject root = new JsonObject();
        root.add( "users", users );
        root.add( "groups", groups );
        return root.toString();
    }

    /**
     * Converts legacy rights, kept by user and role names, to rights by id. Only the pattern "*"
     * (all files) is taken; the name "*" stands for the all-users group; names of unknown users or
     * groups are dropped.
     * @param old the legacy rights
     * @return the rights
     */
    public static PermissionUrlObject convertOldPermission( OldPermissionUrlObject old )
    {
        PermissionUrlObject permissions = new PermissionUrlObject();
        for( String userName : old.getUserNames( "*" ) )
        {
            int permission = old.getUserPermission( "*", userName );
            if( "*".equals( userName ) )
            {
                permissions.addRolePermission( UsersAndGroups.GROUPID_ALLUSERS, permission );
                continue;
            }
            for( Iterator<GUID> ids = UserManager.getInstance().getIteratorOverUserAccountIDs(); ids.hasNext(); )
            {
                UserAccount user = UserManager.getInstance().getUserAccount( ids.next() );
                if( user != null && userName.equalsIgnoreCase( user.getDisplayName() ) )
                {
                    permissions.addUserPermission( user.getID(), permission );
                }
            }
        }
        for( String roleName : old.getRoleNames( "*" ) )
        {
            int permission = old.getRolePermission( "*", roleName );
            UserGroupInfo group = "*".equals( roleName ) ? UserGroupManager.getInstance().getGroup( UsersAndGroups.GROUPID_ALLUSERS )
                            : UserGroupManager.getInstance().getGroup( roleName, UsersAndGroups.GROUPTYPE_STANDARD );
            if( group != null )
            {
                permissions.addRolePermission( group.getID(), permission );
            }
        }
        return permissions;
    }
}
