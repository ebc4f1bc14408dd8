/*
 * Serves the repository as a WebDAV service through milton. Each request is first checked for an
 * active repository and then sent to an HttpManager, which is cached per decoded context path and
 * created on first use. Requests other than OPTIONS must pass a login check and a shared-access
 * permission check before reaching milton. The servlet request and response sit in thread-locals
 * only while milton processes the request, so that milton's unauthorised callback can force a
 * login on the same exchange.
 */
package com.inet.repository;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.DefaultResponseHandler;
import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.MiltonServlet;
import com.bradmcevoy.http.PropFindHandler;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.ServletRequest;
import com.bradmcevoy.http.ServletResponse;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.MDNSServletService;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandler;
import com.inet.lib.util.EncodingFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.report.milton.LockManager;
import com.inet.report.milton.RepositoryPropFindHandler;
import com.inet.report.milton.RepositoryResourceFactory;
import com.inet.repository.i18n.RepositoryErrorCode;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.Hashtable;

import javax.annotation.Nonnull;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the repository. Uses milton to deliver a webdav service.
 */
@SuppressWarnings("serial")
public class RepositoryServlet extends MiltonServlet implements MDNSServletService, PluginServlet
{

    /**
     * Maps each decoded servlet path to its own manager, so each context path gets its own
     * resource factory and lock manager; the map is static and shared by all servlet instances.
     */
    private static final Hashtable<String, HttpManager> managers = new Hashtable<>();

    /**
     * Holds the request only while manager.process runs on this thread; respondUnauthorised reads
     * it because milton passes that method only its own request and response types.
     */
    private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<>();

    private static final ThreadLocal<HttpServletResponse> currentResponse = new ThreadLocal<>();

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getPathSpec()
    {
        // service rebuilds this same path after the context path to form the manager cache key.
        return "/repository";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServletConfig config ) throws ServletException
    {
        // nothing to initialize
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void service( final HttpServletRequest servletRequest, final HttpServletResponse servletResponse )
            throws ServletException, IOException
    {
        // A null RepositoryManager skips this check; the error page appears only when a manager
        // exists but has no active repository.
        RepositoryManager repositoryManager = RepositoryManager.getInstance();
        if( repositoryManager != null && repositoryManager.getActiveRepository() == null )
        {
            ServletErrorHandler.sendErrorPage( servletRequest, servletResponse,
                                               new RepositoryException( RepositoryErrorCode.repositoryDisabled ) );
            return;
        }

        // With context path "/app" the key is the decoded "/app/repository", so encoded and plain
        // spellings of one path share a manager.
        final String servletPath = EncodingFunctions.decodeUrlPath( servletRequest.getContextPath() + "/repository" );
        HttpManager manager = managers.get( servletPath );
        if( manager == null )
        {
            // The lookup is repeated under the lock so that two concurrent first requests for one
            // path cannot each build and store a manager.
            synchronized( managers )
            {
                manager = managers.get( servletPath );
                if( manager == null )
                {
                    try
                    {
                        // Each manager gets a fresh LockManager, so WebDAV locks are not shared
                        // between context paths.
                        LockManager lockmanager = new LockManager();
                        manager = new HttpManager( new RepositoryResourceFactory( servletPath, lockmanager ),
                                                   new DefaultResponseHandler( "1,2" )
                                                   {
                                                       // Replaces milton's unauthorised response with a
                                                       // forced login on the exchange held in the
                                                       // thread-locals.
                                                       @Override
                                                       public void respondUnauthorised( Resource r, Response response,
                                                                                        Request request )
                                                       {
                                                           // provide a login page on unauthorized access
                                                           LoginManager.forceLogin( currentRequest.get(),
                                                                                    currentResponse.get() );
                                                       }
                                                   } )
                        {

                            @Override
                            protected PropFindHandler createPropFindHandler()
                            {
                                return new RepositoryPropFindHandler( this );
                            }
                        };
                        // The manager is stored only after it is fully built, so other threads
                        // never get a half-built one.
                        managers.put( servletPath, manager );
                    }
                    catch( Throwable e )
                    {
                        // On failure nothing is cached, so the next request tries to build the
                        // manager again.
                        RepositoryServerPlugin.LOGGER.error( "Exception starting milton servlet" );
                        throw new RuntimeException( e );
                    }
                }
            }
        }
        if( !"OPTIONS".equals( servletRequest.getMethod() ) )
        { // OPTIONS requests are answered without login and permission check
            // A login is forced only when nobody is logged in and system permissions are enabled;
            // otherwise the request goes on to the shared-access check.
            if( UserManager.getInstance().getCurrentUserAccountID() == null
                && SystemPermissionChecker.SYSTEMPERMISSION_ENABLED.get() )
            {
                LoginManager.forceLogin( servletRequest, servletResponse );
                return;
            }

            if( !SystemPermissionChecker.checkSharedAccess( "interface_repository" ) )
            { // no permissions for the repository
                // Missing permission ends the request with an exception rather than an error page.
                throw new AccessDeniedException( RepositoryServerPlugin.MODULE_REPOSITORYBROWSER );
            }
        }
        try
        {
            // Both values are set before processing and removed in finally, so a pooled thread
            // does not carry this exchange into a later request.
            currentRequest.set( servletRequest );
            currentResponse.set( servletResponse );
            manager.process( new ServletRequest( servletRequest )
            {
                @Override
                public com.bradmcevoy.http.Auth getAuthorization()
                {
                    // use the login ID of the current login, or "anonym" if there is none
                    String auth = "anonym";
                    // Authorization comes from the current login, not from the HTTP header; user
                    // name and password are both the login ID, or "anonym" when there is no login
                    // or login ID.
                    LoginProcessor loginProcessor = LoginProcessor.getCurrent();
                    if( loginProcessor != null )
                    {
                        String loginId = loginProcessor.getLoginID();
                        if( loginId != null )
                            auth = loginId;
                    }
                    return new com.bradmcevoy.http.Auth( auth, auth );
                }
            }, new ServletResponse( servletResponse ) );
        }
        finally
        {
            currentRequest.remove();
            currentResponse.remove();
            // Runs even when processing throws, so buffered output is always flushed.
            servletResponse.getOutputStream().flush();
            servletResponse.flushBuffer();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getMDNSServiceType()
    {
        return "_inetrepo._tcp";
    }

}
