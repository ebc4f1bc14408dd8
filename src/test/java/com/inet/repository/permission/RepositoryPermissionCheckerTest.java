/*
 * Tests the permission checker the server consults before it runs a report from a repo: URL, with
 * system permissions switched on for each test. Executing a report needs a further right on the
 * report's folder in the active repository, and it is refused when no repository is active. URLs
 * of other protocols are answered with false rather than refused. Whether repo: URLs count as
 * report locations follows a configuration setting.
 */
package com.inet.repository.permission;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.url.PluginPermissionChecker;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.localfile.DiskRepository;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The checks the server makes before it runs a report from a repo: URL.
 */
public class RepositoryPermissionCheckerTest
{
    @TempDir
    Path dir;

    /**
     * Held through the plugin interface, which is how the server reaches it.
     */
    private final PluginPermissionChecker checker = new RepositoryPermissionChecker();

    @BeforeEach
    public void setUp()
    {
        // registers the repo: protocol
        RepositoryManager.getInstance();
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
    }

    @AfterEach
    public void tearDown()
    {
        LicensedTestRepository.restore();
        // Both settings are put back to null so that later tests see the defaults.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.REPOLOCATION_ENABLED.getKey(), null );
    }

    @Test
    public void executeRightIsNeededForRepoUrls() throws Exception
    {
        DiskRepository repository = new DiskRepository( dir.resolve( "repo" ).toUri() );
        LicensedTestRepository.activate( repository );
        GUID user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() ).getID();
        FolderPermissions permissions;
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            repository.getRoot().createFolder( "a" ).createResource( "r.rpt" ).setData( new ByteArrayInputStream( new byte[1] ) );
            permissions = repository.getFolder( "/a/" ).getFolderPermissions();
            // Grants 4 only, which is not enough to execute.
            permissions.addPermission( 4, user, false );
        }
        // Building this URL relies on the repo: handler registered in setUp; an unknown protocol
        // makes the URL constructor throw.
        URL url = new URL( "repo:/a/r.rpt" );
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            assertThrows( AccessDeniedException.class, () -> checker.checkExecutePermission( url ) );
            // The same permissions object is changed while the user's scope is open, and the next
            // check sees the added right.
            permissions.addPermission( 1, user, false );
            assertTrue( checker.checkExecutePermission( url ) );
            // A URL that is not a repo: URL yields false.
            assertFalse( checker.checkExecutePermission( new URL( "http://127.0.0.1/a/r.rpt" ) ) );
        }
    }

    @Test
    public void withoutActiveRepositoryRepoUrlsAreRefused() throws Exception
    {
        URL url = new URL( "repo:/a/r.rpt" );
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            // Even a privileged scope is refused when no repository is active.
            assertThrows( AccessDeniedException.class, () -> checker.checkExecutePermission( url ) );
        }
    }

    @Test
    public void repoLocationsFollowTheSetting() throws Exception
    {
        URL url = new URL( "repo:/a/r.rpt" );
        // repo: locations are accepted while the setting is unset.
        assertTrue( checker.checkReportLocation( url ) );
        assertFalse( checker.checkReportLocation( new URL( "http://127.0.0.1/a/r.rpt" ) ) );
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.REPOLOCATION_ENABLED.getKey(), "false" );
        // Once the setting is false, repo: locations are refused with an exception rather than
        // answered with false.
        assertThrows( AccessDeniedException.class, () -> checker.checkReportLocation( url ) );
    }
}
