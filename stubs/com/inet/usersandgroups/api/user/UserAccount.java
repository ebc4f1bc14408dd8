/* Stand-in for the host server: a user account. */
package com.inet.usersandgroups.api.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.inet.id.GUID;

/**
 * A user account: id, kind and logins. Its display name is the login id of its first login, or
 * its id without logins.
 */
public class UserAccount implements Serializable
{
    private final GUID id;

    private final UserAccountType type;

    private final List<LoginSettings> logins = new ArrayList<>();

    UserAccount( GUID id, UserAccountType type )
    {
        this.id = id;
        this.type = type;
    }

    /**
     * @return the account's id
     */
    public GUID getID()
    {
        return id;
    }

    /**
     * @return the kind of account
     */
    public UserAccountType getAccountType()
    {
        return type;
    }

    /**
     * @return the name shown for the user
     */
    public String getDisplayName()
    {
        List<LoginSettings> current = getLoginSettings();
        return current.isEmpty() ? id.toString() : current.get( 0 ).getLoginID();
    }

    /**
     * @return the logins, in order
     */
    public synchronized List<LoginSettings> getLoginSettings()
    {
        return new ArrayList<>( logins );
    }

    synchronized void updateLogins( List<? extends LoginSettings> add, List<? extends LoginSettings> remove )
    {
        for( LoginSettings old : remove )
        {
            logins.removeIf( login -> login.getLoginSource().equals( old.getLoginSource() ) && login.getLoginID().equalsIgnoreCase( old.getLoginID() ) );
        }
        logins.addAll( add );
    }
}
