/*
 * Stand-in for the host server's client locale (written from the plug-in's callers).
 */
package com.inet.http.servlet;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The locale of the client the current thread serves.
 */
public class ClientLocale
{
    /**
     * @return the locale of the current client; the stand-in host does not tell clients apart, so the default locale
     */
    @Nonnull
    public static Locale getThreadLocale()
    {
        return Locale.getDefault();
    }
}
