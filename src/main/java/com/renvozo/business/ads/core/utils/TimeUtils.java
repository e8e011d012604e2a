/*
 * Supplies the current Unix time in whole seconds and today's date.
 */
package com.renvozo.business.ads.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    public static String nowSecondsString() {
        return Long.toString(nowSeconds());
    }

    public static long nowSeconds() {
        // Integer division truncates, so 1500 ms becomes 1 s.
        return System.currentTimeMillis() / 1000;
    }

    public static String todayDate() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = calendar.getTime();
        // The yyyy-MM-dd output uses the default time zone, so the date can differ between devices
        // at the same instant.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpleDateFormat.format(date);
    }
}
