/*
 * Hands Weather events posted on the EventBus to the frame preview controller's locationInfo
 * field, on the main thread.
 */
package com.renvozo.meitupic.modularembellish.frame;

import com.renvozo.library.uxkit.util.weather.Weather;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Registered on the EventBus while the frame preview is alive: a located place (Weather) is kept
 * for the location texts and images of the next rendered frame. The controller is held weakly.
 */
final class FrameEventSubscriber {
    /**
     * Held weakly so that, while it is still registered on the bus, the subscriber does not keep a
     * finished controller alive. Once the reference is cleared, later events change nothing.
     */
    private final WeakReference<FramePreviewController> controllerRef;

    FrameEventSubscriber(FramePreviewController controller) {
        controllerRef = new WeakReference<>(controller);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Weather weather) {
        FramePreviewController controller = controllerRef.get();
        if (controller != null) {
            // Each event replaces the last value. Delivery uses ThreadMode.MAIN, so the write
            // happens on the main thread and readers there need no locking.
            controller.locationInfo = weather;
        }
    }
}
