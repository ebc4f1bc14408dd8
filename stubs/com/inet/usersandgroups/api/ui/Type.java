/* Stand-in for the host server: what a panel of the users-and-groups manager edits. */
package com.inet.usersandgroups.api.ui;

/**
 * The kind of entry a panel belongs to.
 */
public enum Type
{
    /** A group. */
    group
}
