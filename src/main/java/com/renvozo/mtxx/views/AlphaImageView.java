/*
 * An ImageView whose setters forward to setImageBitmap and setImageAlpha, turning opacity into the
 * 0 to 255 image alpha.
 */
package com.renvozo.mtxx.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap over another view with adjustable opacity (0 to 1), used to blend an effect
 * result over the original.
 */
public class AlphaImageView extends ImageView {

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setBitmapAlpha(float alpha) {
        // The value is clamped, then rounded: 0.5 gives 128, because 127.5 rounds up, 1.4 gives
        // 255 and -0.2 gives 0.
        setImageAlpha(Math.round(255 * Math.max(0f, Math.min(1f, alpha))));
    }
}
