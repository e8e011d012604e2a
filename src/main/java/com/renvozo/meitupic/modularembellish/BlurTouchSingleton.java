/*
 * Provides one shared, stateless touch listener built in the static initializer; getInstance
 * always returns it, and onTouch forwards only the view and event to the static
 * ActivityAroundBlur.access$3300.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.MotionEvent;
import android.view.View;

final class BlurTouchSingleton implements View.OnTouchListener {
    private static final BlurTouchSingleton instance;

    static {
        instance = new BlurTouchSingleton();
    }

    private BlurTouchSingleton() {
    }

    public static View.OnTouchListener getInstance() {
        return instance;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return ActivityAroundBlur.access$3300(view, motionEvent);
    }
}
