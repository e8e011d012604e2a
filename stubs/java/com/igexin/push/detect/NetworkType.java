package com.igexin.push.detect;

/**
 * Stands in for the Getui SDK's network kinds.
 */
public enum NetworkType {
    WIFI
}
