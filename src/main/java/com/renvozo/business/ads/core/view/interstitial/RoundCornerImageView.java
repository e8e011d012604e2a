/*
 * PhotoView variant that clips its content to rounded corners read from the same XML attributes as
 * the rounded layouts. The clip is set in onDraw before PhotoView paints, so it shapes whatever
 * PhotoView draws there.
 */
package com.renvozo.business.ads.core.view.interstitial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.renvozo.business.ads.core.cpm.s2s.PhotoView;

public class RoundCornerImageView extends PhotoView {
    private RoundCornerHelper roundCornerHelper;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRoundCorner(attrs);
    }

    private void initRoundCorner(AttributeSet attrs) {
        roundCornerHelper = RoundCornerHelper.create(this, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        roundCornerHelper.clipCanvas(canvas);
        super.onDraw(canvas);
    }
}
