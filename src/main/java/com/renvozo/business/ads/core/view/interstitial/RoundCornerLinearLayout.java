/*
 * LinearLayout that clips its own painting and its children to rounded corners defined by XML
 * attributes. Every constructor chains to the three-argument one, which builds a
 * RoundCornerHelper. The helper rebuilds the clip from the measured size before onDraw and
 * dispatchDraw. Touch handling is the plain LinearLayout behaviour.
 */
package com.renvozo.business.ads.core.view.interstitial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvozo.business.ads.core.utils.LogUtils;

public class RoundCornerLinearLayout extends LinearLayout {
    private static final boolean DEBUG = LogUtils.isEnabled;

    private RoundCornerHelper roundCornerHelper;

    public RoundCornerLinearLayout(Context context) {
        this(context, null);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRoundCorner(attrs);
    }

    private void initRoundCorner(AttributeSet attrs) {
        roundCornerHelper = RoundCornerHelper.create(this, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping before super.dispatchDraw is what keeps the children inside the rounded
        // outline.
        roundCornerHelper.clipCanvas(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        roundCornerHelper.clipCanvas(canvas);
        super.onDraw(canvas);
    }
}
