/*
 * Setup-wizard step that runs TaskUserPathMigrator for the task planner. It has no check of its
 * own: hasPendingTasks forwards to the RepositoryMigrationStep given to the constructor. execute
 * waits for the user manager veto before migrating and turns any failure into a step warning.
 */
package com.inet.repository.setup;

import com.inet.annotations.InternalApi;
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
 * Migrating task creator home, from old repository location, to new location.
 */
@InternalApi
public class TaskPlannerUserHomeMigrationStep extends AutoSetupStep
{

    /**
     * The setup key.
     */
    public static StepKey KEY = new StepKey( "TaskPlannerUserHomeMigration" );

    /**
     * Must not be null, since hasPendingTasks calls it without a check.
     */
    private RepositoryMigrationStep repoMigrationStep = null;

    public TaskPlannerUserHomeMigrationStep( RepositoryMigrationStep repoMigrationStep )
    {
        this.repoMigrationStep = repoMigrationStep;
    }

    @Override
    public StepKey stepKey()
    {
        return KEY;
    }

    @Override
    public String getStepDisplayName()
    {
        return RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "userDirTaskplannerMigration.displayname" );
    }

    @Override
    public boolean hasPendingTasks()
    {
        // Pending exactly when the repository migration is pending. That answer comes from the
        // shared cache in RepositoryMigrator, so it turns false once the version file has been
        // written.
        return repoMigrationStep.hasPendingTasks();
    }

    @Override
    public void execute( EmptyStepConfig settings, Map<String, String> conditions ) throws StepExecutionException
    {
        UserManagerWait.waitForUserManagerVeto( getStepExecutionProgressListener(), this );
        try
        {
            TaskUserPathMigrator migrator = new TaskUserPathMigrator();
            migrator.migrateTasks();
        }
        catch( Exception ex )
        {
            // Exceptions are logged and reported as warnings, never rethrown.
            SetupLogger.LOGGER.error( ex );
            StepExecutionWarnings.get().error( () -> RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "userDirTaskplannerMigration.error", ex.getMessage() ) );
        }
    }

    @Override
    public SetupStepPriority getPriority()
    {
        // Priority 2504, one above the repository migration step's 2503.
        return new SetupStepPriority( 2504 );
    }

    @Override
    public InfoMessageGetter getExecutionInfoMessage( EmptyStepConfig settings )
    {
        return () -> RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "userDirTaskplannerMigration.executionMessage" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean willPerformIrreversibleMigration( EmptyStepConfig settings )
    {
        // Always reports an irreversible migration, like the repository migration step it follows
        // in priority.
        return true;
    }

}
