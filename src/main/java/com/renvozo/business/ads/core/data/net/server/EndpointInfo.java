/*
 * Holds one server endpoint as a value implementing ServerInfo. The name, URL, debug flag and
 * Environment are set once in the constructor and afterwards only read through the three getters.
 */
package com.renvozo.business.ads.core.data.net.server;

public final class EndpointInfo implements ServerInfo {
    private String name;
    private String url;
    private boolean debug = false;
    private Environment environment;

    public EndpointInfo(final String name, final String url, final boolean debug,
                        Environment environment) {
        this.name = name;
        this.url = url;
        this.debug = debug;
        this.environment = environment;

    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public Environment getEnvironment() {
        return this.environment;
    }

    @Override
    public boolean isDebug() {
        return this.debug;
    }
}
