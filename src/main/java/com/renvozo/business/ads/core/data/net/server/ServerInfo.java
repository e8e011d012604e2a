package com.renvozo.business.ads.core.data.net.server;

/**
 * Describes one server endpoint: its URL, environment and debug flag.
 */
public interface ServerInfo {
    /**
     * Get the url address
     * @return the url
     */
    public String getUrl();

    /**
     * Get the Environment
     * @return the enviroment
     */
    public Environment getEnvironment();

    /**
     * to check if debug
     * @return true if debug, or false
     */
    public boolean isDebug();
}
