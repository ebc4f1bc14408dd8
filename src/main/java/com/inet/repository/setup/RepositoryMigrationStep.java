/*
 * Setup-wizard step that runs RepositoryMigrator on the active repository. The wizard asks
 * hasPendingTasks, which relies on the cached RepositoryMigrator.needsMigration check. execute
 * runs only after the user manager has had its chance to veto, and failures are logged and
 * reported as step warnings instead of being thrown.
 */
package com.inet.repository.setup;

import com.inet.annotations.InternalApi;
import com.inet.error.ServiceUnavailableException;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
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

import java.util.Map;

/**
 * Automatic setup step for repository migration.
 */
@InternalApi
public class RepositoryMigrationStep extends AutoSetupStep
{

    /**
     * The setup key.
     */
    public static final StepKey KEY = new StepKey( "RepositoryMigration" );

    @Override
    public StepKey stepKey()
    {
        return KEY;
    }

    @Override
    public String getStepDisplayName()
    {
        return RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "repositoryMigration.displayname" );
    }

    @Override
    public boolean hasPendingTasks()
    {
        // Without an active repository, or when the check throws ServiceUnavailableException, the
        // step reports nothing pending.
        Repository repo = RepositoryManager.getInstance().getActiveRepository();
        if( repo != null )
        {
            try
            {
                return RepositoryMigrator.needsMigration( repo );
            }
            catch( ServiceUnavailableException ex )
            {
                SetupLogger.LOGGER.info( ex );
            }
        }
        else
        {
            SetupLogger.LOGGER.debug( "No active repository to check." );
        }
        return false;
    }

    @Override
    public void execute( EmptyStepConfig settings, Map<String, String> conditions ) throws StepExecutionException
    {
        // Blocks until UserManagerWait lets the step continue; the migration below reads user
        // accounts and updates group data.
        UserManagerWait.waitForUserManagerVeto( getStepExecutionProgressListener(), this );
        try
        {
            Repository repo = RepositoryManager.getInstance().getActiveRepository();
            if( repo != null )
            {
                if( SetupLogger.LOGGER.isDebug() )
                {
                    SetupLogger.LOGGER.debug( "Migrate Repository :" + repo.getLocation().toString() );
                }
                // migrate catches and logs its own exceptions, so errors from the migration itself
                // do not reach the catch below.
                RepositoryMigrator migrator = new RepositoryMigrator( repo );
                migrator.migrate();
            }
        }
        catch( Exception ex )
        {
            // Any exception becomes a warning on the step instead of aborting the setup.
            SetupLogger.LOGGER.error( ex );
            StepExecutionWarnings.get().error( () -> RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "repositoryMigration.error", ex.getMessage() ) );
        }
    }

    @Override
    public SetupStepPriority getPriority()
    {
        // Priority 2503 sits between the permission migration step (2502) and the task planner
        // home step (2504).
        return new SetupStepPriority( 2503 );
    }

    @Override
    public InfoMessageGetter getExecutionInfoMessage( EmptyStepConfig settings )
    {
        return () -> RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "repositoryMigration.executionMessage" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean willPerformIrreversibleMigration( EmptyStepConfig settings )
    {
        // Always true, since home folders are moved and the old ones deleted.
        return true;
    }

}
