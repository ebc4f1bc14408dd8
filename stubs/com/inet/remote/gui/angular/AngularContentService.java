/* Stand-in for the host server: writes the page of an Angular module. */
package com.inet.remote.gui.angular;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a module's page: the host's HTML shell with the module's title and scripts, and the module's
 * HTML part as the body.
 */
public class AngularContentService
{
    private AngularContentService()
    {
    }

    /**
     * Writes the page of a module. Its base address is the server root, so the module's HTML and
     * scripts name their addresses relative to it.
     * @param request the request
     * @param response the response
     * @param replacements texts to replace in the module's HTML part (key by value), or null
     * @param metaData the module's page
     * @throws IOException if the HTML part cannot be read or the page not written
     */
    public static void serveTemplate( HttpServletRequest request, HttpServletResponse response,
                                      Map<String, String> replacements, ModuleMetaData metaData ) throws IOException
    {
        String body = "";
        if( metaData.getHtml() != null )
        {
            try( InputStream in = metaData.getHtml().openStream() )
            {
                body = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
            }
        }
        if( replacements != null )
        {
            for( Map.Entry<String, String> entry : replacements.entrySet() )
            {
                body = body.replace( entry.getKey(), entry.getValue() );
            }
        }
        response.setContentType( "text/html; charset=utf-8" );
        PrintWriter out = response.getWriter();
        out.println( "<!DOCTYPE html>" );
        out.println( "<html><head><meta charset=\"utf-8\">" );
        out.println( "<base href=\"" + escape( request.getContextPath() ) + "/\">" );
        out.println( "<title>" + escape( metaData.getName() == null ? "" : metaData.getName() ) + "</title>" );
        if( metaData.isPWAEnabled() )
        {
            out.println( "<meta name=\"mobile-web-app-capable\" content=\"yes\">" );
        }
        for( String jsPath : metaData.getJsPaths() )
        {
            out.println( "<script src=\"" + escape( jsPath ) + "\"></script>" );
        }
        out.println( "</head><body>" );
        out.println( body );
        out.println( "</body></html>" );
        out.flush();
    }

    private static String escape( String text )
    {
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }
}
