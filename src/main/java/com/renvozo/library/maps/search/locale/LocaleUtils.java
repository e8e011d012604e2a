/*
 * Turns the current configuration's locale into a short tag of the form language or
 * language-script, for example zh-Hans or en. On API 21 and later the script comes from the locale
 * itself. When no script is found and the language is Chinese, the country picks Hant for Taiwan,
 * Hong Kong or Macau and Hans otherwise. A locale with no language falls back to plain en.
 */
package com.renvozo.library.maps.search.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils {
    /**
     * 用于判断语言是否为中文。
     */
    private static final Locale chineseLocale = new Locale("zh");

    public static String getLanguageTag(Context context) {
        return formatLanguageScript(getConfigLocale(context.getResources().getConfiguration()));
    }

    public static String formatLanguageScript(Locale locale) {
        String language = locale.getLanguage();
        String script;
        if (!TextUtils.isEmpty(language)) {
            script = "";
            // Locale.getScript is unavailable before Lollipop, so there script stays empty and
            // every Chinese locale goes through the country check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                script = locale.getScript();
            }

            if (TextUtils.isEmpty(script)) {
                if (chineseLocale.getLanguage().equals(language)) {
                    String country = locale.getCountry();
                    // Two- and three-letter country codes are both accepted and compared ignoring
                    // case, so TW, twn and Hk all select Hant.
                    if (!TextUtils.isEmpty(country) && (country.equalsIgnoreCase("TW") || country
                        .equalsIgnoreCase("TWN") || country.equalsIgnoreCase("HK") || country
                        .equalsIgnoreCase("HKG") || country.equalsIgnoreCase("MO") || country
                        .equalsIgnoreCase("MAC"))) {
                        script = "Hant";
                    } else {
                        script = "Hans";
                    }
                }
            }
        } else {
            language = "en";
            script = "";
        }

        // Worked cases: zh_TW gives zh-Hant, zh_CN gives zh-Hans and en_US gives en. A locale with
        // language sr and script Latn gives sr-Latn on API 21 and later.
        return TextUtils.isEmpty(script) ? language : language + '-' + script;
    }

    private static Locale getConfigLocale(Configuration configuration) {
        return configuration.locale;
    }
}
