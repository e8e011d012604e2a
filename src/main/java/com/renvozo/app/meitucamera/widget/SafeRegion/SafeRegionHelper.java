/*
 * Owns a SafeRegionIndicator, which it creates and adds full-size to a container on the single
 * accepted attachTo call. It also classifies four points against the indicator's danger strips.
 * computeSafeState returns -1 until attachTo has run, because the indicator only exists from then.
 * After that it passes the computed state, with the caller's source, to the indicator's debounced
 * panel logic.
 */
package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;

/**
 * 安全区域帮助类：把安全区域指示器挂到容器上，并根据传入的四个点计算所处的区域状态
 */
public class SafeRegionHelper {
    private Context context;
    private ViewGroup container;
    private SafeRegionIndicator indicator;
    private boolean attached;

    public SafeRegionHelper(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 计算传入点的状态，在危险区域内， 返回危险区域， 不在危险区域内返回安全区域；未挂载指示器时返回-1
     */
    public int computeSafeState(int source, @NonNull PointF p1, @NonNull PointF p2, @NonNull PointF p3, @NonNull PointF p4) {
        if (indicator == null) {
            Debug.w("SafeRegionIndicator", "no indicators attached!");
            return -1;
        }
        RectF topDangerousRegionRectF = indicator.getTopDangerousRegionRectF();
        RectF bottomDangerousRegionRectF = indicator.getBottomDangerousRegionRectF();
        // Both strips are zero until the indicator's onSizeChanged runs, so before its first
        // layout any point with y > 0 counts as bottom-dangerous.
        float topHeight = topDangerousRegionRectF.bottom;
        float bottomHeight = bottomDangerousRegionRectF.top;
        // One point inside a strip is enough: with a 192 px top strip, a point at y = 100 marks
        // the top as dangerous.
        boolean topDangerous = (p1.y < topHeight) || (p2.y < topHeight) || (p3.y < topHeight) || (p4.y < topHeight);
        boolean bottomDangerous = (p1.y > bottomHeight) || (p2.y > bottomHeight) || (p3.y > bottomHeight) || (p4.y > bottomHeight);
        int state;
        // States are bit values: top 2 plus bottom 4 gives 6, matching the cases in the
        // indicator's setState.
        if (!topDangerous && !bottomDangerous) {
            state = 1;//安全区域
        } else if (!topDangerous) {
            state = 4;//底部危险区域
        } else if (!bottomDangerous) {
            state = 2;//上方危险区域
        } else {
            state = 6;//上下危险区域
        }
        applyState(source, state);
        return state;
    }

    public void applyState(int source, int state) {
        if (indicator != null) {
            indicator.setState(source, state);
        }
    }

    /**
     * 给一个布局，作为安全区域指示器的容器，只能挂载一次
     */
    public void attachTo(@NonNull ViewGroup container) {
        if (attached) {
            Debug.w("SafeRegionIndicator", "safe region indicator can only be attached to one view!");
            return;
        }
        this.container = container;
        if (indicator == null) {
            indicator = new SafeRegionIndicator(context);
        }

        // -1 is MATCH_PARENT, so the indicator covers the container and its strips follow the
        // container's size.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        indicator.setLayoutParams(layoutParams);
        this.container.addView(indicator);
        attached = true;
    }

}
