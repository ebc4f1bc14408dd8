/* Stand-in for the host server: a named logger writing to standard error. */
package com.inet.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A logger. Debug output is on when the system property "repository.debug" is "true".
 */
public class Logger
{
    private final String name;

    Logger( String name )
    {
        this.name = name;
    }

    /** @return whether debug messages are written */
    public boolean isDebug()
    {
        return Boolean.getBoolean( "repository.debug" );
    }

    /** @return whether info messages are written */
    public boolean isInfo()
    {
        return true;
    }

    /** @return whether warnings are written */
    public boolean isWarning()
    {
        return true;
    }

    /** @return whether errors are written */
    public boolean isError()
    {
        return true;
    }

    /** @param msg a message or a throwable */
    public void debug( Object msg )
    {
        if( isDebug() )
        {
            write( "DEBUG", msg );
        }
    }

    /** @param msg a message or a throwable */
    public void info( Object msg )
    {
        write( "INFO", msg );
    }

    /** @param msg a message or a throwable */
    public void warn( Object msg )
    {
        write( "WARN", msg );
    }

    /** @param msg a message or a throwable */
    public void error( Object msg )
    {
        write( "ERROR", msg );
    }

    private void write( String level, Object msg )
    {
        String text = String.valueOf( msg );
        if( msg instanceof Throwable )
        {
            StringWriter trace = new StringWriter();
            ((Throwable)msg).printStackTrace( new PrintWriter( trace ) );
            text = trace.toString();
        }
        System.err.println( "[" + name + "] " + level + ": " + text );
    }
}
