/*
 * Forwards font download progress events, delivered on the main thread, to
 * FontMenuFragment.updateItemAt with the event's position and progress.
 */
package com.renvozo.meitupic.modularembellish.text;

import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Registered on the EventBus while the font list is alive: download progress of a font redraws
 * its row. The fragment is held weakly so the registration never keeps it in memory.
 */
final class EventSubscriber {
    private final WeakReference<FontMenuFragment> fragmentRef;

    EventSubscriber(FontMenuFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FontDownloadManager.ProgressEvent event) {
        FontMenuFragment fragment = fragmentRef.get();
        // If the fragment has already been collected, the event is dropped and nothing else
        // happens.
        if (fragment != null) {
            // The event's position and progress go through unchanged, so the fragment must read
            // position the way the download manager counts it.
            fragment.updateItemAt(event.position, event.progress);
        }
    }
}
