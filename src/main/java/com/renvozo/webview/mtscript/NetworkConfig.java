/*
 * Model filled from JSON; left unset, timeout stays 0 and requestParams stays null.
 */
package com.renvozo.webview.mtscript;

import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

/**
 * Request settings a page sends with an HTTP command: timeout in milliseconds and the extra
 * parameters to sign.
 */
public class NetworkConfig implements UnProguard {
    public int timeout;
    public HashMap<String, String> requestParams;
}
