/* Stand-in for the host server: the sign-in of the current user. */
package com.inet.authentication;

import java.util.List;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * How the current user is signed in: his account and the login id he used (his first login).
 */
public class LoginProcessor
{
    private final UserAccount account;

    private LoginProcessor( UserAccount account )
    {
        this.account = account;
    }

    /**
     * @return the sign-in of the thread's current user, null if nobody is signed in
     */
    public static LoginProcessor getCurrent()
    {
        UserAccount account = UserManager.getInstance().getCurrentUserAccount();
        return account == null ? null : new LoginProcessor( account );
    }

    /**
     * @return the id of the signed-in account
     */
    public GUID getUserAccountID()
    {
        return account.getID();
    }

    /**
     * @return the login id used, null if the account has no login
     */
    public String getLoginID()
    {
        List<LoginSettings> logins = account.getLoginSettings();
        return logins.isEmpty() ? null : logins.get( 0 ).getLoginID();
    }
}
