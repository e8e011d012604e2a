/*
 * A static instance hands out a DnsProfile per lookup, built from whichever config was installed
 * last.
 */
package com.renvozo.fastdns;

import com.renvozo.fastdns.service.DnsProfile;

/**
 * Makes the lookup profile for a host from the running configuration.
 */
public class ProfileProvider {

    /**
     * Starts on a default config so getProfile works before any fastdns exists; FastdnsImpl
     * replaces it.
     */
    public static volatile ProfileProvider instance = new ProfileProvider(new FastdnsConfig());

    private final FastdnsConfig config;

    ProfileProvider(FastdnsConfig config) {
        this.config = config;
    }

    /**
     * hostname is not used; every call returns a new profile, so a caller such as FastdnsImpl may
     * change it without affecting other lookups.
     */
    public DnsProfile getProfile(String hostname) {
        return new DnsProfile(config);
    }
}
