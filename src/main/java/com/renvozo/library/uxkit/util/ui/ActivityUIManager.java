/*
 * Acts as a registry of view controllers while being a controller bound to an Activity itself.
 * register adds to a set. getController scans that set and returns a controller whose tag equals
 * the given tag, or null.
 */
package com.renvozo.library.uxkit.util.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class ActivityUIManager extends BaseActivityView implements OverlayConfig {
    private final Set<BaseActivityView> controllers = new HashSet<>();

    /**
     * Uses the constructor that registers with no manager, so the manager does not appear in its
     * own set.
     */
    public ActivityUIManager(@NonNull Activity activityAsCentralController) {
        super(activityAsCentralController);
    }

    @Override
    @Nullable
    public BaseActivityView getController(@NonNull String tag) {
        // HashSet order is unspecified, so if two controllers share a tag, either may be returned.
        for (BaseActivityView controller : controllers) {
            if (tag.equals(controller.getUniqueTag())) {
                return controller;
            }
        }
        return null;
    }

    @Override
    public void register(@NonNull BaseActivityView ui2ActivityRelation) {
        controllers.add(ui2ActivityRelation);
    }

}
