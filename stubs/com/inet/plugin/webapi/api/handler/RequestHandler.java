/*
 * Stand-in for the host server's Web API (written from the plug-in's callers).
 */
package com.inet.plugin.webapi.api.handler;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the requests of a Web API extension.
 * @param <I> the type of the request's input
 * @param <O> the type of the reply
 */
public abstract class RequestHandler<I, O>
{
    /**
     * @return the key of the help page
     */
    public abstract String getHelpPageKey();

    /**
     * @return true if the host writes the object the handler returns as JSON
     */
    public boolean shouldSendJsonResponse()
    {
        return true;
    }

    /**
     * @param request the request
     * @return true if the request's method carries data to store: PUT and POST
     */
    public boolean isMethodAllowedForData( HttpServletRequest request )
    {
        return "PUT".equalsIgnoreCase( request.getMethod() ) || "POST".equalsIgnoreCase( request.getMethod() );
    }

    /**
     * A handler that takes the first path token below the extension as current path token.
     * @param <I> the type of the request's input
     * @param <O> the type of the reply
     * @param <C> the type the current path token is turned into
     */
    public abstract static class WithCurrentPathToken<I, O, C> extends RequestHandler<I, O>
    {
        /**
         * @param tokenNames the names of the path tokens, for the help pages (which this stand-in does not have)
         */
        public WithCurrentPathToken( String[] tokenNames )
        {
        }

        /**
         * @param token the current path token, null if the path has none
         * @return the token as the handler's type C
         */
        public abstract Object typeFor( @Nullable String token );

        /**
         * The handler sees input and current path token as objects and casts them to I and C itself.
         * @param req the request
         * @param resp the response
         * @param input the input read from the request (type I), null for none
         * @param currentPathToken the current path token as given by {@link #typeFor(String)} (type C)
         * @param unusedPathTokens the tokens after the current one
         * @param dryRun true if the host only checks the request and nothing may be written; the host's request
         *            handling passes false
         * @return the reply (type O), written as JSON if {@link #shouldSendJsonResponse()}
         * @throws IOException if reading or writing fails
         */
        public abstract Object handle( HttpServletRequest req, HttpServletResponse resp, @Nullable Object input, @Nullable Object currentPathToken,
                                       List<String> unusedPathTokens, boolean dryRun ) throws IOException;
    }
}
