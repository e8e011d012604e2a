/*
 * Puts one of two video progress bar implementations behind a single API, chosen once in the
 * constructor from the SDK level. Android 4.3 (JELLY_BEAN_MR2) gets a TakeVideoBarView, and every
 * other level gets a TakeVideoBarSurfaceView. Exactly one of surfaceBar and viewBar is set, and
 * each method forwards to the surface bar if present, else the view bar; getters fall back to 0,
 * 0f or null. setAlpha on the surface variant toggles visibility instead of fading.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄视频的进度条控件
 */
public class TakeVideoBar extends FrameLayout {

    private TakeVideoBarSurfaceView surfaceBar;
    private TakeVideoBarView viewBar;

    public TakeVideoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Compared with ==, so only API 18 gets the plain view; both earlier and later levels get
        // the surface view.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            viewBar = new TakeVideoBarView(context, attrs);
            // addViewInLayout adds the child at index 0 without requesting a layout pass, filling
            // this frame.
            addViewInLayout(viewBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            surfaceBar = new TakeVideoBarSurfaceView(context, attrs);
            // setZOrderOnTop places the surface above the window, and the TRANSLUCENT format lets
            // its transparent pixels show what lies beneath.
            surfaceBar.setZOrderOnTop(true);
            surfaceBar.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            addViewInLayout(surfaceBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 清空拍摄时间
     */
    public void clearTimeline() {
        // Forwards to startSection on the active bar.
        if (surfaceBar != null) {
            surfaceBar.startSection();
            return;
        }
        if (viewBar != null) {
            viewBar.startSection();
        }
    }

    /**
     * 添加拍摄的时间
     *
     * @param updateTime 要添加的时间
     */
    public void addTakedTime(long updateTime) {
        if (surfaceBar != null) {
            surfaceBar.addRecordedDuration(updateTime);
            return;
        }
        if (viewBar != null) {
            viewBar.addRecordedDuration(updateTime);
        }
    }

    /**
     * 恢复之前的选择到视频列表中
     *
     * @param list 要恢复的列表
     */
    public void setSelectionList(ArrayList<Long> list) {
        if (surfaceBar != null) {
            surfaceBar.restoreSections(list);
            return;
        }
        if (viewBar != null) {
            viewBar.restoreSections(list);
        }
    }

    /**
     * 删除最后一段视频
     */
    public void removeLastSection() {
        // Forwards to endSection; pauseSection takes this same path.
        if (surfaceBar != null) {
            surfaceBar.endSection();
            return;
        }
        if (viewBar != null) {
            viewBar.endSection();
        }
    }

    /**
     * 暂停当前段
     */
    public void pauseSection() {
        // Identical to removeLastSection.
        removeLastSection();
    }

    public void commitSection() {
        if (surfaceBar != null) {
            // Forwards to deleteSection on the active bar.
            surfaceBar.deleteSection();
            return;
        }
        if (viewBar != null) {
            viewBar.deleteSection();
        }
    }

    /**
     * 放弃制定的时间段
     */
    public void reset() {
        if (surfaceBar != null) {
            surfaceBar.reset();
            return;
        }
        if (viewBar != null) {
            viewBar.reset();
        }
    }

    /**
     * 获取视频当前的时长
     *
     * @return 当前的时长
     */
    public long getCurrentVideoDuration() {
        if (surfaceBar != null) {
            return surfaceBar.getCurrentVideoDuration();
        }
        if (viewBar != null) {
            return viewBar.getCurrentVideoDuration();
        }
        // Reached only when neither bar exists, which the constructor never leaves the case.
        return 0L;
    }

    /**
     * 获取当前视频的段数
     *
     * @return 视频段数
     */
    public int getCurrentVideoSectionCount() {
        if (surfaceBar != null) {
            return surfaceBar.getCurrentVideoSectionCount();
        }
        if (viewBar != null) {
            return viewBar.getCurrentVideoSectionCount();
        }
        return 0;
    }

    public float getCursorPos() {
        if (surfaceBar != null) {
            return surfaceBar.getCursorPos();
        }
        if (viewBar != null) {
            return viewBar.getCursorPos();
        }
        return 0f;
    }

    public float getLeastTakedTimeWidth() {
        if (surfaceBar != null) {
            return surfaceBar.getLeastTakedTimeWidth();
        }
        if (viewBar != null) {
            return viewBar.getLeastTakedTimeWidth();
        }
        return 0f;
    }

    public long getRemainDuration() {
        if (surfaceBar != null) {
            return surfaceBar.getRemainDuration();
        }
        if (viewBar != null) {
            return viewBar.getRemainDuration();
        }
        return 0;
    }

    public List<Long> getSelectionList() {
        if (surfaceBar != null) {
            return surfaceBar.getSelectionList();
        }
        if (viewBar != null) {
            return viewBar.getSelectionList();
        }
        // Returns null, not an empty list, when no bar exists.
        return null;
    }

    public int getTakedTimeArrayLength() {
        if (surfaceBar != null) {
            return surfaceBar.getTakedTimeArrayLength();
        }
        if (viewBar != null) {
            return viewBar.getTakedTimeArrayLength();
        }
        return 0;
    }

    @Override
    public void setAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        // On the surface variant alpha is all-or-nothing: 1 or more makes the frame VISIBLE and
        // anything lower makes it GONE, so a fade from 1 to 0 hides it on the first step below 1.
        if (surfaceBar != null) {
            if (alpha >= 1) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
            return;
        }
        if (viewBar != null) {
            // Only the plain view variant passes the real alpha to this frame.
            super.setAlpha(alpha);
        }
    }

    public void setDeleingState(boolean mIsDeleing) {
        if (surfaceBar != null) {
            surfaceBar.setDeleingState(mIsDeleing);
            return;
        }
        if (viewBar != null) {
            viewBar.setDeleingState(mIsDeleing);
        }
    }

    public void setITakeController(TakeVideoBar.TakeVideoController iTakeController) {
        if (surfaceBar != null) {
            surfaceBar.setITakeController(iTakeController);
            return;
        }
        if (viewBar != null) {
            viewBar.setITakeController(iTakeController);
        }
    }

    public void setNeedToDrawLimitLine(boolean needToDrawLimit) {
        if (surfaceBar != null) {
            surfaceBar.setNeedToDrawLimitLine(needToDrawLimit);
            return;
        }
        if (viewBar != null) {
            viewBar.setNeedToDrawLimitLine(needToDrawLimit);
        }
    }

    public void setTotalTime(int totalTime) {
        if (surfaceBar != null) {
            surfaceBar.setTotalTime(totalTime);
            return;
        }
        if (viewBar != null) {
            viewBar.setTotalTime(totalTime);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Sets this frame's visibility and then the child's directly; setAlpha's surface branch
        // reaches the child through here.
        super.setVisibility(visibility);
        if (surfaceBar != null) {
            surfaceBar.setVisibility(visibility);
            return;
        }
        if (viewBar != null) {
            viewBar.setVisibility(visibility);
        }
    }

    /**
     * Controller handed to the active bar through setITakeController; of its seven methods, only
     * isDeletable returns a value.
     */
    public interface TakeVideoController {
        void onSectionStart(int section);

        void onSectionEnd(int chunk);

        void onTakeStart();

        void onTakeEnd();

        void onDeleteStart();

        boolean isDeletable();

        void onDeleteConfirm();
    }

}
