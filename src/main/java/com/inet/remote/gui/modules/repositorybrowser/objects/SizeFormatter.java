package com.inet.remote.gui.modules.repositorybrowser.objects;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows a file size in the unit that fits it, with the number formatted for a locale, for example
 * "512 B", "1.5 KB" or "2,3 MB".
 */
public class SizeFormatter
{

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    private final long size;

    private final Locale locale;

    /**
     * Creates a new instance.
     * 
     * @param size the size in bytes
     * @param locale the locale that formats the number
     */
    public SizeFormatter( long size, Locale locale )
    {
        this.size = size;
        this.locale = locale;
    }

    /**
     * Returns the size in bytes below 1024, otherwise in the largest unit that keeps the number at 1
     * or more, with at most one fraction digit.
     * 
     * @return the formatted size
     */
    @Override
    public String toString()
    {
        double value = size;
        int unit = 0;
        while( Math.abs( value ) >= 1024 && unit < UNITS.length - 1 )
        {
            value /= 1024;
            unit++;
        }
        NumberFormat format = NumberFormat.getNumberInstance( locale );
        format.setMaximumFractionDigits( unit == 0 ? 0 : 1 );
        return format.format( value ) + " " + UNITS[unit];
    }
}
