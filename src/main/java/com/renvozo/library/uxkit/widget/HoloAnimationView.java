/*
 * Stacks two full-size, initially invisible image views, left first and right second, so the right
 * one draws over the left. Both use the MATRIX scale type and are handed out through getters, so
 * callers set their images, matrices and visibility directly. Each child is a BeautyHoloView. It
 * paints its bitmap with the SCREEN blend mode and no bitmap filtering, so the image lightens
 * whatever is drawn beneath it. It also loads raw resources at their stored pixel size.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;
import java.io.InputStream;

public class HoloAnimationView extends RelativeLayout {

    private BeautyHoloView leftMaskView;
    private BeautyHoloView rightMaskView;
    private HoloAnimationListener listener;
    private Matrix leftMatrix = new Matrix();
    private Matrix rightMatrix = new Matrix();
    public HoloAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMaskViews();
    }

    /**
     * Called from the constructor, so both children exist before any getter can run. The right
     * view is added after the left one, so with no layout rules it sits on top.
     */
    private void setupMaskViews() {
        leftMaskView = new BeautyHoloView(getContext());
        // MATRIX makes the ImageView draw through its image matrix instead of fitting the image,
        // so placement is controlled with setImageMatrix.
        leftMaskView.setScaleType(ImageView.ScaleType.MATRIX);
        // INVISIBLE rather than GONE keeps the child measured and laid out at full size, so it
        // already has bounds when a caller reveals it.
        leftMaskView.setVisibility(View.INVISIBLE);
        addView(leftMaskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        rightMaskView = new BeautyHoloView(getContext());
        rightMaskView.setScaleType(ImageView.ScaleType.MATRIX);
        rightMaskView.setVisibility(View.INVISIBLE);
        addView(rightMaskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public BeautyHoloView getLeftMaskView() {
        return leftMaskView;
    }

    public BeautyHoloView getRightMaskView() {
        return rightMaskView;
    }

    public void setHoloAnimationListener(HoloAnimationListener listener) {
        this.listener = listener;
    }


    public static interface HoloAnimationListener {}

    /**
     * HoloEffectView for the Beauty.<br/>
     * This view draws its bitmap with the SCREEN blend mode and can load a bitmap
     * from a raw resource without density scaling.
     *
     */
    public static class BeautyHoloView extends AppCompatImageView {

        /**
         * A single instance per view, attached to the paint of every bitmap drawable that passes
         * through setImageDrawable.
         */
        private Xfermode screenXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

        public BeautyHoloView(Context context) {
            this(context, null, 0);
        }

        public BeautyHoloView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public BeautyHoloView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Returns null when resId is not positive, or when opening or decoding throws, including
         * OutOfMemoryError; failures are only printed. It reads through the application's
         * resources rather than a view's, which lets it be static.
         */
        private static Bitmap loadBitmap(int resId) {
            Bitmap result = null;
            if (resId > 0) {
                InputStream drawableStream = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // disable scaling the bitmap
                options.inScaled = false;
                // Because inScaled is false and all three densities are equal, no density scaling
                // applies. A 300x200 pixel raw image decodes to a 300x200 bitmap on any screen.
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inScreenDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = DisplayMetrics.DENSITY_XHIGH;
                try {
                    drawableStream = BaseApplication.getApplication().getResources().openRawResource(resId);
                    result = BitmapFactory.decodeStream(drawableStream, null, options);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed here whether decoding succeeded or threw.
                    if (drawableStream != null) {
                        try {
                            drawableStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            // super runs first so that getDrawable returns the drawable the ImageView now holds. A
            // null argument or a non-bitmap drawable skips the paint setup.
            super.setImageDrawable(drawable);
            Drawable drawable1 = getDrawable();
            if (null != drawable1 && drawable1 instanceof BitmapDrawable) {
                Paint paint = ((BitmapDrawable) drawable1).getPaint();
                if (null != paint) {
                    // With filtering off, pixels stay unsmoothed when the matrix scales the image.
                    // SCREEN blending lightens what is already drawn, so black areas leave it
                    // unchanged.
                    paint.setFilterBitmap(false);
                    paint.setXfermode(screenXfermode);
                }
            }
        }

        /**
         * A non-positive id clears the image. Otherwise the raw resource is decoded unscaled by
         * loadBitmap and wrapped in a BitmapDrawable, so setImageDrawable applies the SCREEN
         * paint. If BitmapHelper reports the bitmap as invalid, the current image is left as it
         * was.
         */
        public void setImageResource(int resId) {
            if (resId <= 0) {
                setImageDrawable(null);
            } else {
                Bitmap bitmap = loadBitmap(resId);
                if (BitmapHelper.isValid(bitmap)) {
                    Debug.log("BeautyHoloView", "bitmap: width:==> " + bitmap.getWidth() + " ;height:==>" + bitmap.getHeight());
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                    setImageDrawable(bd);
                }
            }
        }
    }


}
