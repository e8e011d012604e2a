/*
 * Keeps every constructed Option in a static set so that all non-persistent ones can be put back
 * to their defaults at once.
 */
package com.renvozo.library.uxkit.util.option;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理所有已创建的 Option 集合
 */
public class OptionRegistry {
    private static final Set<Option> options = new HashSet<Option>();

    public static void resetNonPersistent() {
        for (Option option : options) {
            if (!option.persistent) {
                // Goes through setValue, so listeners are notified.
                option.resetToDefault();
            }
        }
    }

    public static void register(@NonNull Option option) {
        options.add(option);
    }
}
