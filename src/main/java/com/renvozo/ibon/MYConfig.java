/*
 * Hands the print screens the running Application through BaseApplication's static getter.
 */
package com.renvozo.ibon;

import android.app.Application;

import com.renvozo.library.application.BaseApplication;

/**
 * The application the print screens run in.
 */
class MYConfig {

    static Application getApplication() {
        return BaseApplication.getApplication();
    }
}
