/* Stand-in for the host server (setup wizard): turns a legacy user name into the logins of a user account. */
package com.inet.setupwizard.basicsteps.persistence.user;

import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccountType;

import java.util.Collections;
import java.util.List;

/**
 * Turns a user name of the legacy settings into the login of a user account. The stand-in knows one
 * login source, "system", where the legacy name is the login id.
 */
public class UserNameToLoginIDConversion
{
    private final String userName;

    /**
     * @param userName a user name of the legacy settings
     */
    public UserNameToLoginIDConversion( String userName )
    {
        this.userName = userName;
    }

    /**
     * @return the logins of the user, at least one
     */
    public List<LoginSettings> settings()
    {
        return Collections.singletonList( new LoginSettings( "system", userName ) );
    }

    /**
     * @return the kind of account to create for the user
     */
    public UserAccountType type()
    {
        return UserAccountType.Standard;
    }
}
