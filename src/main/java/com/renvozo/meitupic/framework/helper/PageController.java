/*
 * Controls a paged container: current fragment, reset, page selection and offset scrolling.
 */
package com.renvozo.meitupic.framework.helper;

import android.support.v4.app.Fragment;

public interface PageController {
    Fragment getCurrentFragment();

    void reset();

    void setPage(int page);

    void scrollTo(int page, float positionOffset, boolean isSmooth);
}
