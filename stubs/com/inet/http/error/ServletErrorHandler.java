/*
 * Stand-in for the host server's error page writer (written from the plug-in's callers).
 */
package com.inet.http.error;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.error.BaseException;
import com.inet.error.ErrorCodeHelper;
import com.inet.error.HasErrorCode;

/**
 * Answers a request with an error page for an exception.
 */
public class ServletErrorHandler
{
    private ServletErrorHandler()
    {
    }

    /**
     * Writes an HTML error page with the exception's message. The status is 404 for an error code
     * registered as "not found", otherwise 500.
     * @param request the request
     * @param response the response, must not be committed yet
     * @param error the error
     * @throws IOException if writing fails
     */
    public static void sendErrorPage( HttpServletRequest request, HttpServletResponse response, Throwable error ) throws IOException
    {
        boolean notFound = error instanceof BaseException && ErrorCodeHelper.isNotFoundCode( ((BaseException)error).getCode() );
        response.reset();
        response.setStatus( notFound ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        response.setContentType( "text/html; charset=UTF-8" );
        String message = String.valueOf( error.getMessage() ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
        String code = error instanceof HasErrorCode ? " (" + ((HasErrorCode)error).getErrorCode() + ")" : "";
        PrintWriter writer = response.getWriter();
        writer.append( "<!DOCTYPE html><html><head><title>Error</title></head><body><h1>Error" ).append( code )
              .append( "</h1><p>" ).append( message ).append( "</p></body></html>" );
        writer.flush();
    }
}
