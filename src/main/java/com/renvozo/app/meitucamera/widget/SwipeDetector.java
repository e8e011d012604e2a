/*
 * Decides whether a finished swipe between two events counts for the current gesture mode, and
 * reports it to a SwipeListener as forward or backward. The mode is read from a GestureModeSource
 * on each call. The distance threshold is four times the scaled touch slop; it is computed once
 * and shared by all instances.
 */
package com.renvozo.app.meitucamera.widget;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renvozo.library.application.BaseApplication;

/**
 * 检测当前滑动的方向，并丢弃不想要的手势
 */
public class SwipeDetector {
    /**
     * Cached in pixels; 0 means not yet computed, so the first call reads the application's
     * ViewConfiguration.
     */
    private static int swipeThreshold;
    private GestureModeSource modeSource;
    private SwipeListener swipeListener;

    public static int getSwipeThreshold() {
        if (swipeThreshold == 0) {
            swipeThreshold = ViewConfiguration.get(BaseApplication.getApplication()).getScaledTouchSlop() * 4;
        }
        return swipeThreshold;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setModeSource(GestureModeSource modeSource) {
        this.modeSource = modeSource;
    }

    /**
     * Returns false when no mode source is set, or when the swipe's dominant axis does not match
     * the mode. Otherwise it returns true, even if the travel was below the threshold and no
     * callback fired.
     */
    public boolean detectSwipe(MotionEvent start, MotionEvent end) {
        float startX = start.getX();
        float endX = end.getX();
        float startY = start.getY();
        float endY = end.getY();
        float distanceX = Math.abs(startX - endX);
        float distanceY = Math.abs(startY - endY);

        if (modeSource == null) {
            return false;
        }
        int mode = modeSource.getMode();
        boolean swapXY = false;
        // 256/259 为横向模式，257/258 为纵向模式
        switch (mode) {
            case 256:
            case 259:
                // Unknown modes leave swapXY false, so they pass the axis check but match no
                // callback below.
                swapXY = distanceY > distanceX;
                break;
            case 257:
            case 258:
                swapXY = distanceX > distanceY;
                break;
        }

        if (swapXY) {
            return false;
        }
        int canvasWidth = getSwipeThreshold();

        // Example: with an 8 px touch slop the threshold is 32. In mode 256, a swipe from x=300 to
        // x=100 moves 200 px left and calls onSwipe(true); mode 259 reports the same swipe as
        // false.
        if (endX - startX > canvasWidth) {
            if (mode == 256) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(false);
                }
            } else if (mode == 259) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(true);
                }
            }
        } else if (startX - endX > canvasWidth) {
            if (mode == 256) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(true);
                }
            } else if (mode == 259) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(false);
                }
            }
        }
        // The vertical checks act only for modes 257 and 258, which report a downward swipe as
        // true and false respectively.
        if (endY - startY > canvasWidth) {
            if (mode == 257) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(true);
                }
            } else if (mode == 258) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(false);
                }
            }
        } else if (startY - endY > canvasWidth) {
            if (mode == 257) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(false);
                }
            } else if (mode == 258) {
                if (swipeListener != null) {
                    swipeListener.onSwipe(true);
                }
            }
        }
        return true;
    }

    /**
     * 通知监听器当前是前滑还是后滑
     */
    public interface SwipeListener {
        /**
         * 前滑后滑
         *
         * @param anti true为后滑，false为前滑
         */
        void onSwipe(boolean anti);
    }

}
