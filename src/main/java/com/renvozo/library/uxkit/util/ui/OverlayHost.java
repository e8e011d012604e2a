package com.renvozo.library.uxkit.util.ui;

import android.os.Handler;
import android.support.annotation.Nullable;

public interface OverlayHost {

    /**
     * Shows or hides the loading overlay with a message; the message may be null.
     */
    public void showLoading(boolean show, @Nullable String message);

    /**
     * 得到一个Handler
     */
    Handler getUiHandler();


    /**
     * Shows the loading overlay after a delay, unless it is hidden before then.
     */
    public void showLoadingDelayed(long delayInMs);

    public void setLoadingVisible(boolean visible);

    /**
     * Hides the overlay after a delay.
     */
    public void hideOverlay(long delayInMs);
}
