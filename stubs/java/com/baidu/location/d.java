package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): the location client
 * (obfuscated name). It starts and stops but never reports a location, so callers fall back to
 * the system location provider.
 */
public class d {

    private boolean started;

    public d(Context context) {
    }

    /** set options */
    public void a(LocationClientOption option) { }

    /** register listener */
    public void a(b listener) { }

    /** request location */
    public void a() { }

    /** is started */
    public boolean b() { return started; }

    /** start */
    public void c() { started = true; }

    /** stop */
    public void d() { started = false; }
}
