package com.inet.repository;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Test helper: serves servlets with Jetty on 127.0.0.1 at a free port, as the host does, and sends requests to them.
 */
public final class JettyTestServer implements AutoCloseable
{
    private final Server server = new Server( new InetSocketAddress( "127.0.0.1", 0 ) );

    private final HttpClient client = HttpClient.newBuilder().version( HttpClient.Version.HTTP_1_1 ).build();

    private final String base;

    /**
     * @param servlets the servlets by Jetty path spec, each with a multipart configuration
     */
    public JettyTestServer( Map<String, Servlet> servlets ) throws Exception
    {
        ServletContextHandler context = new ServletContextHandler();
        servlets.forEach( ( spec, servlet ) -> {
            ServletHolder holder = new ServletHolder( servlet );
            holder.getRegistration().setMultipartConfig( new MultipartConfigElement( System.getProperty( "java.io.tmpdir" ) ) );
            context.addServlet( holder, spec );
        } );
        server.setHandler( context );
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    /**
     * @return the URL of the server, without trailing slash
     */
    public String getBase()
    {
        return base;
    }

    /**
     * Sends a request with the body (or none) and the headers given as name, value, name, value...
     */
    public HttpResponse<String> send( String method, String path, byte[] body, String... headers ) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder( URI.create( base + path ) )
                                                 .method( method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray( body ) );
        for( int i = 0; i < headers.length; i += 2 )
        {
            request.header( headers[i], headers[i + 1] );
        }
        return client.send( request.build(), BodyHandlers.ofString() );
    }

    @Override
    public void close() throws Exception
    {
        server.stop();
    }
}
