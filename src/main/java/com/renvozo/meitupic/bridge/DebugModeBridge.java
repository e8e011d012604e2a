/*
 * Passes the debug mode number to DebugModeUtil unchanged.
 */
package com.renvozo.meitupic.bridge;

import com.renvozo.util.DebugModeUtil;

/**
 * Applies the debug mode a feedback push carries.
 */
public class DebugModeBridge {

    public static void executeDebugMode(int mode) {
        DebugModeUtil.execute(mode);
    }
}
