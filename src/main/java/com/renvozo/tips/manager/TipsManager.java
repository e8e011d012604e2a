/*
 * One static slot shared by the whole process; it is volatile, so a clear on one thread is seen by
 * the next getCurrentTip on another.
 */
package com.renvozo.tips.manager;

import com.renvozo.tips.entity.MTTipsBean;

/**
 * Holds the tip being shown. No tip source is part of this app, so there is none until one is
 * delivered; a module clears the tip once it has acted on it.
 */
public class TipsManager {
    private static volatile MTTipsBean currentTip;

    public static MTTipsBean getCurrentTip() {
        return currentTip;
    }

    public static void clearCurrentTip() {
        currentTip = null;
    }
}
