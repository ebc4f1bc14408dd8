/* Stand-in for the host server: the user accounts, kept in memory, and the current user. */
package com.inet.usersandgroups.api.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.inet.id.GUID;

/**
 * Keeps the user accounts. The current user is the one of the thread's open
 * {@link UserAccountScope}.
 */
public class UserManager
{
    /** The id of the privileged account, which may do everything. */
    public static final GUID PRIVILEGED_ACCOUNT_ID = GUID.valueOf( "00000000000000000000000000000000" );

    private static final UserManager INSTANCE = new UserManager();

    private final UserAccount privileged = new UserAccount( PRIVILEGED_ACCOUNT_ID, UserAccountType.Administrator );

    private final Map<GUID, UserAccount> accounts = new ConcurrentHashMap<>();

    private UserManager()
    {
    }

    /**
     * @return the manager
     */
    public static UserManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the id of the current user, null if none
     */
    public GUID getCurrentUserAccountID()
    {
        return UserAccountScope.current();
    }

    /**
     * @return the current user, null if none or unknown
     */
    public UserAccount getCurrentUserAccount()
    {
        GUID id = getCurrentUserAccountID();
        return id == null ? null : getUserAccount( id );
    }

    /**
     * @param id a user's id
     * @return the account, null if unknown
     */
    public UserAccount getUserAccount( GUID id )
    {
        return PRIVILEGED_ACCOUNT_ID.equals( id ) ? privileged : accounts.get( id );
    }

    /**
     * @return the ids of all accounts but the privileged one
     */
    public Iterator<GUID> getIteratorOverUserAccountIDs()
    {
        return new ArrayList<>( accounts.keySet() ).iterator();
    }

    /**
     * @param loginSource a login source
     * @param loginId a login id there, case ignored
     * @return the account with that login, null if none
     */
    public UserAccount findActiveUserAccount( String loginSource, String loginId )
    {
        for( UserAccount account : accounts.values() )
        {
            for( LoginSettings login : account.getLoginSettings() )
            {
                if( login.getLoginSource().equals( loginSource ) && login.getLoginID().equalsIgnoreCase( loginId ) )
                {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * @param type the kind of account
     * @param data its field values
     * @return the new account, without logins
     */
    public UserAccount createUserAccount( UserAccountType type, MutableUserData data )
    {
        UserAccount account = new UserAccount( new GUID(), type );
        accounts.put( account.getID(), account );
        return account;
    }

    /**
     * @param id a user's id
     * @param add logins to add
     * @param remove logins to remove
     * @throws IllegalArgumentException if the user is unknown
     */
    public void updateLoginSettings( GUID id, List<? extends LoginSettings> add, List<? extends LoginSettings> remove )
    {
        UserAccount account = accounts.get( id );
        if( account == null )
        {
            throw new IllegalArgumentException( "Unknown user " + id );
        }
        account.updateLogins( add, remove );
    }
}
