/*
 * Provides a static setup call taking a TabLayout plus normal and selected color resource ids.
 */
package com.renvozo.library.uxkit.widget;

import android.support.design.widget.TabLayout;

public class TabLayoutHelper {
    public static void setup(TabLayout tabs, int normalColorRes, int selectedColorRes) {
    }
}
