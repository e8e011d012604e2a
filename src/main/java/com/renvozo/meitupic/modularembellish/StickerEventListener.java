/*
 * Receives DownloadMaterialsEvent posts through the EventBus annotation, which delivers them on
 * the main thread, and stores its IMGStickerActivity only in a WeakReference, whose get returns
 * null once the activity has been collected.
 */
package com.renvozo.meitupic.modularembellish;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Registered on the EventBus from onCreate until onDestroy, like the text editor's listener. It
 * holds the activity only weakly, so the registration never keeps a finished activity in memory.
 */
final class StickerEventListener {
    private final WeakReference<IMGStickerActivity> activityRef;

    StickerEventListener(IMGStickerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadMaterialsEvent event) {
    }
}
