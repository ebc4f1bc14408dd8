/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

/**
 * The outcome of a lock request.
 */
public class LockResult
{
    /** Why a lock was refused. */
    public enum FailureReason
    {
        /** Another lock holds the resource. */
        ALREADY_LOCKED,
        /** The token to refresh is not known. */
        PRECONDITION_FAILED
    }

    private final LockToken token;

    private final FailureReason failureReason;

    private LockResult( LockToken token, FailureReason failureReason )
    {
        this.token = token;
        this.failureReason = failureReason;
    }

    /**
     * @param token the granted lock
     * @return the result
     */
    public static LockResult success( LockToken token )
    {
        return new LockResult( token, null );
    }

    /**
     * @param failureReason why the lock was refused
     * @return the result
     */
    public static LockResult failed( FailureReason failureReason )
    {
        return new LockResult( null, failureReason );
    }

    /**
     * @return true if the lock was granted
     */
    public boolean isSuccessful()
    {
        return token != null;
    }

    /**
     * @return the granted lock, null if refused
     */
    public LockToken getLockToken()
    {
        return token;
    }

    /**
     * @return why the lock was refused, null if granted
     */
    public FailureReason getFailureReason()
    {
        return failureReason;
    }
}
