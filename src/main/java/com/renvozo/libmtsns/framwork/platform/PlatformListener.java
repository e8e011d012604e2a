/*
 * Platform calls onStatus for every result, including the -1001 processing notice. Progress and
 * cancel do nothing by default, and arrive only from platforms that report them.
 */
package com.renvozo.libmtsns.framwork.platform;

import com.renvozo.libmtsns.framwork.model.ErrorInfo;

/**
 * Receives the results of a platform's actions; only onStatus has to be implemented.
 */
public abstract class PlatformListener {

    public void onActionProgress(Platform platform, int action, int progress) {
    }

    public void onCancel(Platform platform, int action) {
    }

    public abstract void onStatus(Platform platform, int action, ErrorInfo info, Object... extra);
}
