/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * The timeout of a lock (RFC 4918, 10.7 Timeout header).
 */
public class LockTimeout
{
    private final Long seconds;

    /**
     * @param seconds the seconds, null for "Infinite"
     */
    public LockTimeout( Long seconds )
    {
        this.seconds = seconds;
    }

    /**
     * @return the seconds, null for "Infinite"
     */
    public Long getSeconds()
    {
        return seconds;
    }

    /**
     * @param header the Timeout header, for example "Second-600, Infinite"; null for none
     * @return the first timeout of the header that is understood, "Infinite" if none
     */
    public static LockTimeout parseTimeout( String header )
    {
        if( header != null )
        {
            for( String part : header.split( "," ) )
            {
                part = part.trim();
                if( part.regionMatches( true, 0, "Second-", 0, 7 ) )
                {
                    try
                    {
                        return new LockTimeout( Long.valueOf( part.substring( 7 ) ) );
                    }
                    catch( NumberFormatException e )
                    {
                        // try the next one
                    }
                }
                else if( part.equalsIgnoreCase( "Infinite" ) )
                {
                    break;
                }
            }
        }
        return new LockTimeout( null );
    }

    @Override
    public String toString()
    {
        return seconds == null ? "Infinite" : "Second-" + seconds;
    }
}
