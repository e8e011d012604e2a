/*
 * Lets the user compare before and after by swapping the bitmap shown in the multi-face view on
 * press and release. Each image is fetched from the engine only when the cached bitmap is not
 * valid.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.util.bitmap.BitmapUtil;

class MakeUpTouchListener implements View.OnTouchListener {
    final MakeUpActivity activity;

    MakeUpTouchListener(MakeUpActivity activity) {
        this.activity = activity;
    }

    // Pressing shows the original image, releasing shows the made-up result.
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            // ACTION_DOWN; the original is cached on the activity, so later presses reuse it.
            case 0:
                if(!BitmapUtil.isBitmapValid(this.activity.originalBitmap)) {
                    this.activity.originalBitmap = MakeUpActivity.getMakeupEngine(this.activity).getOriginalImage();
                }

                MakeUpActivity.getMultiFaceView(this.activity).setBitmap(this.activity.originalBitmap, false);
                break;
            case 1:
                if(!BitmapUtil.isBitmapValid(MakeUpActivity.getResultBitmap(this.activity))) {
                    MakeUpActivity.setResultBitmap(this.activity, MakeUpActivity.getMakeupEngine(this.activity).getResultImage());
                }

                MakeUpActivity.getMultiFaceView(this.activity).setBitmap(MakeUpActivity.getResultBitmap(this.activity), false);
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
