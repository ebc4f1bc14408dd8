/*
 * Stand-in for the host server's client locale (written from the plug-in's callers).
 */
package com.inet.http.servlet;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The locale of the client the current thread serves.
 */
public class ClientLocale
{
    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

    /**
     * @return the locale of the current client, the default locale outside of a request
     */
    @Nonnull
    public static Locale getThreadLocale()
    {
        Locale locale = LOCALE.get();
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Called by the host when a thread starts or ends serving a request.
     * @param locale the client's locale, or null to forget it
     */
    public static void setThreadLocale( @Nullable Locale locale )
    {
        if( locale == null )
        {
            LOCALE.remove();
        }
        else
        {
            LOCALE.set( locale );
        }
    }
}
