/*
 * Defines statistics event constants, each pairing an event key string with the count 1.
 */
package com.renvozo.meitupic.materialcenter.core.common;

import java.util.AbstractMap;

public class StatisticsKeys {
    /**
     * The key strings are used verbatim, so editing one changes the event name reported;
     * SimpleEntry allows setValue, so the shared count can be changed at runtime.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> MH_EFFECTS_APPEAR = new AbstractMap.SimpleEntry<>("mh_effectsappear", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MH_EFFECTS_DISAPPEAR = new AbstractMap.SimpleEntry<>("mh_effectsdisappear", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MH_EFFECTS_SORT = new AbstractMap.SimpleEntry<>("mh_effectssort", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> SOURCE_DOWNLOAD = new AbstractMap.SimpleEntry<>("sourcedownload", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PUSH_WINDOW_SHOW = new AbstractMap.SimpleEntry<>("push_windowshow", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PUSH_WINDOW_CLICK = new AbstractMap.SimpleEntry<>("push_windowclic", 1);
}
