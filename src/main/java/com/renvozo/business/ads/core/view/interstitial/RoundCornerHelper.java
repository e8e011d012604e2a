/*
 * Builds a rounded-rectangle clip for one host view and applies it. The host calls create once in
 * its constructor, which reads the corner radii from XML attributes. The host then calls
 * clipCanvas at the start of each draw pass, which rebuilds the path from the view's current
 * measured size and clips the canvas to it. The path, rectangle and radius array are reused on
 * every call instead of being allocated per frame.
 */
package com.renvozo.business.ads.core.view.interstitial;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.business.ads.core.R;
import com.renvozo.business.ads.core.utils.LogUtils;

public class RoundCornerHelper {
    private Path path = new Path();
    private RectF rect = new RectF();
    private View view;
    private float[] radii = new float[8];
    private float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius, cornersRadius;

    private RoundCornerHelper(View view, AttributeSet attrs) {
        this.view = view;
        // Clipping to a path is not supported under hardware acceleration before API 18, so on
        // older devices this view is drawn in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (attrs != null) {
            TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.RoundCorner);
            if (typedArray != null) {
                int n = typedArray.getIndexCount();
                // Only attributes actually present in the XML are visited. Any radius that is not
                // set stays 0, which gives a square corner, and getDimension has already converted
                // each value to pixels.
                for (int i = 0; i < n; i++) {
                    int attr = typedArray.getIndex(i);
                    if (R.styleable.RoundCorner_bottom_left_corner == attr) {
                        bottomLeftRadius = typedArray.getDimension(R.styleable.RoundCorner_bottom_left_corner, 0);
                    } else if (R.styleable.RoundCorner_bottom_right_corner == attr) {
                        bottomRightRadius = typedArray.getDimension(R.styleable.RoundCorner_bottom_right_corner, 0);
                    } else if (R.styleable.RoundCorner_top_right_corner == attr) {
                        topRightRadius = typedArray.getDimension(R.styleable.RoundCorner_top_right_corner, 0);
                    } else if (R.styleable.RoundCorner_top_left_corner == attr) {
                        topLeftRadius = typedArray.getDimension(R.styleable.RoundCorner_top_left_corner, 0);
                    } else if (R.styleable.RoundCorner_corners == attr) {
                        cornersRadius = typedArray.getDimension(R.styleable.RoundCorner_corners, 0);
                    }
                }
                typedArray.recycle();
            }
        }
    }

    public static RoundCornerHelper create(View view, AttributeSet attrs) {
        return new RoundCornerHelper(view, attrs);
    }

    public void clipCanvas(Canvas canvas) {
        rect.left = 0;
        rect.top = 0;
        rect.right = view.getMeasuredWidth();
        rect.bottom = view.getMeasuredHeight();
        // A shared radius above 1 px overrides the four per-corner values. For example, corners of
        // 12 px with a top-left of 4 px gives 12 px on every corner. A shared value of 0 or 1 px
        // falls back to the per-corner radii.
        if (cornersRadius > 1) {
            for (int i = 0; i < radii.length; i++) {
                radii[i] = cornersRadius;
            }
        } else {
            // radii pairs in order: top-left, top-right, bottom-right, bottom-left
            radii[0] = radii[1] = topLeftRadius;
            radii[2] = radii[3] = topRightRadius;
            radii[4] = radii[5] = bottomRightRadius;
            radii[6] = radii[7] = bottomLeftRadius;
        }
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CCW);
        // If clipPath throws, the error is only logged, and the host goes on to draw without the
        // rounded clip.
        try {
            canvas.clipPath(path);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
}
