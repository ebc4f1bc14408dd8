/* Stand-in for the host server (setup wizard): the settings of a step that has none. */
package com.inet.setupwizard.api;

/**
 * The settings of a step that needs no settings.
 */
public class EmptyStepConfig
{
}
