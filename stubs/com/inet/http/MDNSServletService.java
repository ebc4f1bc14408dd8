/*
 * Stand-in for the host server's mDNS announcement contract (written from the plug-in's callers).
 */
package com.inet.http;

import javax.annotation.Nonnull;

/**
 * A servlet whose service the host announces by mDNS (DNS-SD) under the returned service type.
 */
public interface MDNSServletService
{
    /**
     * @return the DNS-SD service type, for example "_http._tcp"
     */
    @Nonnull
    String getMDNSServiceType();
}
