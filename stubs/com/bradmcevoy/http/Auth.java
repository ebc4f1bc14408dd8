/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * The credentials of a request.
 */
public class Auth
{
    private final String user;

    private final String password;

    /**
     * @param user the user name
     * @param password the password
     */
    public Auth( String user, String password )
    {
        this.user = user;
        this.password = password;
    }

    /**
     * @return the user name
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }
}
