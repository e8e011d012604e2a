/*
 * Wraps the four arguments of MeiYin's init step in a Runnable, so that call runs wherever and
 * whenever the Runnable is executed.
 */
package com.renvozo.meiyin;

import android.app.Application;

final class MeiYinInitRunnable implements Runnable {

    private final boolean flag1;
    private final Application application;
    private final MeiYinInitializer initializer;
    private final boolean flag2;

    private MeiYinInitRunnable(Application application, MeiYinInitializer initializer, boolean flag1, boolean flag2) {
        this.application = application;
        this.initializer = initializer;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    public static Runnable create(Application application, MeiYinInitializer initializer, boolean flag1, boolean flag2) {
        return new MeiYinInitRunnable(application, initializer, flag1, flag2);
    }

    @Override
    public void run() {
        // Passes the stored values in the order application, initializer, flag1, flag2; mixing up
        // the two booleans would compile but change the call.
        MeiYin._lambda$init$0(application, initializer, flag1, flag2);
    }
}
