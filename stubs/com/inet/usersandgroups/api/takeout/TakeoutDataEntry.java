/* Stand-in for the host server (users and groups): one part of a user's data takeout. */
package com.inet.usersandgroups.api.takeout;

/**
 * One part of a data set of a user's data takeout.
 */
public interface TakeoutDataEntry
{
}
