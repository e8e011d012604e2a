/*
 * Parsed bean with a single int read through getDebug; it stays 0 when never set.
 */
package com.renvozo.externalpush.bean;

/**
 * The extra JSON of a feedback push: debug is the debug mode it switches to.
 */
public class PushExtra {
    private int debug;

    public int getDebug() {
        return debug;
    }
}
