/*
 * Drives a horizontal color picker and its container view for the snap pen screen, storing the
 * picked color and its index in shared preferences under keys that end with snapId. The
 * constructor looks up both views in the hosting Activity once. refreshColor reloads the saved
 * index, fades the container in and calls onShow, while dismiss fades it out and calls onHide.
 * Picking a color saves both values and reports the color through the callback. getSavedColor
 * reads the stored color statically and falls back to white.
 */
package com.renvozo.meitupic.modularembellish.pen.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.widget.HorizontalColorPicker;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.modularembellish.EmbellishResources;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

/**
 * 照片笔画页面的取色器
 */
public class SnapPenColorController {
    /**
     * White, returned by getSavedColor when no color has been saved for a snapId.
     */
    public static final int DEFAULT_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Held weakly, so initViews and refreshColor return without doing anything once the context
     * has been collected. The context must be an Activity, because it is cast for findViewById.
     */
    private WeakReference<Context> contextRef;
    /**
     * Suffix of every preference key. initViews runs in the constructor while this is still 0, so
     * set it before calling refreshColor, which re-reads the index under the right key.
     */
    private long snapId;
    private ColorPickerCallback listener;
    private View container;
    private HorizontalColorPicker colorPicker;

    public SnapPenColorController(Context context) {
        this.contextRef = new WeakReference<>(context);
        initViews();
    }

    /**
     * Fades alpha to 1 or 0 over 200 ms with a decelerating curve. Fading in sets VISIBLE at the
     * start so the fade can be seen; fading out sets INVISIBLE only at the end so the fade plays
     * first. INVISIBLE keeps the layout space.
     */
    private void animateVisibility(final boolean visible) {
        if (container != null) {
            container.animate()
                    .alpha(visible ? 1f : 0f)
                    .setInterpolator(new DecelerateInterpolator(2.0f))
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (visible) {
                                container.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!visible) {
                                container.setVisibility(View.INVISIBLE);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Reads the color stored by onColorSelected through the application context, so no controller
     * instance is needed. Returns DEFAULT_COLOR if nothing was picked for this snapId.
     */
    public static int getSavedColor(long snapId) {
        return SharedPrefs.getInt(BaseApplication.getApplication(), "sp_key_snap_pen_color_" + snapId, DEFAULT_COLOR);
    }

    /**
     * Returns early, leaving both views null, if the context is gone. If the picker id is missing,
     * container may still be found, but the picker is left unconfigured.
     */
    private void initViews() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        colorPicker = (HorizontalColorPicker) ((Activity) context).findViewById(EmbellishResources.Id.color_picker);
        container = ((Activity) context).findViewById(EmbellishResources.Id.ll_color_chooser);
        if (colorPicker == null) {
            return;
        }
        // Restores the saved index and uses 1 when none is stored. In the constructor this reads
        // the key for snapId 0.
        colorPicker.setColorIndex(SharedPrefs.getInt(context, "sp_key_snap_pen_color_index_" + snapId, 1));
        colorPicker.setColorPreviewMode(2);
        colorPicker.setColorArray(BaseApplication.getApplication().getResources()
                .obtainTypedArray(EmbellishResources.Array.horizontal_color_picker_colors));
        // Splits the screen width evenly among the colors; for example, 1080 px with 12 colors
        // gives 90 px each, and integer division drops any remainder. This runs after
        // setColorArray, so the count comes from the array just set.
        colorPicker.setColorItemWidth(DensityUtils.getScreenWidth() / colorPicker.getColorCount());
        colorPicker.setColorItemXOffset(0);
        colorPicker.setColorItemHeight(HorizontalColorPicker.DEFAULT_WIDTH);
        colorPicker.setColorItemMagnifyHeight(DensityUtils.dip2px(4));
        colorPicker.setListener(new HorizontalColorPicker.ColorPickerListener() {
            @Override
            public void onPreviewDismissed() {
            }

            // Uses the snapId current at selection time. The color is saved as well as the index,
            // so getSavedColor works without the picker.
            @Override
            public void onColorSelected(HorizontalColorPicker colorPicker, int colorIndex) {
                int pickedColor = colorPicker.getColorAt(colorIndex);
                SharedPrefs.putInt(context, "sp_key_snap_pen_color_" + snapId, pickedColor);
                SharedPrefs.putInt(context, "sp_key_snap_pen_color_index_" + snapId, colorIndex);
                if (listener != null) {
                    listener.onColorChanged(pickedColor);
                }
            }
        });
    }

    /**
     * The visibility check stops a repeated call from restarting the fade-in when the container is
     * already shown.
     */
    private void show() {
        if (container != null && container.getVisibility() != View.VISIBLE) {
            animateVisibility(true);
        }
    }

    /**
     * Starts a fade-out only when the container is VISIBLE. During a fade-out it stays VISIBLE
     * until the animation ends.
     */
    private void hide() {
        if (container != null && container.getVisibility() == View.VISIBLE) {
            animateVisibility(false);
        }
    }

    public void setSnapId(long snapId) {
        this.snapId = snapId;
    }

    public void setListener(ColorPickerCallback listener) {
        this.listener = listener;
    }

    public interface ColorPickerCallback {
        void onShow();

        void onColorChanged(int color);

        void onHide();
    }

    /**
     * Reports true while a fade-out is still running, because the container becomes INVISIBLE only
     * when the animation ends.
     */
    public boolean isVisible() {
        if (container != null && container.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Re-reads the saved index, because snapId or the stored value may have changed since the
     * constructor ran, then redraws, shows and notifies. postInvalidate queues the redraw instead
     * of drawing immediately.
     */
    public void refreshColor() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        colorPicker.setColorIndex(SharedPrefs.getInt(context, "sp_key_snap_pen_color_index_" + snapId, 1));
        colorPicker.postInvalidate();
        show();
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Calls onHide even when the container was already hidden and no animation ran.
     */
    public void dismiss() {
        hide();
        if (listener != null) {
            listener.onHide();
        }
    }
}
