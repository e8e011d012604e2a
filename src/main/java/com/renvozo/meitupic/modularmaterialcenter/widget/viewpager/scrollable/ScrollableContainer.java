package com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.scrollable;

import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.ScrollableViewHelper;

/**
 * A page of a {@link ScrollableLayout}: its list scrolls once the layout's header is gone.
 */
public interface ScrollableContainer extends ScrollableViewHelper.ScrollableViewProvider {
}
