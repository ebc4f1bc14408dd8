/* Stand-in for the host server: one way a user signs in. */
package com.inet.usersandgroups.api.user;

import java.io.Serializable;

/**
 * A login of a user: the source that checks it and the login id there.
 */
public class LoginSettings implements Serializable
{
    private final String loginSource;

    private final String loginID;

    /**
     * @param loginSource the name of the login source
     * @param loginID the login id there
     */
    public LoginSettings( String loginSource, String loginID )
    {
        this.loginSource = loginSource;
        this.loginID = loginID;
    }

    /**
     * @return the name of the login source
     */
    public String getLoginSource()
    {
        return loginSource;
    }

    /**
     * @return the login id
     */
    public String getLoginID()
    {
        return loginID;
    }
}
