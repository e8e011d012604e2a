/*
 * Hides the filter container when the menu switcher reports a menu hidden. A report that a menu is
 * shown leaves the container alone.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

/**
 * Told by the menu switcher when a menu is shown or hidden: the switcher shows the menus'
 * container with a menu, and a menu that closed takes the container away.
 */
class FilterContainerToggleListener implements ActivityCamera.MenuToggleListener {
    final ActivityCamera activity;

    FilterContainerToggleListener(ActivityCamera camera) {
        this.activity = camera;
    }

    @Override
    public void onMenuToggled(boolean hidden, int delay) {
        // Only the hidden case acts: the delay argument is not read, so the container disappears
        // immediately.
        if (hidden) {
            this.activity.findViewById(CameraResources.IdIds.fl_container_filter).setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuToggledDelayed(boolean hidden) {
        // The delayed report reuses the immediate path with a delay of 0.
        onMenuToggled(hidden, 0);
    }
}
