/* Stand-in for the host server: an event log kept in memory and written to the logger. */
package com.inet.logging;

/**
 * A named log of events of one enum type.
 * @param <E> the events
 */
public class EventLog<E extends Enum<E>>
{
    private final Logger logger;

    private EventLog( String name )
    {
        logger = LogManager.getLogger( "EventLog " + name );
    }

    /**
     * @param name the log's name
     * @param <E> the events
     * @return the new log
     */
    public static <E extends Enum<E>> EventLog<E> register( String name )
    {
        return new EventLog<>( name );
    }

    /**
     * Logs an event.
     * @param event the event
     * @param message its message
     * @param details more details or null
     * @param args further arguments
     */
    public void log( E event, String message, Object details, Object[] args )
    {
        logger.info( event.name() + ": " + message );
    }
}
