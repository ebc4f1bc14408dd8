/* Stand-in for the host server: keeps which error codes are known, logged without stack, or mean "not found". */
package com.inet.error;

import java.util.HashSet;
import java.util.Set;

/**
 * Registry of error codes and their handling.
 */
public class ErrorCodeHelper
{
    private static final Set<Class<?>> REGISTERED = new HashSet<>();

    private static final Set<ErrorCode> NO_STACK = new HashSet<>();

    private static final Set<ErrorCode> NOT_FOUND = new HashSet<>();

    private ErrorCodeHelper()
    {
    }

    /**
     * @param codes the enum of error codes
     */
    public static synchronized void register( Class<? extends ErrorCode> codes )
    {
        REGISTERED.add( codes );
    }

    /**
     * @param code a code whose errors are reported without stack trace
     */
    public static synchronized void addNoStackCode( ErrorCode code )
    {
        NO_STACK.add( code );
    }

    /**
     * @param code a code that is answered as "not found"
     */
    public static synchronized void addNotFoundCode( ErrorCode code )
    {
        NOT_FOUND.add( code );
    }

    /**
     * @param code the code
     * @return whether it is answered as "not found"
     */
    public static synchronized boolean isNotFoundCode( ErrorCode code )
    {
        return NOT_FOUND.contains( code );
    }
}
