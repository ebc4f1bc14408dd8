/* Stand-in for the host server: the kinds of user accounts. */
package com.inet.usersandgroups.api.user;

/**
 * The kind of a user account.
 */
public enum UserAccountType
{
    /** An ordinary user. */
    Standard,
    /** A user with every right. */
    Administrator,
    /** The shared account of visitors. */
    Guest
}
