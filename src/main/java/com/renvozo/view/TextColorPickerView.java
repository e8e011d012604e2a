/*
 * Wraps the base horizontal picker with its own listener types. The constructor loads the colour
 * list and installs an adapter that forwards each selected index to colorListener, along with this
 * view. onTouchEvent gates touches on touchable and fires onPickStart on a finger down before the
 * base picker sees it.
 */
package com.renvozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.library.uxkit.widget.HorizontalColorPicker;
import com.renvozo.mtxx.R;

/**
 * The text colour strip of the text editor: the colours of horizontal_color_picker_colors, picked
 * by touch. A pick reports the colour's index; getColor gives the colour of an index.
 */
public class TextColorPickerView extends HorizontalColorPicker {

    /** Told the index of the colour picked. */
    public interface OnColorChangeListener {
        void onColorPicked(TextColorPickerView view, int index);
    }

    /** Also told when a finger starts picking. */
    public interface OnColorPickListener extends OnColorChangeListener {
        void onPickStart();
    }

    private OnColorChangeListener colorListener;
    private boolean touchable = true;

    public TextColorPickerView(Context context) {
        this(context, null);
    }

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorArray(getResources().obtainTypedArray(R.array.horizontal_color_picker_colors));
        // super is named because setListener here is an overload taking this view's own interface.
        // The adapter stays for the view's life, and only colorListener changes; with none set,
        // picks are dropped.
        super.setListener(new ColorPickerListener() {
            @Override
            public void onColorSelected(HorizontalColorPicker picker, int colorIndex) {
                if (colorListener != null) {
                    colorListener.onColorPicked(TextColorPickerView.this, colorIndex);
                }
            }

            @Override
            public void onPreviewDismissed() {
            }
        });
    }

    public void setListener(OnColorChangeListener listener) {
        colorListener = listener;
    }

    public int getColor(int index) {
        return getColorAt(index);
    }

    /** While not touchable the strip ignores fingers. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void release() {
        hidePreview();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture unclaimed, so the picker reports nothing.
        if (!touchable) {
            return false;
        }
        // Only listeners that also implement OnColorPickListener hear the start. It comes before
        // the base picker handles the same down, so it precedes any pick from that touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && colorListener instanceof OnColorPickListener) {
            ((OnColorPickListener) colorListener).onPickStart();
        }
        return super.onTouchEvent(event);
    }
}
