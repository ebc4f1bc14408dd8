/* Stand-in for the host server (users and groups): an extension adding to a user's data takeout. */
package com.inet.usersandgroups.api.takeout;

import com.inet.usersandgroups.api.user.UserAccount;

import java.util.List;

/**
 * Adds what a plug-in keeps of a user to the user's data takeout.
 */
public interface TakeoutDataProvider
{
    /**
     * @param user the user
     * @return the data sets, or null if there is nothing
     */
    List<TakeoutData> getTakeoutData( UserAccount user );

    /**
     * @return the order among the providers, lower first
     */
    int getPriority();
}
