/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * What a lock asks for (RFC 4918, 14.11 lockinfo).
 */
public class LockInfo
{
    /** The lock scope. */
    public enum LockScope
    {
        /** Exclusive. */
        EXCLUSIVE,
        /** Shared. */
        SHARED
    }

    /** The lock type. */
    public enum LockType
    {
        /** Write. */
        WRITE
    }

    /** The lock depth. */
    public enum LockDepth
    {
        /** The resource only. */
        ZERO,
        /** The resource and all members. */
        INFINITY
    }

    /** The scope. */
    public LockScope scope;

    /** The type. */
    public LockType type;

    /** The owner as the client gave it, may be null. */
    public String owner;

    /** The depth. */
    public LockDepth depth;

    /**
     * @param scope the scope
     * @param type the type
     * @param owner the owner, may be null
     * @param depth the depth
     */
    public LockInfo( LockScope scope, LockType type, String owner, LockDepth depth )
    {
        this.scope = scope;
        this.type = type;
        this.owner = owner;
        this.depth = depth;
    }
}
