/*
 * Singleton whose with() hands out an Applier; apply only writes the settings list to the debug
 * log under the DebugConfig tag.
 */
package com.renvozo.mtxx.settings.debug;

import android.content.Context;

import com.renvozo.library.util.Debug.Debug;

import java.util.List;

/**
 * 调试面板保存设置后的收尾：设置已由面板写入 AppSettings，这里记录生效的设置。
 */
public class DebugConfigManager {

    private static final DebugConfigManager INSTANCE = new DebugConfigManager();

    public static DebugConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new Applier, which holds no state.
     */
    public Applier with(Context context) {
        return new Applier();
    }

    public static class Applier {
        public void apply(List<String> settings) {
            // The list is printed through its toString, e.g. [a, b]; a null list prints as null.
            Debug.i("DebugConfig", "debug settings applied: " + settings);
        }
    }
}
