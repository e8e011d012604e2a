/*
 * Splits Chinese locales by script or region: script Hant, or region TW, HK or MO, gives zh-Hant,
 * so zh_TW yields zh-Hant and zh_CN yields zh-Hans. Any other language returns its bare code, so
 * en_US yields en.
 */
package com.renvozo.library.account.util;

import java.util.Locale;

/**
 * Language code the account pages and requests use: zh-Hans, zh-Hant, or the plain language.
 */
public class AccountLanauageUtil {

    public static final String zhHans = "zh-Hans";
    public static final String zhHant = "zh-Hant";

    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript())
                    || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? zhHant : zhHans;
        }
        return language;
    }
}
