package com.renvozo.library.uxkit.util.ui;

import android.os.Handler;
import android.support.annotation.Nullable;

public interface OverlayHost {

    /**
     * Receives the success flag; data may be null.
     */
    public void onResult(boolean success, @Nullable String data);

    /**
     * 得到一个Handler
     */
    Handler getUiHandler();


    public void postDelayed(long delayInMs);

    public void setInteractive(boolean interactive);
}
