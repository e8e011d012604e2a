/*
 * Turns a count into short display text. Negative counts show as 0 and counts below 100000 as
 * plain digits; larger counts are scaled and formatted with a string resource chosen by whether
 * the locale is Chinese.
 */
package com.renvozo.meitupic.framework.util;

import com.renvozo.resources.AppResources.MaterialCenterStrings;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.util.LanguageUtil;

public class CountFormatter {

    public static String format(long count) {
        if (count < 0) {
            return String.valueOf(0);
        }
        // For example, 99999 gives 99999, while 100000 is scaled to 10.0 ten-thousands in Chinese
        // or 100.0 thousands otherwise before any .0 is removed.
        if (count < 100000) {
            return String.valueOf(count);
        }

        boolean iszh = LanguageUtil.isChineseLocale();
        if (iszh) {
            if (count <= 99999999) {
                return BaseApplication.getApplication().getString(MaterialCenterStrings.community_wan, count / 10000.0F)
                        .replace(".0", "");
            } else {
                String str = BaseApplication.getApplication().getString(MaterialCenterStrings.community_yi, count / 100000000.0F);
                // The last character of the formatted text is taken as the unit; it is removed,
                // trailing zeros after the point are trimmed, and then the unit is appended again.
                String lastChar = str.substring(str.length() - 1);
                str = str.replace(lastChar, "");
                if (str.endsWith("0")) {
                    str = str.substring(0, str.length() - 1);
                }
                if (str.endsWith("0")) {
                    str = str.replace(".0", "");
                }
                return str + lastChar;
            }
        } else {
            // Up to 99999999 the non-Chinese text is in thousands; for example, 250000 gives a
            // value of 250.0 before any .0 is removed.
            if (count <= 99999999) {
                return BaseApplication.getApplication().getString(MaterialCenterStrings.community_kilo, count / 1000.0F)
                        .replace(".0", "");
            } else {
                // Above 99999999 the value is divided by 1000000 so it is shown in millions.
                String str = BaseApplication.getApplication().getString(MaterialCenterStrings.community_milliom,
                        count / 1000000.0F);
                String lastChar = str.substring(str.length() - 1);
                str = str.replace(lastChar, "");
                if (str.endsWith("0")) {
                    str = str.substring(0, str.length() - 1);
                }
                if (str.endsWith("0")) {
                    str = str.replace(".0", "");
                }
                return str + lastChar;
            }
        }
    }
}
