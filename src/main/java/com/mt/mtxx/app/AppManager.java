/*
 * Exit is a single static call to TypeOpenFragmentActivity.finishAllActivities, and this class
 * keeps no state of its own.
 */
package com.mt.mtxx.app;

import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

/**
 * Leaves the app by finishing all of its auto-close activities.
 */
public class AppManager {

    public static void exit() {
        TypeOpenFragmentActivity.finishAllActivities();
    }
}
