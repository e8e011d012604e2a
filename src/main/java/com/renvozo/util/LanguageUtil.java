/*
 * Classifies LocaleUtil's locale on each call and maps it to an API language code.
 */
package com.renvozo.util;

import com.renvozo.mtxx.common.locale.LocaleUtil;

import java.util.Locale;

/**
 * 语言类型：1 简体中文，2 繁体中文，3 其他语言。
 */
public class LanguageUtil {

    public static final int LANGUAGE_ZH_CN = 1;
    public static final int LANGUAGE_ZH_TW = 2;
    public static final int LANGUAGE_OTHER = 3;

    public static int getLanguageType() {
        Locale locale = LocaleUtil.getLocale();
        if (!"zh".equals(locale.getLanguage())) {
            return LANGUAGE_OTHER;
        }
        String country = locale.getCountry();
        // The script counts even without a region, as does any of TW, HK or MO: zh-Hant-SG and
        // zh_HK give 2, while zh_SG or bare zh gives 1.
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return LANGUAGE_ZH_TW;
        }
        return LANGUAGE_ZH_CN;
    }

    public static boolean isChineseLocale() {
        return getLanguageType() != LANGUAGE_OTHER;
    }

    /**
     * @return 接口使用的语言参数："zh"、"tw" 或 "en"
     */
    public static String getLanguage() {
        switch (getLanguageType()) {
            case LANGUAGE_ZH_CN:
                return "zh";
            case LANGUAGE_ZH_TW:
                return "tw";
            default:
                // Every non-Chinese language, Japanese included, is sent as en.
                return "en";
        }
    }
}
