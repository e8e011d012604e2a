/*
 * Forwards font download progress events, delivered on the main thread, to
 * TextFontMenuFragment.updateDownloadProgress with the event's position and progress.
 */
package com.renvozo.meitupic.modularembellish.text;

import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Registered on the EventBus while the horizontal font menu is alive: download progress of a font
 * redraws its item. The fragment is held weakly so the registration never keeps it in memory.
 */
final class FontEventSubscriber {
    private final WeakReference<TextFontMenuFragment> fragmentRef;

    FontEventSubscriber(TextFontMenuFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FontDownloadManager.ProgressEvent event) {
        TextFontMenuFragment fragment = fragmentRef.get();
        // If the weak reference is already cleared, the event is ignored and the subscriber stays
        // inert.
        if (fragment != null) {
            // The fragment receives the raw position and progress and must map the position to its
            // own item.
            fragment.updateDownloadProgress(event.position, event.progress);
        }
    }
}
