/* Stand-in for the host server: translated messages of a resource bundle. */
package com.inet.classloader;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads messages from a named resource bundle and fills their arguments with {@link MessageFormat}.
 */
public class I18nMessages
{
    private final String bundleName;

    private final ClassLoader loader;

    /**
     * @param bundleName the bundle, e.g. "com.inet.repository.i18n.LanguageResources"
     * @param cls a class whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Class<?> cls )
    {
        this.bundleName = bundleName;
        this.loader = cls.getClassLoader();
    }

    /**
     * @param key the message key
     * @param args the message arguments
     * @return the message, or the key if the bundle has none
     */
    public String getMsg( String key, Object... args )
    {
        String pattern;
        try
        {
            pattern = ResourceBundle.getBundle( bundleName, Locale.getDefault(), loader ).getString( key );
        }
        catch( MissingResourceException e )
        {
            return key;
        }
        return args == null || args.length == 0 ? pattern : MessageFormat.format( pattern, args );
    }
}
