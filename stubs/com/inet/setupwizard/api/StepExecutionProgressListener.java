/* Stand-in for the host server (setup wizard): where a running step reports its progress. */
package com.inet.setupwizard.api;

/**
 * Receives the progress of a running step.
 */
public interface StepExecutionProgressListener
{
    /**
     * @param message what the step is doing now
     */
    void progress( InfoMessageGetter message );
}
