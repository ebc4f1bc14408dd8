/*
 * Stand-in for the host server's Web API (written from the plug-in's callers).
 */
package com.inet.plugin.webapi.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import com.google.gson.Gson;

/**
 * Writes the replies of the Web API.
 */
public class ResponseWriter
{
    private static final Gson GSON = new Gson();

    private ResponseWriter()
    {
    }

    /**
     * Writes an object or a list of objects as JSON; fields with null values are left out.
     * @param resp the response
     * @param value the object, an instance of a class annotated with JsonData, or a list of such
     * @throws IOException if writing fails
     */
    public static void json( HttpServletResponse resp, Object value ) throws IOException
    {
        resp.setContentType( "application/json; charset=UTF-8" );
        resp.getOutputStream().write( GSON.toJson( value ).getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * Sets the status 403 Forbidden.
     * @param resp the response
     */
    public static void forbidden( HttpServletResponse resp )
    {
        resp.setStatus( HttpServletResponse.SC_FORBIDDEN );
    }
}
