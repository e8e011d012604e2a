/*
 * Chooses the strategy endpoint by the debug flag and tests, ignoring case, whether a format
 * string is H265; null gives false.
 */
package com.renvozo.chaos;

/**
 * 混沌调度策略配置
 */

public class StrategyConfig {

    public static String getStrategyUrl(boolean isDebug) {
        String url = "https://strategy.app.example/multirate/strategy";
        if (isDebug) {
            url = "http://203.0.113.10:8083/multirate/strategy";
        }
        return url;
    }

    public static boolean isH265(String ff) {
        return "H265".equalsIgnoreCase(ff);
    }

}
