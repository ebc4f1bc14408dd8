/* Stand-in for the host server's library: registers handlers of URL protocols with the JVM. */
package com.inet.lib.io;

import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes {@link URL} use the handler registered for a protocol.
 */
public class URLProtocolManager
{
    private static final Map<String, URLStreamHandler> HANDLERS = new ConcurrentHashMap<>();

    private static boolean installed;

    private URLProtocolManager()
    {
    }

    /**
     * @param protocol the protocol, e.g. "repo"
     * @param handler its handler
     */
    public static synchronized void register( String protocol, URLStreamHandler handler )
    {
        HANDLERS.put( protocol, handler );
        if( !installed )
        {
            URL.setURLStreamHandlerFactory( HANDLERS::get );
            installed = true;
        }
    }
}
