/*
 * Two static maps shared by all users, both keyed by the same download id, holding each download's
 * url and its target path.
 */
package com.renvozo.webview.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads started from pages through the system DownloadManager: url and target path by
 * download id.
 */
public class DownloadHelper {
    protected static final Map<Long, String> sDownloadMap = new HashMap<>();
    protected static final Map<Long, String> sPathMap = new HashMap<>();
}
