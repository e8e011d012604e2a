package com.renvozo.library.cloudbeautify.log;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {

    /**
     * Converts a date written with colons into a dashed one,
     * ex:2014:5:12 12:4:28 => 2014-5-12 12:4:28
     *
     * @param datetime string to normalize
     * @return normalized date, "" for empty input, "null" if the input is malformed
     */
    public static String normalizeDateString(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return "";
        }

        StringBuilder dateBuilder = new StringBuilder();

        try {
            // Only the first two space-separated tokens are read; anything after the time is
            // dropped. A missing time part or fewer than three fields throws and yields "null".
            String[] date = datetime.split(" ")[0].split(":");
            String[] time = datetime.split(" ")[1].split(":");

            dateBuilder.append(date[0]);
            dateBuilder.append("-").append(date[1]);
            dateBuilder.append("-").append(date[2]);

            dateBuilder.append(" ").append(time[0]);
            dateBuilder.append(":").append(time[1]);
            dateBuilder.append(":").append(time[2]);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The literal four-character string "null" is returned, not a null reference, so
            // callers must compare against it.
            return "null";
        }

        return dateBuilder.toString();
    }

    public static String formatDate(Date date) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; the
        // pattern uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = dateFormat.format(date);
        return format;
    }
}
