/*
 * Stand-in for the host server's start: an example host that loads the plug-in as the host does and serves what
 * it registers with Jetty on 127.0.0.1. It does the host's part and no more.
 */
package host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Properties;

import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.file.CombinedFileDescription;
import com.inet.http.PluginServlet;
import com.inet.http.RootServletPriorityMatch;
import com.inet.http.RootServletProvider;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ServerPluginManagerListener;
import com.inet.plugin.webapi.api.WebAPIExtension;
import com.inet.plugin.webapi.api.WebAPIServlet;
import com.inet.repository.RepositoryServerPlugin;

/**
 * Starts the example host. The configuration comes from the properties file named by the system property
 * "host.config" and from system properties named like the configuration keys (e.g. "repository.pathlist");
 * the port from "host.port" (default 8080).
 */
public class ExampleHost
{
    /**
     * @param args not used
     * @throws Exception if the server can't start
     */
    public static void main( String[] args ) throws Exception
    {
        Server server = start( Integer.getInteger( "host.port", 8080 ) );
        System.out.println( "Serving on " + server.getURI() );
        server.join();
    }

    /**
     * Loads the plug-in and serves it.
     * @param port the port on 127.0.0.1, 0 for a free one
     * @return the started server
     * @throws Exception if the server can't start
     */
    public static Server start( int port ) throws Exception
    {
        configure();
        ServerPluginManager spm = ServerPluginManager.getInstance();
        PluginInfo info = RepositoryServerPlugin.class.getAnnotation( PluginInfo.class );
        for( String id : info.optionalDependencies().split( ";" ) )
        {
            spm.setPluginLoaded( id );
        }
        spm.setPluginLoaded( info.id() );
        RepositoryServerPlugin plugin = new RepositoryServerPlugin();
        plugin.init( spm );
        plugin.registerHelp( new HelpProviderContainer() );
        plugin.registerExtension( spm );
        for( ServerPluginManagerListener listener : spm.get( ServerPluginManagerListener.class ) )
        {
            listener.vetoFinished( null );
        }
        plugin.restart();

        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
        for( PluginServlet servlet : spm.get( PluginServlet.class ) )
        {
            add( context, servlet, servlet.getPathSpec() );
            add( context, servlet, servlet.getPathSpec() + "/*" );
        }
        for( WebAPIExtension extension : spm.get( WebAPIExtension.class ) )
        {
            add( context, new WebAPIServlet( extension ), "/api/" + extension.getExtensionName() + "/*" );
        }
        for( CombinedFileDescription description : spm.get( CombinedFileDescription.class ) )
        {
            add( context, new HttpServlet()
            {
                @Override
                protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws IOException
                {
                    resp.setContentType( description.getFile().getContentType() );
                    resp.getOutputStream().write( description.getFile().getContent() );
                }
            }, "/" + description.getName() );
        }
        add( context, new HttpServlet()
        {
            @Override
            protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
            {
                RootServletPriorityMatch best = RootServletProvider.NO_MATCH;
                for( RootServletProvider provider : spm.get( RootServletProvider.class ) )
                {
                    RootServletPriorityMatch match = provider.getRootServletMatch( req.getRequestURI(), req );
                    if( match.getServlet() != null && match.getPriority() > best.getPriority() )
                    {
                        best = match;
                    }
                }
                if( best.getServlet() == null )
                {
                    resp.sendError( HttpServletResponse.SC_NOT_FOUND );
                    return;
                }
                best.getServlet().service( req, resp );
            }
        }, "/" );

        Server server = new Server( new InetSocketAddress( "127.0.0.1", port ) );
        server.setHandler( context );
        server.start();
        return server;
    }

    private static void add( ServletContextHandler context, Servlet servlet, String pathSpec )
    {
        ServletHolder holder = new ServletHolder( servlet );
        holder.getRegistration().setMultipartConfig( new MultipartConfigElement( System.getProperty( "java.io.tmpdir" ) ) );
        context.addServlet( holder, pathSpec );
    }

    /**
     * Puts the configured values into the current configuration.
     */
    private static void configure() throws IOException, IllegalAccessException
    {
        Properties values = new Properties();
        String file = System.getProperty( "host.config" );
        if( file != null )
        {
            try( InputStream in = new FileInputStream( file ) )
            {
                values.load( in );
            }
        }
        for( Field field : ConfigKey.class.getFields() )
        {
            String key = ((ConfigKey)field.get( null )).getKey();
            if( System.getProperty( key ) != null )
            {
                values.setProperty( key, System.getProperty( key ) );
            }
        }
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        for( String key : values.stringPropertyNames() )
        {
            config.put( key, values.getProperty( key ) );
        }
    }
}
