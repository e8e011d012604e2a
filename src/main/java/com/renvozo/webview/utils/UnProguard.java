package com.renvozo.webview.utils;

/**
 * Marks a model that is filled from JSON by field name, so its fields keep their names.
 */
public interface UnProguard {
}
