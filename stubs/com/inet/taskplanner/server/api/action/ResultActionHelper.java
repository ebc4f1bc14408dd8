/* Stand-in for the host server (task planner): resolves the placeholders of result action settings. */
package com.inet.taskplanner.server.api.action;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the placeholders [filename] (the result's file name without extension), [date]
 * (yyyy-MM-dd) and [time] (HH-mm-ss), and the job's meta properties as [name]. Date and time are
 * those of the helper's creation, so all results of one run get the same.
 */
public class ResultActionHelper
{
    private static final Pattern PLACEHOLDER = Pattern.compile( "\\[([^\\[\\]]+)\\]" );

    private final String date;

    private final String time;

    /**
     * Takes the current date and time for the placeholders.
     */
    public ResultActionHelper()
    {
        LocalDateTime now = LocalDateTime.now();
        date = now.format( DateTimeFormatter.ofPattern( "yyyy-MM-dd" ) );
        time = now.format( DateTimeFormatter.ofPattern( "HH-mm-ss" ) );
    }

    /**
     * Writes the placeholder names of a format in lower case, so "[FileName]" becomes "[filename]".
     * @param format a format with placeholders
     * @return the normalized format
     */
    public static String normalize( String format )
    {
        Matcher matcher = PLACEHOLDER.matcher( format.trim() );
        StringBuilder builder = new StringBuilder();
        while( matcher.find() )
        {
            matcher.appendReplacement( builder, Matcher.quoteReplacement( "[" + matcher.group( 1 ).trim().toLowerCase( Locale.ROOT ) + "]" ) );
        }
        matcher.appendTail( builder );
        return builder.toString();
    }

    /**
     * @param properties the settings
     * @param key a property name
     * @return the value, or "-" when it is missing or blank
     */
    public static String getNonEmptyProperty( Map<String, String> properties, String key )
    {
        String value = properties == null ? null : properties.get( key );
        return value == null || value.trim().isEmpty() ? "-" : value;
    }

    /**
     * Resolves [filename], [date] and [time] in a text, for example a folder path.
     * @param filename the result's file name
     * @param text the text with placeholders
     * @return the resolved text
     */
    public String resolvePlaceholder( String filename, String text )
    {
        return resolve( text, baseName( filename ), null );
    }

    /**
     * Builds a file name from a format. The extension of the result's file name is kept.
     * Example: "report.pdf" with "[filename] [date]" gives "report 2024-05-01.pdf".
     * @param filename the result's file name
     * @param format the normalized format
     * @param metaProperties the job's meta properties, may be null
     * @return the new file name
     */
    public String resolveFilenamePlaceholder( String filename, String format, Map<String, String> metaProperties )
    {
        String base = baseName( filename );
        String extension = filename.substring( base.length() );
        String name = resolve( format, base, metaProperties );
        if( !name.toLowerCase( Locale.ROOT ).endsWith( extension.toLowerCase( Locale.ROOT ) ) )
        {
            name += extension;
        }
        return name;
    }

    private String resolve( String text, String base, Map<String, String> metaProperties )
    {
        Matcher matcher = PLACEHOLDER.matcher( text );
        StringBuilder builder = new StringBuilder();
        while( matcher.find() )
        {
            String name = matcher.group( 1 ).toLowerCase( Locale.ROOT );
            String value;
            switch( name )
            {
                case "filename":
                    value = base;
                    break;
                case "date":
                    value = date;
                    break;
                case "time":
                    value = time;
                    break;
                default:
                    value = metaProperties == null ? null : metaProperties.get( matcher.group( 1 ) );
                    if( value == null )
                    {
                        value = matcher.group(); // unknown placeholders stay
                    }
            }
            matcher.appendReplacement( builder, Matcher.quoteReplacement( value ) );
        }
        matcher.appendTail( builder );
        return builder.toString();
    }

    private static String baseName( String filename )
    {
        int dot = filename.lastIndexOf( '.' );
        return dot > 0 ? filename.substring( 0, dot ) : filename;
    }
}
