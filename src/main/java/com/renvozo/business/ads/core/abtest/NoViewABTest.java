/*
 * Implements the ABTest contract without any lookups: every method returns a constant and ignores
 * its argument. The passed view or container is never touched, so it may even be null.
 */
package com.renvozo.business.ads.core.abtest;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This constant has no views: both finders and getView return null, so callers must handle null.
 */
final class NoViewABTest extends ABTest {
    NoViewABTest(String name, int ordinal, String value) {
        super(name, ordinal, value, null);
    }

    public ImageView findImageView(View view) {
        return null;
    }

    public TextView findTextView(View view) {
        return null;
    }

    /**
     * Style 0 is the one with no views.
     */
    public int getHBStyle() {
        return 0;
    }

    /**
     * This group exposes getView where the other groups expose getBannerHeight.
     */
    @Nullable
    public View getView(ViewGroup adContainerView) {
        return null;
    }
}
