package com.inet.remote.gui.modules.repositorybrowser.objects;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a date with its time in the medium form of a locale.
 */
public class DateFormatter
{

    private final Date date;

    private final Locale locale;

    /**
     * Creates a new instance.
     * 
     * @param date the date
     * @param locale the locale that formats the date
     */
    public DateFormatter( Date date, Locale locale )
    {
        this.date = date;
        this.locale = locale;
    }

    /**
     * @return the date and time, for example "Mar 5, 2024, 2:07:09 PM" in English
     */
    @Override
    public String toString()
    {
        return DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM, locale ).format( date );
    }
}
