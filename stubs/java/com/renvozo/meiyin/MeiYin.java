package com.renvozo.meiyin;

import android.app.Application;

/**
 * Stands in for the print-shop SDK's entry, absent from the tree: its deferred start does nothing.
 */
public class MeiYin {

    static void _lambda$init$0(Application application, MeiYinInitializer initializer, boolean flag1, boolean flag2) {
    }
}
