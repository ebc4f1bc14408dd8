/* Stand-in for the host server: field values to give a user. */
package com.inet.usersandgroups.api.user;

/**
 * Field values for a new user; this stand-in keeps none.
 */
public class MutableUserData
{
}
