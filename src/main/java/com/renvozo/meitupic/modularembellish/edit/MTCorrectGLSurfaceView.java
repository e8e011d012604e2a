/*
 * Shows a bitmap on an OpenGL surface for region cropping and lets the user pan and zoom it with
 * two fingers, leaving the gesture maths and the rendering to MTSurfaceView. showBitmap first puts
 * the bitmap into a placeholder ImageView and hides it once the renderer reports that it has
 * loaded. applyResult reads the rendered result, passes it to the image-processing procedure held
 * through a weak reference, and then hands the resulting Bitmap to the caller.
 * setImageProcessProcedureRef must be called before applyResult can do anything.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;

import java.lang.ref.WeakReference;

/**
 * @Description: 区域剪裁
 */
public class MTCorrectGLSurfaceView extends MTSurfaceView {

    private static final String TAG = MTCorrectGLSurfaceView.class.getSimpleName();

    private ValueAnimator animator;

    public MTCorrectGLSurfaceView(Context context) {
        this(context, null);
    }

    public MTCorrectGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示原图Bitmap
     */
    public void showBitmap(final Activity activity, final ImageView imageView, Bitmap bitmap) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
        // The completion callback only hides the placeholder, and it posts that change to the UI
        // thread, where view methods must run.
        super.setBitmap(bitmap, new MTRenderer.Complete() {
            @Override
            public void complete() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    public void applyResult(final BitmapCallback callback) {

        // If the reference was never set or has been cleared, the method does nothing and the
        // callback is never called.
        final ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;

        if (procedure != null) {
            getResultBitmap(new MTRenderer.SaveComplete() {
                @Override
                public void complete(NativeBitmap nativeBitmap) {
                    // The result is given to the procedure and processed before the callback
                    // receives the image from the same NativeBitmap.
                    procedure.accept(nativeBitmap);
                    procedure.ensureProcess();
                    if (callback != null) {
                        callback.onBitmapReady(nativeBitmap.getImage());
                    }
                }
            });
        }
    }

    public float[] getImageMatrix() {
        return getHandleChangeMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method always returns true except for a down event that arrives while the animator
        // is running, and returning false there drops the whole gesture.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //正在播放动画
                if (animator != null && animator.isRunning()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts the two-finger gesture through the inherited
                // pointerDownInit.
                pointerDownInit(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are only acted on while at least two pointers are down, so a one-finger
                // drag does nothing here.
                if (event.getPointerCount() >= 2) {
                    pointerMoveTranslateZoom(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                pointerUpAnim();
                break;
        }
        return true;
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * A weak reference, so this view does not keep the procedure alive.
     */
    private WeakReference<ImageProcessProcedure> procedureRef;

    public void setImageProcessProcedureRef(WeakReference<ImageProcessProcedure> procedureRef) {
        this.procedureRef = procedureRef;
    }
}
