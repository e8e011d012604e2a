/*
 * Holds a mask path together with the brush size it was drawn with; the setter stores the given
 * Path reference as it is.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.graphics.Path;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

public class MaskBean extends BaseBean {
    private Path maskPath;
    private float mPaintSize;

    public Path getMaskPath() {
        return this.maskPath;
    }

    public void setMaskPath(Path maskPath) {
        this.maskPath = maskPath;
    }

    public float getmPaintSize() {
        return this.mPaintSize;
    }

    public void setmPaintSize(float mPaintSize) {
        this.mPaintSize = mPaintSize;
    }
}
