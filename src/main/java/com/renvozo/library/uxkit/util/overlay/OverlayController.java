/*
 * Keeps an activity's BaseActivityView controllers in a map keyed by each controller's unique tag,
 * so other parts of the screen can look them up.
 */
package com.renvozo.library.uxkit.util.overlay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The view controllers of one activity, found by their unique tag.
 */
public class OverlayController implements OverlayConfig {

    private final Map<String, BaseActivityView> views = new HashMap<>();

    /**
     * The activity is not stored.
     */
    public OverlayController(Activity activity) {
    }

    @Nullable
    @Override
    public BaseActivityView getController(@NonNull String tag) {
        return views.get(tag);
    }

    @Override
    public void register(@NonNull BaseActivityView view) {
        // A second view with the same tag replaces the first; getController returns null for
        // unknown tags.
        views.put(view.getUniqueTag(), view);
    }
}
