/*
 * Keeps one base TextPaint in a LazyValue and serves copies of it with scaled text size.
 * get(scale) returns the base paint for exactly 1.0f. For any other scale it returns the paint
 * stored in scaledPaints under that scale, or else a new copy with the size multiplied. The
 * callback given to the LazyValue empties scaledPaints when it is handed null.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.text.TextPaint;

import com.renvozo.library.uxkit.util.codingUtil.LazyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextPaintCache {
    public List<String> list = new ArrayList<>();
    public float floor, ceiling;
    private HashMap<Float, TextPaint> scaledPaints = new HashMap<>();
    private LazyValue<TextPaint> basePaint = new LazyValue<TextPaint>(new LazyValue.RefreshCallback() {
        @Override
        public void onRefresh(Object basePaint) {
            if (basePaint instanceof TextPaint) {
                TextPaint baseP = ((TextPaint) basePaint);
                for (Float scale : scaledPaints.keySet()) {
                    new TextPaint(baseP).setTextSize(baseP.getTextSize() * scale);
                }
            } else if (basePaint == null) {
                scaledPaints.clear();
            }
        }
    });

    public TextPaintCache() {
    }

    public TextPaint get() {
        return get(1.0f);
    }

    /**
     * Float keys and the 1.0f test compare exactly; with base size 20, get(1.5f) returns a paint
     * of size 30, and with no base set any other scale returns null.
     */
    public TextPaint get(float scale) {
        if (scale == 1.0f) {
            return basePaint.get();
        } else {
            if (scaledPaints.containsKey(scale)) {
                return scaledPaints.get(scale);
            } else {
                if (basePaint.get() != null) {
                    TextPaint p = new TextPaint(basePaint.get());
                    p.setTextSize(p.getTextSize() * scale);
                    return p;
                } else
                    return null;
            }
        }
    }

    public void set(TextPaint textPaint) {
        basePaint.set(textPaint);
    }


}
