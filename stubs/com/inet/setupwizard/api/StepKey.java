/* Stand-in for the host server (setup wizard): the unique key of a setup step. */
package com.inet.setupwizard.api;

/**
 * The unique key of a setup step.
 */
public final class StepKey
{
    private final String key;

    /**
     * @param key the key's text
     */
    public StepKey( String key )
    {
        this.key = key;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof StepKey && ((StepKey)obj).key.equals( key );
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
