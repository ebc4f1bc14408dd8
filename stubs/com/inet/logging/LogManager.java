/* Stand-in for the host server: hands out named loggers. */
package com.inet.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the logger of a name.
 */
public class LogManager
{
    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    private LogManager()
    {
    }

    /**
     * @param name the logger's name
     * @return the logger, one per name
     */
    public static Logger getLogger( String name )
    {
        return LOGGERS.computeIfAbsent( name, Logger::new );
    }
}
