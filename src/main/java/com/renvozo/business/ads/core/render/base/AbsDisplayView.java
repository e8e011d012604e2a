/*
 * Base view container that returns the container field a subclass assigns, which is null until
 * set.
 */
package com.renvozo.business.ads.core.render.base;

import android.view.ViewGroup;

import com.renvozo.business.ads.core.presenter.ViewContainer;

public abstract class AbsDisplayView implements ViewContainer {
    protected ViewGroup container;

    @Override
    public ViewGroup getContainer() {
        return container;
    }
}
