/* Stand-in for the host server: makes a user the current user of the thread for a while. */
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;

/**
 * While open, the given user is the current user of the thread; closing brings back the one
 * before.
 */
public final class UserAccountScope implements AutoCloseable
{
    private static final ThreadLocal<GUID> CURRENT = new ThreadLocal<>();

    private final GUID previous;

    private boolean closed;

    private UserAccountScope( GUID userId )
    {
        previous = CURRENT.get();
        set( userId );
    }

    /**
     * @param userId the user to be the current one
     * @return the open scope
     */
    public static UserAccountScope create( GUID userId )
    {
        return new UserAccountScope( userId );
    }

    /**
     * @return an open scope of the privileged account, which may do everything
     */
    public static UserAccountScope createPrivileged()
    {
        return new UserAccountScope( UserManager.PRIVILEGED_ACCOUNT_ID );
    }

    /**
     * @return the id of the thread's current user, null if none
     */
    static GUID current()
    {
        return CURRENT.get();
    }

    private static void set( GUID userId )
    {
        if( userId == null )
        {
            CURRENT.remove();
        }
        else
        {
            CURRENT.set( userId );
        }
    }

    /**
     * Brings back the user that was current before.
     */
    @Override
    public void close()
    {
        if( !closed )
        {
            closed = true;
            set( previous );
        }
    }
}
