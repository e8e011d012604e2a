/*
 * Formats epoch milliseconds as a 14-digit yyyyMMddHHmmss string in the default time zone.
 */
package com.renvozo.meitupic.framework.media;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStampFormatter {

    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(timestamp));
    }
}
