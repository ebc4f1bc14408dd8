/* Stand-in for the host server: collects the plug-ins' help. */
package com.inet.plugin;

import java.util.ArrayList;
import java.util.List;

import com.inet.plugin.help.HelpProviderImpl;

/**
 * Where plug-ins add their help providers.
 */
public class HelpProviderContainer
{
    private final List<HelpProviderImpl> providers = new ArrayList<>();

    /**
     * @param provider the help provider
     * @param plugins the ids of the plug-ins whose help it extends
     */
    public void add( HelpProviderImpl provider, String... plugins )
    {
        providers.add( provider );
    }

    /**
     * @return the providers added so far
     */
    public List<HelpProviderImpl> getProviders()
    {
        return providers;
    }
}
