/* Stand-in for the host server (setup wizard): the place of a step in the order of the setup steps. */
package com.inet.setupwizard.api;

/**
 * The order of a setup step; lower values run first.
 */
public final class SetupStepPriority implements Comparable<SetupStepPriority>
{
    private final int value;

    /**
     * @param value the order value, lower runs first
     */
    public SetupStepPriority( int value )
    {
        this.value = value;
    }

    @Override
    public int compareTo( SetupStepPriority other )
    {
        return Integer.compare( value, other.value );
    }
}
