/*
 * Stand-in for the host server's Web API (written from the plug-in's callers).
 */
package com.inet.plugin.webapi.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import com.inet.http.ClientMessageException;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.webapi.api.handler.RequestHandler;

/**
 * The host's side of a {@link WebAPIExtension}, served at {@code /api/<extension name>/*} (with a multipart
 * configuration for uploads): checks the extension's required permission, splits the decoded path below the extension
 * into tokens and hands the request to the generic handler, with the first token as current path token. The handler
 * sees the path info still encoded, as the client sent it. A {@link ClientMessageException} is answered with its
 * message (status 400 unless the handler set an error status), an {@link AccessDeniedException} with 403.
 */
@SuppressWarnings( "serial" )
public class WebAPIServlet extends HttpServlet
{
    private final WebAPIExtension extension;

    /**
     * @param extension the extension to serve
     */
    public WebAPIServlet( WebAPIExtension extension )
    {
        this.extension = extension;
    }

    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        String uri = req.getRequestURI();
        String rawPathInfo = uri.substring( Math.min( uri.length(), req.getContextPath().length() + req.getServletPath().length() ) );
        List<String> tokens = new ArrayList<>();
        for( String token : (req.getPathInfo() == null ? "" : req.getPathInfo()).split( "/" ) )
        {
            if( !token.isEmpty() )
            {
                tokens.add( token );
            }
        }
        HttpServletRequest request = new HttpServletRequestWrapper( req )
        {
            @Override
            public String getPathInfo()
            {
                return rawPathInfo;
            }
        };
        try
        {
            Permission permission = extension.getRequiredPermission( request, tokens );
            if( permission != null && !SystemPermissionChecker.checkAccess( permission ) )
            {
                throw new AccessDeniedException( permission );
            }
            RequestHandler<?, ?> handler = extension.getGenericRequestHandler();
            if( !(handler instanceof RequestHandler.WithCurrentPathToken) )
            {
                resp.sendError( HttpServletResponse.SC_NOT_FOUND );
                return;
            }
            RequestHandler.WithCurrentPathToken<?, ?, ?> pathHandler = (RequestHandler.WithCurrentPathToken<?, ?, ?>)handler;
            Object current = pathHandler.typeFor( tokens.isEmpty() ? null : tokens.get( 0 ) );
            List<String> unused = tokens.isEmpty() ? tokens : tokens.subList( 1, tokens.size() );
            Object result = pathHandler.handle( request, resp, null, current, unused, false );
            if( result != null && handler.shouldSendJsonResponse() )
            {
                ResponseWriter.json( resp, result );
            }
        }
        catch( ClientMessageException e )
        {
            sendError( resp, resp.getStatus() >= 400 ? resp.getStatus() : HttpServletResponse.SC_BAD_REQUEST, e.getMessage() );
        }
        catch( AccessDeniedException e )
        {
            sendError( resp, HttpServletResponse.SC_FORBIDDEN, e.getMessage() );
        }
    }

    private static void sendError( HttpServletResponse resp, int status, String message ) throws IOException
    {
        if( !resp.isCommitted() )
        {
            resp.resetBuffer();
        }
        resp.setStatus( status );
        resp.setContentType( "text/plain; charset=UTF-8" );
        resp.getOutputStream().write( String.valueOf( message ).getBytes( StandardCharsets.UTF_8 ) );
    }
}
