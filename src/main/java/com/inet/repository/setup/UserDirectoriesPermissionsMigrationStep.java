/*
 * Setup-wizard step that converts the permissions stored under the configuration key
 * USERDIRECTORIES_PERMISSIONS by handing them to OldPermissionMigrator. The presence of that key
 * is the pending flag. execute clears it after the attempt whether or not the migration succeeded,
 * and on failure first copies the raw value to "userdirectories.permissions.corrupted" so it is
 * not lost.
 */
package com.inet.repository.setup;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.setupwizard.api.AutoSetupStep;
import com.inet.setupwizard.api.EmptyStepConfig;
import com.inet.setupwizard.api.InfoMessageGetter;
import com.inet.setupwizard.api.SetupLogger;
import com.inet.setupwizard.api.SetupStepPriority;
import com.inet.setupwizard.api.StepExecutionException;
import com.inet.setupwizard.api.StepExecutionWarnings;
import com.inet.setupwizard.api.StepKey;
import com.inet.setupwizard.basicsteps.UserManagerWait;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Map;

/**
 * Automatic setup step for permission migration of User Directory. Especially
 * the permission for the home directory of the users.
 * 
 */
@InternalApi
public class UserDirectoriesPermissionsMigrationStep extends AutoSetupStep
{

    /**
     * The setup key.
     */
    public static final StepKey KEY = new StepKey( "UserDirectoryPermssionMigration" );

    /**
     * Passed unchanged to OldPermissionMigrator on every run.
     */
    private boolean createUsers;

    public UserDirectoriesPermissionsMigrationStep( boolean createUsers )
    {
        super();
        this.createUsers = createUsers;
    }

    @Override
    public StepKey stepKey()
    {
        return KEY;
    }

    @Override
    public String getStepDisplayName()
    {
        return RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "userDirPermissionMigration.displayname" );
    }

    @Override
    public boolean hasPendingTasks()
    {
        // Pending while the old key holds any value; execute sets it to null afterwards.
        return ConfigurationManager.getInstance().getCurrent().get( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey() ) != null;
    }

    @Override
    public void execute( EmptyStepConfig settings, Map<String, String> conditions ) throws StepExecutionException
    {
        // Waits for the user manager veto before the user and group managers are fetched for the
        // migrator.
        UserManagerWait.waitForUserManagerVeto( getStepExecutionProgressListener(), this );
        try
        {
            OldPermissionMigrator migrator = new OldPermissionMigrator( UserManager.getInstance(), UserGroupManager.getInstance(), createUsers );
            migrator.migrate();
        }
        catch( Exception ex )
        {
            // On any failure the step logs, adds a warning, and keeps a copy of the unconverted
            // value under a separate key before the original is cleared below.
            SetupLogger.LOGGER.error( ex );
            StepExecutionWarnings.get()
                                 .error( () -> RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "userDirPermissionMigration.error", ex.getMessage() ) );
            SetupLogger.LOGGER.info( "[Repository Home Permissions] The corrupted permissions have been saved as 'userdirectories.permissions.corrupted'" );
            ConfigurationManager.getInstance()
                                .getCurrent()
                                .put( "userdirectories.permissions.corrupted",
                                      ConfigurationManager.getInstance().getCurrent().get( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey() ) );
        }
        // Runs after both success and a caught failure, so hasPendingTasks finds no value on its
        // next check.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey(), null );
    }

    @Override
    public SetupStepPriority getPriority()
    {
        // Priority 2502, the lowest of the three migration steps (2502, 2503, 2504).
        return new SetupStepPriority( 2502 );
    }

    @Override
    public InfoMessageGetter getExecutionInfoMessage( EmptyStepConfig settings )
    {
        return () -> RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "userDirPermissionMigration.executionMessage" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean willPerformIrreversibleMigration( EmptyStepConfig settings )
    {
        return true;
    }

}
