/*
 * A custom View that draws a list of effects and then a list of layers, each in the order added.
 * Every touch passes through an optional extra listener, an optional scale detector and a
 * TouchEventHelper, and the resulting touch state goes to each effect and layer. Size changes are
 * reported to an OnPreviewListener, and layers read the minimal paddings from here when fitting
 * their pictures.
 */
package com.renvozo.cpeffect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renvozo.cpeffect.effect.BaseEffect;
import com.renvozo.cpeffect.layer.BaseLayer;
import com.renvozo.library.uxkit.util.codingUtil.TouchEventHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture through the effects and layers added to it, drawn in the order added, and hands
 * them the touches. Images are fitted inside the minimal paddings.
 */
public class CompoundEffectPreview extends View {

    /** Told when the preview has its size (ready) and when it changes size (refresh). */
    public interface OnPreviewListener {
        default void onPreviewReady(CompoundEffectPreview view) {
        }

        default void onPreviewRefresh(CompoundEffectPreview view) {
        }

        default void onPreviewReset(CompoundEffectPreview view) {
        }
    }

    private final List<BaseEffect> effects = new ArrayList<>();
    private final List<BaseLayer> layers = new ArrayList<>();
    private OnPreviewListener listener;
    private OnTouchListener extraOnTouchListener;
    private ScaleGestureDetector scaleGestureDetector;
    private TouchEventHelper touchHelper;
    private float minimalHorizontalPadding;
    private float minimalVerticalPadding;

    public CompoundEffectPreview(Context context) {
        this(context, null);
    }

    public CompoundEffectPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper = new TouchEventHelper(context);
    }

    public void setOnPreviewListener(OnPreviewListener listener) {
        this.listener = listener;
        // A listener set after layout would miss onSizeChanged, so it is told ready at once.
        if (listener != null && getWidth() > 0 && getHeight() > 0) {
            listener.onPreviewReady(this);
        }
    }

    public void addEffect(BaseEffect effect) {
        effects.add(effect);
        invalidate();
    }

    /**
     * Chosen by the argument's type: layers go to their own list, which is drawn after all
     * effects.
     */
    public void addEffect(BaseLayer layer) {
        layers.add(layer);
        invalidate();
    }

    /** Whether touches are turned into touch states for the effects and layers. */
    public void setNeedTouchEditHelper(boolean need) {
        // With no helper, onTouchEvent stops after the extra listener and the scale detector and
        // hands touches to no one.
        touchHelper = need ? new TouchEventHelper(getContext()) : null;
    }

    /** A listener that sees every touch first; touches it consumes go no further. */
    public void setExtraOnTouchListener(OnTouchListener listener) {
        extraOnTouchListener = listener;
    }

    public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleGestureDetector = listener == null ? null : new ScaleGestureDetector(getContext(), listener);
    }

    public float getMinimalHorizontalPadding() {
        return minimalHorizontalPadding;
    }

    public void setMinimalHorizontalPadding(float padding) {
        minimalHorizontalPadding = padding;
    }

    public float getMinimalVerticalPadding() {
        return minimalVerticalPadding;
    }

    public void setMinimalVerticalPadding(float padding) {
        minimalVerticalPadding = padding;
    }

    public void setMinimalVerticalPaddingInDip(float dip) {
        setMinimalVerticalPadding(dip * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (listener != null && width > 0 && height > 0) {
            // An old size of 0x0 means first layout and is reported as ready, while any later
            // change is a refresh; a new size of 0 in either direction reports nothing.
            if (oldWidth == 0 && oldHeight == 0) {
                listener.onPreviewReady(this);
            } else {
                listener.onPreviewRefresh(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseEffect effect : effects) {
            // An effect whose onDraw returns false is drawn by its draw method instead.
            if (!effect.onDraw(canvas)) {
                effect.draw(canvas);
            }
        }
        for (BaseLayer layer : layers) {
            // Saving and restoring around each layer keeps a transform or clip one layer leaves on
            // the canvas from reaching the next.
            int saved = canvas.save();
            layer.drawLayer(canvas);
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (extraOnTouchListener != null && extraOnTouchListener.onTouch(this, event)) {
            // A consumed touch skips the scale detector and all effects and layers.
            return true;
        }
        if (scaleGestureDetector != null) {
            // The detector only watches; the same event still goes on to the effects and layers.
            scaleGestureDetector.onTouchEvent(event);
        }
        if (touchHelper == null) {
            return true;
        }
        TouchEventHelper.TouchState state = touchHelper.onTouchEvent(event);
        boolean changed = false;
        for (BaseEffect effect : effects) {
            // |= does not short-circuit, so every effect and layer receives the event even after
            // one has reported a change.
            changed |= dispatch(effect, event, state);
        }
        for (BaseLayer layer : layers) {
            changed |= layer.dispatch(event, state);
        }
        if (changed) {
            // One redraw for the whole event, and only when something reported a change.
            invalidate();
        }
        // Always true, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    private static boolean dispatch(BaseEffect effect, MotionEvent event, TouchEventHelper.TouchState state) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return effect.onTouchDown(event, state);
            case MotionEvent.ACTION_MOVE:
                return effect.onTouchMove(event, state);
            case MotionEvent.ACTION_POINTER_DOWN:
                return effect.onTouchPointerDown(event, state);
            case MotionEvent.ACTION_POINTER_UP:
                return effect.onTouchPointerUp(event, state);
            case MotionEvent.ACTION_UP:
            // Cancel is treated as up, so effects end their gesture.
            case MotionEvent.ACTION_CANCEL:
                return effect.onTouchUp(event, state);
            default:
                return false;
        }
    }
}
