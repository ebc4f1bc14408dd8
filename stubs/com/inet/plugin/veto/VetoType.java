/* Stand-in for the host server: the kinds of veto of the start-up. */
package com.inet.plugin.veto;

/**
 * A veto that can hold back the start of the plug-ins.
 */
public enum VetoType
{
    /** A setup that must finish first. */
    SETUP
}
