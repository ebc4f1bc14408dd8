/* Stand-in for the host server: an error code with a number and a translated message. */
package com.inet.error;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error code, implemented by enums. The message is the bundle "LanguageResources" of the enum's
 * package, under the constant's name.
 */
public interface ErrorCode
{
    /**
     * @return the number of the error
     */
    int getErrorCodeNumber();

    /**
     * @return the constant's name
     */
    String name();

    /**
     * @param args the message arguments
     * @return the translated message, or the name if the bundle has none
     */
    default String getMsg( Object... args )
    {
        String pattern;
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle( getClass().getPackageName() + ".LanguageResources", java.util.Locale.getDefault(), getClass().getClassLoader() );
            pattern = bundle.getString( name() );
        }
        catch( MissingResourceException e )
        {
            return name();
        }
        return args == null || args.length == 0 ? pattern : MessageFormat.format( pattern, args );
    }
}
