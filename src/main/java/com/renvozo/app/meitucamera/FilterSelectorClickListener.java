/*
 * Routes view clicks to CameraFilterSelectorFragment's static onViewClick, passing the selector
 * bound at creation so one handler can serve all of that fragment's views.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

final class FilterSelectorClickListener implements View.OnClickListener {
    private final CameraFilterSelectorFragment selector;

    private FilterSelectorClickListener(CameraFilterSelectorFragment selector) {
        this.selector = selector;
    }

    public static View.OnClickListener create(CameraFilterSelectorFragment selector) {
        return new FilterSelectorClickListener(selector);
    }

    @Override
    public void onClick(View v) {
        CameraFilterSelectorFragment.onViewClick(selector, v);
    }
}
