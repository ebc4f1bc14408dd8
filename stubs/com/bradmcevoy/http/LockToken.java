/*
 * Stand-in for the milton 1.x WebDAV library (com.bradmcevoy.http), which no registry serves:
 * only what the plug-in calls and implements, written from its callers and RFC 4918.
 */
package com.bradmcevoy.http;

import java.util.Date;

/**
 * A granted lock.
 */
public class LockToken
{
    /** The id of the token, without the "opaquelocktoken:" scheme. */
    public String tokenId;

    /** What was locked how. */
    public LockInfo info;

    /** The timeout. */
    public LockTimeout timeout;

    private Date from = new Date();

    /**
     * An empty token.
     */
    public LockToken()
    {
    }

    /**
     * @param tokenId the id of the token
     * @param info what was locked how
     * @param timeout the timeout
     */
    public LockToken( String tokenId, LockInfo info, LockTimeout timeout )
    {
        this.tokenId = tokenId;
        this.info = info;
        this.timeout = timeout;
    }

    /**
     * @param from the time the timeout counts from
     */
    public void setFrom( Date from )
    {
        this.from = from;
    }

    /**
     * @return true if the timeout has passed; a lock without timeout seconds never expires
     */
    public boolean isExpired()
    {
        Long seconds = timeout == null ? null : timeout.getSeconds();
        return seconds != null && System.currentTimeMillis() - from.getTime() > seconds * 1000;
    }
}
