/*
 * A full-width popup offering three zoom modes and three transition modes; the current choice in
 * each group is shown at full opacity and the others are dimmed. Clicks on the six option views
 * are debounced through a class-wide timestamp, mapped to mode numbers 0 to 2, and forwarded to a
 * LensSettingListener only when they differ from the stored mode. The popup does not change
 * zoomMode or transitionMode on click; they change only through setSelection. Dismissal records
 * the time and then notifies the listener.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.util.display.DensityUtils;

public class LensSettingPopup extends PopupWindow implements View.OnClickListener {
    public static final String TAG = LensSettingPopup.class.getSimpleName();
    private final Context context;
    //上次点击时间
    private static long lastClickTime = 0;
    //上次关闭时间
    private long lastDismissTime = 0L;

    private TextView zoomNoneView;
    private TextView zoomUpView;
    private TextView zoomDownView;

    private TextView transitionNoneView;
    private TextView transitionOverlapView;
    private TextView transitionVagueView;

    /**
     * The selected zoom and transition modes: 0 to 2 when an option is selected, while -1 or any
     * other value dims every option in that group.
     */
    private int zoomMode;
    private int transitionMode;

    private LensSettingListener listener;

    //箭头视图
    private View arrowView;
    private int arrowWidth;
    private int arrowOffset;

    /**
     * Focusable and outside-touchable with a non-null background drawable, so a touch outside the
     * popup dismisses it.
     */
    public LensSettingPopup(Context context) {
        super(context);
        this.context = context;
        arrowWidth = DensityUtils.dip2px(6.5f);
        arrowOffset = DensityUtils.dip2px(12f);

        setAnimationStyle(CameraResources.StyleIds.meitu_camera__flash_pop_anim);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(DensityUtils.getScreenWidth());
        // This height replaces the WRAP_CONTENT set above, so the popup is 127 dp tall and as wide
        // as the screen.
        setHeight(DensityUtils.dip2px(127.0f));
        View inflate_root = View.inflate(context, CameraResources.LayoutIds.meitu_video__movie_lens_setting, null);
        bindViews(inflate_root);
        // Both modes are still 0 here, so the two "none" options start highlighted.
        updateAlphas();
        setContentView(inflate_root);
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                LensSettingPopup.this.lastDismissTime = System.currentTimeMillis();
                if (LensSettingPopup.this.listener != null) {
                    LensSettingPopup.this.listener.onPopupDismissed();
                }
            }
        });
    }

    /**
     * Uses a 300 ms window. The timestamp is static, so the window is shared by every popup
     * instance.
     */
    public static boolean isFrequentClick() {
        boolean frequently;
        synchronized (LensSettingPopup.class) {
            frequently = isFrequentClickWithin(300);
        }
        return frequently;
    }

    /**
     * Each call records the current time, even when it reports a frequent click, so clicks 200 ms
     * apart keep being rejected. Example: a last click at 1000 and a call at 1250 give 250 < 300,
     * so the result is true. A clock that has moved backwards counts as not frequent.
     */
    public static boolean isFrequentClickWithin(int millis) {
        boolean frequently;
        synchronized (LensSettingPopup.class) {
            frequently = false;
            long current = System.currentTimeMillis();
            if (current >= lastClickTime && current - lastClickTime < ((long) millis)) {
                frequently = true;
            }
            lastClickTime = current;
        }
        return frequently;
    }

    private void updateAlphas() {
        // Returns quietly until bindViews has run.
        if (transitionNoneView == null || zoomNoneView == null) {
            return;
        }
        switch (this.zoomMode) {
            case 0:
                zoomNoneView.setAlpha(1.0f);
                zoomUpView.setAlpha(0.3f);
                zoomDownView.setAlpha(0.3f);
                break;
            case 1:
                zoomNoneView.setAlpha(0.3f);
                zoomUpView.setAlpha(1.0f);
                zoomDownView.setAlpha(0.3f);
                break;
            case 2:
                zoomNoneView.setAlpha(0.3f);
                zoomUpView.setAlpha(0.3f);
                zoomDownView.setAlpha(1.0f);
                break;
            default:
                zoomNoneView.setAlpha(0.3f);
                zoomUpView.setAlpha(0.3f);
                zoomDownView.setAlpha(0.3f);
                break;
        }
        switch (this.transitionMode) {
            case 0:
                transitionNoneView.setAlpha(1.0f);
                transitionOverlapView.setAlpha(0.3f);
                transitionVagueView.setAlpha(0.3f);
                break;
            case 1:
                transitionNoneView.setAlpha(0.3f);
                transitionOverlapView.setAlpha(1.0f);
                transitionVagueView.setAlpha(0.3f);
                break;
            case 2:
                transitionNoneView.setAlpha(0.3f);
                transitionOverlapView.setAlpha(0.3f);
                transitionVagueView.setAlpha(1.0f);
                break;
            default:
                transitionNoneView.setAlpha(0.3f);
                transitionOverlapView.setAlpha(0.3f);
                transitionVagueView.setAlpha(0.3f);
                break;
        }
    }

    private void dispatchZoomSelected(int zoomMode) {
        // Re-selecting the current mode does not call the listener.
        if (zoomMode != this.zoomMode && this.listener != null) {
            this.listener.onZoomSelected(zoomMode);
        }
    }

    private void dispatchTransitionSelected(int sceneMode) {
        if (sceneMode != this.transitionMode && this.listener != null) {
            this.listener.onTransitionSelected(sceneMode);
        }
    }

    public void setSelection(int zoomMode, int slideMode) {
        // Values outside -1..2 are ignored and the previous mode is kept.
        if (-1 <= zoomMode && zoomMode <= 2)
            this.zoomMode = zoomMode;
        if (-1 <= slideMode && slideMode <= 2)
            this.transitionMode = slideMode;
        updateAlphas();
    }

    /**
     * The layout must contain all six option views, because each one gets this popup as its click
     * listener.
     */
    public void bindViews(View v) {
        zoomNoneView = (TextView) v.findViewById(CameraResources.ViewIds.tv_lens_zoom_none);
        zoomUpView = (TextView) v.findViewById(CameraResources.ViewIds.tv_lens_zoom_up);
        zoomDownView = (TextView) v.findViewById(CameraResources.ViewIds.tv_lens_zoom_down);

        transitionNoneView = (TextView) v.findViewById(CameraResources.ViewIds.tv_transition_none);
        transitionOverlapView = (TextView) v.findViewById(CameraResources.ViewIds.tv_transition_overlap);
        transitionVagueView = (TextView) v.findViewById(CameraResources.ViewIds.tv_transition_vague);

        arrowView = v.findViewById(CameraResources.ViewIds.meitu_camera_movie_lens_arrow);

        zoomNoneView.setOnClickListener(this);
        zoomUpView.setOnClickListener(this);
        zoomDownView.setOnClickListener(this);

        transitionNoneView.setOnClickListener(this);
        transitionOverlapView.setOnClickListener(this);
        transitionVagueView.setOnClickListener(this);
    }

    public void setListener(LensSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The debounce runs before the id check, and a rejected click still restarts the 300 ms
        // window.
        if (isFrequentClick()) {
            return;
        }
        int id = view.getId();
        if (id == CameraResources.ViewIds.tv_lens_zoom_none) {
            dispatchZoomSelected(0);
            return;
        }
        if (id == CameraResources.ViewIds.tv_lens_zoom_up) {
            dispatchZoomSelected(1);
            return;
        }
        if (id == CameraResources.ViewIds.tv_lens_zoom_down) {
            dispatchZoomSelected(2);
            return;
        }
        if (id == CameraResources.ViewIds.tv_transition_none) {
            dispatchTransitionSelected(0);
            return;
        }
        if (id == CameraResources.ViewIds.tv_transition_overlap) {
            dispatchTransitionSelected(1);
            return;
        }
        if (id == CameraResources.ViewIds.tv_transition_vague) {
            dispatchTransitionSelected(2);
        }
    }

    /**
     * Receives mode numbers 0 to 2 as mapped in onClick; onPopupDismissed fires after the dismiss
     * time is recorded.
     */
    public interface LensSettingListener {

        void onPopupDismissed();

        void onZoomSelected(int i);

        void onTransitionSelected(int i);

    }
}
