/* Stand-in for the host server: asks the client to sign in. Sign-in itself is not rebuilt. */
package com.inet.authentication.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Asks for a sign-in.
 */
public class LoginManager
{
    private LoginManager()
    {
    }

    /**
     * Answers the request with 401 Unauthorized; this stand-in has no sign-in page.
     * @param request the request
     * @param response its response
     */
    public static void forceLogin( HttpServletRequest request, HttpServletResponse response )
    {
        response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
    }
}
