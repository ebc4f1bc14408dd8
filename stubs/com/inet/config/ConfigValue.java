/* Stand-in for the host server: a typed view of one configuration key that follows its changes. */
package com.inet.config;

/**
 * Holds the current value of a configuration key, parsed to its type. Each change of the key in the
 * current configuration is handed to {@link #setValue(String)}.
 * @param <T> the type of the value
 */
public class ConfigValue<T>
{
    private final ConfigKey key;

    private T value;

    /**
     * Reads the current value and follows the key's changes from now on.
     * @param key the key
     */
    public ConfigValue( ConfigKey key )
    {
        this.key = key;
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        config.addListener( this );
        setValue( config.get( key.getKey() ) );
    }

    /**
     * @return the key
     */
    ConfigKey getConfigKey()
    {
        return key;
    }

    /**
     * @return the current value
     */
    public T get()
    {
        return value;
    }

    /**
     * Takes a new value of the key.
     * @param newValue the stored text, null for the default
     * @throws IllegalArgumentException if the text does not fit the type
     */
    @SuppressWarnings( "unchecked" )
    protected void setValue( String newValue ) throws IllegalArgumentException
    {
        String text = newValue != null ? newValue : key.getDefault();
        if( text == null )
        {
            value = null;
        }
        else if( key.getType() == Boolean.class )
        {
            value = (T)Boolean.valueOf( text.trim() );
        }
        else if( key.getType() == Integer.class )
        {
            value = (T)Integer.valueOf( text.trim() );
        }
        else
        {
            value = (T)text;
        }
    }
}
