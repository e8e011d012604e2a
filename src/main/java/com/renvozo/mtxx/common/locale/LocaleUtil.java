/*
 * Returns the locale the application's resources are using.
 */
package com.renvozo.mtxx.common.locale;

import android.os.Build;

import com.renvozo.library.application.BaseApplication;

import java.util.Locale;

/**
 * 应用当前使用的语言区域。
 */
public class LocaleUtil {

    public static Locale getLocale() {
        // From Android N the configuration holds a locale list and the first, highest-priority
        // entry is used; older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return BaseApplication.getApplication().getResources().getConfiguration().getLocales().get(0);
        }
        return BaseApplication.getApplication().getResources().getConfiguration().locale;
    }
}
