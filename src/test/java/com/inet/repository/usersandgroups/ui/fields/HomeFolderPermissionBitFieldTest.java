/*
 * Checks the three home-folder permission boxes of a group and the visibility of their panel. Each
 * box is bound to one bit of the group's home permission value: 4 for read, 2 for write and 1 for
 * execute. Each test creates at most one group through newGroup, which remembers the group's id so
 * that tearDown can delete it. tearDown also clears the system permission switch that the panel
 * test turns on, so the tests do not depend on the order they run in.
 */
package com.inet.repository.usersandgroups.ui.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.usersandgroups.ui.fieldgroups.RepositoryFieldPanelDefinition;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.ui.fields.UserGroupUpdateData;

/**
 * The read, write and execute boxes of the home folder rights of a group, and their panel.
 */
public class HomeFolderPermissionBitFieldTest
{
    private final UserGroupManager groups = UserGroupManager.getInstance();

    /**
     * The constructor argument is the bit that the box shows and sets. A box reads "true" when
     * that bit is set in the group's value.
     */
    private final HomeFolderPermissionBitField read = new HomeFolderPermissionBitField( 4 ), write = new HomeFolderPermissionBitField( 2 ),
                    execute = new HomeFolderPermissionBitField( 1 );

    private GUID group;

    @AfterEach
    public void tearDown()
    {
        // Tests that never call newGroup leave this field null, so nothing is deleted.
        if( group != null )
        {
            groups.deleteGroup( group );
        }
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
    }

    /**
     * A null rights value stores the group without a home permission, which lets the tests check
     * the defaults. The random GUID in the name keeps repeated runs from clashing with a leftover
     * group.
     */
    private GUID newGroup( Integer rights )
    {
        MutableUserGroupData data = new MutableUserGroupData();
        data.put( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, rights );
        return group = groups.createGroup( "home rights " + new GUID(), UsersAndGroups.GROUPTYPE_STANDARD, data );
    }

    private static String shown( HomeFolderPermissionBitField field, UserGroupInfo group )
    {
        return field.getFieldValue( group ).getValue();
    }

    @Test
    public void eachBoxReadsAndSavesOnlyItsBit()
    {
        // 5 is read plus execute, so the read box shows true and the write box shows false.
        UserGroupInfo info = groups.getGroup( newGroup( 5 ) );
        assertEquals( "true", shown( read, info ) );
        assertEquals( "false", shown( write, info ) );

        MutableUserGroupData data = new MutableUserGroupData();
        UserGroupUpdateData update = new UserGroupUpdateData( data );
        // Both saves write into the same update data, and the second save starts from the value
        // the first one left there. 5 with write set gives 7, and then clearing read gives 3.
        // Starting from the stored 5 instead would give 1.
        write.save( info, update, true );
        read.save( info, update, false );
        groups.updateGroupData( group, data );
        assertEquals( Integer.valueOf( 3 ), groups.getGroup( group ).getValue( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION ) );
    }

    @Test
    public void withoutValueAllUsersHaveReadAndWriteOthersNothing()
    {
        UserGroupInfo none = groups.getGroup( newGroup( null ) );
        MutableUserGroupData data = new MutableUserGroupData();
        // An ordinary group without a value counts as 0, so setting execute yields 1.
        execute.save( none, new UserGroupUpdateData( data ), true );
        assertEquals( Integer.valueOf( 1 ), data.get( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION ) );

        MutableUserGroupData reset = new MutableUserGroupData();
        reset.put( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, null );
        // The all-users group is reset to no value, so its default applies. That default is read
        // and write, which is 6, and setting execute on it gives 7.
        groups.updateGroupData( UsersAndGroups.GROUPID_ALLUSERS, reset );
        UserGroupInfo all = groups.getGroup( UsersAndGroups.GROUPID_ALLUSERS );
        assertEquals( "true", shown( read, all ) );
        assertEquals( "true", shown( write, all ) );
        assertEquals( "false", shown( execute, all ) );
        data = new MutableUserGroupData();
        execute.save( all, new UserGroupUpdateData( data ), true );
        assertEquals( Integer.valueOf( 7 ), data.get( RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION ) );

        // A stored null means the default, yet validating null is still rejected.
        assertThrows( IllegalArgumentException.class, () -> RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION.validate( null ) );
    }

    @Test
    public void panelShowsOnlyWithSystemPermissions()
    {
        RepositoryFieldPanelDefinition panel = new RepositoryFieldPanelDefinition( UsersAndGroups.GROUPTYPE_STANDARD );
        assertFalse( panel.isAvailable() );
        // The panel stays hidden until system permissions are switched on in the current
        // configuration.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        assertTrue( panel.isAvailable() );
    }
}
