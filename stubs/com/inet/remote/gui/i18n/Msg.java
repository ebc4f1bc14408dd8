/* Stand-in for the host server: the translated messages of a resource bundle for the web GUI. */
package com.inet.remote.gui.i18n;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads messages of a named resource bundle in one locale and fills their arguments with
 * {@link MessageFormat}.
 */
public class Msg implements Serializable
{
    private static final Map<String, Msg> INSTANCES = new ConcurrentHashMap<>();

    private final Locale locale;

    private final String bundleName;

    private final transient ClassLoader loader;

    /**
     * @param locale the locale of the messages
     * @param bundleName the bundle, for example "com.inet.remote.gui.modules.repositorybrowser.LanguageResources"
     * @param loader the class loader that finds the bundle
     */
    public Msg( Locale locale, String bundleName, ClassLoader loader )
    {
        this.locale = locale;
        this.bundleName = bundleName;
        this.loader = loader;
    }

    /**
     * @param locale the locale of the messages
     * @param bundleName the bundle
     * @param loader the class loader that finds the bundle
     * @return the shared instance for this locale and bundle
     */
    public static Msg getInstance( Locale locale, String bundleName, ClassLoader loader )
    {
        return INSTANCES.computeIfAbsent( locale + "|" + bundleName, key -> new Msg( locale, bundleName, loader ) );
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
            ClassLoader classLoader = loader != null ? loader : Msg.class.getClassLoader();
            pattern = ResourceBundle.getBundle( bundleName, locale, classLoader ).getString( key );
        }
        catch( MissingResourceException e )
        {
            return key;
        }
        return args == null || args.length == 0 ? pattern : new MessageFormat( pattern, locale ).format( args );
    }
}
