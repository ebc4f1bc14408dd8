/* Stand-in for the host server: one configuration, kept in memory. */
package com.inet.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of one configuration. A change is handed to the {@link ConfigValue}s of its key.
 */
public class Configuration
{
    private final Map<String, String> values = new HashMap<>();

    private final List<ConfigValue<?>> listeners = new ArrayList<>();

    /**
     * @param key the key's name
     * @return the stored value or null
     */
    public synchronized String get( String key )
    {
        return values.get( key );
    }

    /**
     * Stores a value and tells the values that follow the key.
     * @param key the key's name
     * @param value the new value, null removes it
     */
    public void put( String key, String value )
    {
        List<ConfigValue<?>> toTell = new ArrayList<>();
        synchronized( this )
        {
            if( value == null )
            {
                values.remove( key );
            }
            else
            {
                values.put( key, value );
            }
            for( ConfigValue<?> listener : listeners )
            {
                if( listener.getConfigKey().getKey().equals( key ) )
                {
                    toTell.add( listener );
                }
            }
        }
        for( ConfigValue<?> listener : toTell )
        {
            listener.setValue( value );
        }
    }

    /**
     * @return the scope of this configuration
     */
    public String getScope()
    {
        return "system";
    }

    /**
     * @return the name of this configuration
     */
    public String getName()
    {
        return "Default";
    }

    synchronized void addListener( ConfigValue<?> value )
    {
        listeners.add( value );
    }
}
