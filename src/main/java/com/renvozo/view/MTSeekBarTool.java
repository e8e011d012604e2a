/*
 * A SeekBar that adapts a listener taking the MTSeekBarTool itself by wrapping it in a plain
 * OnSeekBarChangeListener. The wrapper passes MTSeekBarTool.this rather than the SeekBar argument,
 * so callers need no cast. This is an overload, not an override: calling the inherited
 * setOnSeekBarChangeListener with a plain listener replaces the wrapper.
 */
package com.renvozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A SeekBar whose listener is told which MTSeekBarTool changed. */
public class MTSeekBarTool extends SeekBar {

    public interface OnSeekBarToolChangeListener {
        void onProgressChanged(MTSeekBarTool seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(MTSeekBarTool seekBar);

        void onStopTrackingTouch(MTSeekBarTool seekBar);
    }

    public MTSeekBarTool(Context context) {
        super(context);
    }

    public MTSeekBarTool(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarToolChangeListener listener) {
        // A null listener clears the base listener instead of installing a wrapper that would call
        // into null.
        super.setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(MTSeekBarTool.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(MTSeekBarTool.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(MTSeekBarTool.this);
            }
        });
    }
}
