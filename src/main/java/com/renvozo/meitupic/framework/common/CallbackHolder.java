/*
 * Keeps one process-wide Callback reference in a lazily created shared instance that any caller
 * can read or replace.
 */
package com.renvozo.meitupic.framework.common;

public class CallbackHolder {
    public static interface Callback{
    }

    public Callback callback;
    private static CallbackHolder instance;

    public static CallbackHolder getInstance() {
        if(instance == null) {
            instance = new CallbackHolder();
        }
        return instance;
    }
}
