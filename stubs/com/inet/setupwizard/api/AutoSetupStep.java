/* Stand-in for the host server (setup wizard): a setup step that runs without asking the user. */
package com.inet.setupwizard.api;

import java.util.Map;

/**
 * A setup step that runs by itself when it has pending tasks, in the order of its priority.
 */
public abstract class AutoSetupStep
{
    private final StepExecutionProgressListener progressListener = message -> SetupLogger.LOGGER.info( message.getMessage() );

    /**
     * @return the unique key of the step
     */
    public abstract StepKey stepKey();

    /**
     * @return the name shown for the step
     */
    public abstract String getStepDisplayName();

    /**
     * @return whether the step has something to do
     */
    public abstract boolean hasPendingTasks();

    /**
     * Runs the step.
     * @param settings the settings
     * @param conditions the conditions collected by earlier steps
     * @throws StepExecutionException if the setup can not go on
     */
    public abstract void execute( EmptyStepConfig settings, Map<String, String> conditions ) throws StepExecutionException;

    /**
     * @return the order of the step
     */
    public abstract SetupStepPriority getPriority();

    /**
     * @param settings the settings
     * @return the message shown while the step runs
     */
    public abstract InfoMessageGetter getExecutionInfoMessage( EmptyStepConfig settings );

    /**
     * @param settings the settings
     * @return whether the step changes data in a way that can not be undone
     */
    public abstract boolean willPerformIrreversibleMigration( EmptyStepConfig settings );

    /**
     * @return where the running step reports its progress; the stand-in writes it to the log
     */
    protected StepExecutionProgressListener getStepExecutionProgressListener()
    {
        return progressListener;
    }
}
