/*
 * A FrameLayout with the three standard view constructors and no added behavior;
 * MtbAdSingleMediaViewGroup extends it as the root of the native ad layout.
 */
package com.renvozo.business.ads.meitu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 广告布局根布局
 */
public class AdViewGroup extends FrameLayout {

    public AdViewGroup(Context context) {
        super(context);
    }

    public AdViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
