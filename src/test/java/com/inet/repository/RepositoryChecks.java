package com.inet.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.permissions.AccessDeniedException;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Test helper: content and the checks that the tests of the repository kinds share.
 */
public final class RepositoryChecks
{
    private RepositoryChecks()
    {
    }

    public static InputStream text( String text )
    {
        return new ByteArrayInputStream( text.getBytes( StandardCharsets.UTF_8 ) );
    }

    public static String read( CCResource resource ) throws IOException
    {
        try( InputStream in = resource.getDataStream( true ) )
        {
            return new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
    }

    public static List<String> names( List<? extends CCElement> elements )
    {
        return elements.stream().map( CCElement::getName ).collect( Collectors.toList() );
    }

    /**
     * Copies and moves resources and a folder tree, a copy onto itself included, and checks the results.
     * @param repository an empty repository
     */
    public static void moveAndCopy( Repository repository ) throws IOException
    {
        CCFolder root = repository.getRoot();
        CCFolder source = root.createFolder( "source" );
        CCFolder target = root.createFolder( "target" );
        source.createFolder( "sub" ).createResource( "deep.rpt" ).setData( text( "deep" ) );
        source.createResource( "c.rpt" ).setData( text( "c" ) );
        source.createResource( "m.rpt" ).setData( text( "m" ) );

        assertTrue( repository.copy( source.getResource( "c.rpt" ), target ) );
        assertTrue( repository.move( source.getResource( "m.rpt" ), target ) );
        assertEquals( List.of( "c.rpt" ), names( source.getResources() ) );
        assertEquals( "m", read( target.getResource( "m.rpt" ) ) );
        // the folder found by name is the folder that was created: no copy onto itself
        assertFalse( repository.copy( root.getFolder( "target" ).getResource( "m.rpt" ), target ) );
        assertEquals( "m", read( target.getResource( "m.rpt" ) ) );

        assertTrue( repository.copy( source, target ) );
        assertEquals( "deep", read( repository.getResource( "/target/source/sub/deep.rpt" ) ) );
        CCFolder other = root.createFolder( "other" );
        assertTrue( repository.move( root.getFolder( "source" ), other ) );
        assertNull( root.getFolder( "source" ) );
        assertEquals( "c", read( repository.getResource( "/other/source/c.rpt" ) ) );
    }

    /**
     * Makes "/open/sub/r.rpt" and "/closed/" and gives a new user the right to read "/open/".
     * @param root the root of an empty repository
     * @return the user
     */
    public static GUID readRightOnOpenFolder( CCFolder root ) throws IOException
    {
        root.createFolder( "open" ).createFolder( "sub" ).createResource( "r.rpt" ).setData( text( "r" ) );
        root.createFolder( "closed" );
        GUID user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() ).getID();
        root.getFolder( "open" ).getFolderPermissions().addPermission( 4, user, false );
        return user;
    }

    /**
     * With system permissions on, the user of {@link #readRightOnOpenFolder(CCFolder)} sees and reads
     * only "/open/", its sub folder inheriting the right, and may write nowhere.
     * @param user the user
     * @param reopen opens the root of a new repository object on the same store
     */
    public static void onlyOpenFolderReadable( GUID user, Callable<CCFolder> reopen ) throws Exception
    {
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        config.put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            CCFolder reopened = reopen.call();
            List<String> visible = names( reopened.getFolders() );
            assertTrue( visible.contains( "open" ) && !visible.contains( "closed" ), visible.toString() );
            CCFolder sub = reopened.getFolder( "open" ).getFolder( "sub" );
            assertEquals( "r", read( sub.getResource( "r.rpt" ) ) );
            assertFalse( sub.isWritable() );
            assertThrows( AccessDeniedException.class, () -> sub.createResource( "new.rpt" ) );
            assertThrows( AccessDeniedException.class, () -> reopened.getFolder( "closed" ).createFolder( "x" ) );
        }
        finally
        {
            config.put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "false" );
        }
    }
}
