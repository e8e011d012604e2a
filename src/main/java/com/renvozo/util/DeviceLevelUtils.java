/*
 * Recomputes on every call from total memory and the current display metrics, and returns one int
 * that the three predicates decode.
 */
package com.renvozo.util;

import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage2.MemoryInfo;

/**
 * Device level: the memory class in the low bits and the screen class in flag bits.
 */
public class DeviceLevelUtils {

    static final int LEVEL_LOW = 0;
    static final int LEVEL_MIDDLE = 1;
    static final int LEVEL_HIGH = 2;
    private static final int MEMORY_MASK = 0x0f;
    /** Screen at least 1080 px wide and taller than 16:9 */
    static final int FLAG_LARGE_SCREEN = 0x10;
    /** Screen at most 720 px wide */
    static final int FLAG_COMPACT_SCREEN = 0x20;

    public static int getDeviceLevel() {
        int memoryMb = MemoryInfo.getTotalMemoryMb();
        // 3072 MB or more is high, 2048 to 3071 is middle, and the rest is low. These values fit
        // inside MEMORY_MASK, so the flags never alter them.
        int level = memoryMb >= 3 * 1024 ? LEVEL_HIGH : memoryMb >= 2 * 1024 ? LEVEL_MIDDLE : LEVEL_LOW;
        DisplayMetrics dm = BaseApplication.getApplication().getResources().getDisplayMetrics();
        // Taking the short and long sides gives the same result in either orientation.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = Math.max(dm.widthPixels, dm.heightPixels);
        // Cross-multiplied aspect test: 1080x2340 gives 21060 > 17280 and sets the flag, while
        // 1080x1920 is exactly 16:9 and does not.
        if (width >= 1080 && height * 9 > width * 16) {
            level |= FLAG_LARGE_SCREEN;
        }
        if (width <= 720) {
            level |= FLAG_COMPACT_SCREEN;
        }
        return level;
    }

    public static boolean isHighLevel(int level) {
        return (level & MEMORY_MASK) == LEVEL_HIGH;
    }

    public static boolean isLargeScreenLevel(int level) {
        return (level & FLAG_LARGE_SCREEN) != 0;
    }

    public static boolean isCompactLevel(int level) {
        return (level & FLAG_COMPACT_SCREEN) != 0;
    }
}
