/* Stand-in for the host server (setup wizard): a setup step that failed. */
package com.inet.setupwizard.api;

/**
 * A setup step failed and the setup can not go on.
 */
public class StepExecutionException extends Exception
{
}
