/* Stand-in for the host server: a text field for a day, written as yyyy-MM-dd. */
package com.inet.remote.gui.echo2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nextapp.echo2.app.TextField;

/**
 * An Echo2 text field holding a date (a day at 00:00 local time) in the form yyyy-MM-dd.
 */
public class DateTextField extends TextField
{
    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * @return the day typed in the field, or null if the field is blank or holds no valid date
     */
    public Date getDate()
    {
        String text = getText() == null ? "" : getText().trim();
        if( text.isEmpty() )
        {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat( PATTERN );
        format.setLenient( false );
        try
        {
            return format.parse( text );
        }
        catch( ParseException e )
        {
            return null;
        }
    }

    /**
     * @param date the day to show, or null for an empty field
     */
    public void setDate( Date date )
    {
        setText( date == null ? "" : new SimpleDateFormat( PATTERN ).format( date ) );
    }
}
