/*
 * Moves and zooms the rendered image by editing the handle-change matrix inherited from
 * MTSurfaceView, then calling requestChange. animateChange sets the translation and a uniform
 * scale to target values, either at once or through an animator that interpolates from the current
 * matrix values. onTouchEvent passes multi-touch gestures to the base class's pointer handlers and
 * refuses a new gesture while that animation runs.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;

public class MTRemoldGLSurfaceView
  extends MTSurfaceView
{
  private static final String TAG = MTRemoldGLSurfaceView.class.getSimpleName();
  private ValueAnimator animator;
  
  public MTRemoldGLSurfaceView(Context context)
  {
    this(context, null);
  }
  
  public MTRemoldGLSurfaceView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
  }
  
  /**
   * Start values are read once per call, so interpolation is linear from the state at call time,
   * and scale X stands in for both axes. The duration is 300 ms per unit of scale change, capped
   * at 300 ms: going from 1.0 to 1.5 takes 150 ms, and from 1.0 to 3.0 takes 300 ms. A move with
   * no scale change gets zero duration.
   */
  public void animateChange(float targetTranslateX, float targetTranslateY, float targetScale, Animator.AnimatorListener listener, boolean animate)
  {
    float[] matrix = getHandleChangeMatrix();
    final float startTranslateX = MatrixUtils.getTranslateX(matrix);
    final float startTranslateY = MatrixUtils.getTranslateY(matrix);
    final float startScale = MatrixUtils.getScaleX(matrix);
    final float deltaTranslateX = targetTranslateX - startTranslateX;
    final float deltaTranslateY = targetTranslateY - startTranslateY;
    final float deltaScale = targetScale - startScale;
    if (animate)
    {
      // Cancelling the earlier animator stops it from writing the matrix alongside the new one.
      if (this.animator != null) {
        this.animator.cancel();
      }
      this.animator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
      float scaleDistance = Math.abs(startScale - targetScale);
      this.animator.setDuration(Math.min((int)(300.0F * scaleDistance), 300));
      if (listener != null) {
        this.animator.addListener(listener);
      }
      this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
      {
        public void onAnimationUpdate(ValueAnimator valueAnimator)
        {
          float fraction = valueAnimator.getAnimatedFraction();
          MatrixUtils.setScaleX(MTRemoldGLSurfaceView.this.getHandleChangeMatrix(), startScale + deltaScale * fraction);
          MatrixUtils.setScaleY(MTRemoldGLSurfaceView.this.getHandleChangeMatrix(), startScale + deltaScale * fraction);
          MatrixUtils.setTranslateX(MTRemoldGLSurfaceView.this.getHandleChangeMatrix(), startTranslateX + deltaTranslateX * fraction);
          MatrixUtils.setTranslateY(MTRemoldGLSurfaceView.this.getHandleChangeMatrix(), startTranslateY + deltaTranslateY * fraction);
          MTRemoldGLSurfaceView.this.requestChange();
        }
      });
      this.animator.start();
      return;
    }
    // Without animation, start plus delta equals each target, applied in one requestChange.
    MatrixUtils.setScaleX(getHandleChangeMatrix(), deltaScale + startScale);
    MatrixUtils.setScaleY(getHandleChangeMatrix(), deltaScale + startScale);
    MatrixUtils.setTranslateX(getHandleChangeMatrix(), deltaTranslateX + startTranslateX);
    MatrixUtils.setTranslateY(getHandleChangeMatrix(), deltaTranslateY + startTranslateY);
    requestChange();
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // ANDing the raw action with its masked form gives the masked code: 0 down, 1 up, 2 move, 5
    // extra pointer down.
    switch (event.getAction() & event.getActionMasked())
    {
    case 0:
      // Refusing the down event while animating means the rest of that gesture is not delivered
      // here.
      if ((this.animator != null) && (this.animator.isRunning())) {
        return false;
      }
      break;
    case 1:
      pointerUpAnim();
      break;
    case 2:
      // Moves with one finger are ignored; only two or more pointers pan and zoom.
      if (event.getPointerCount() >= 2) {
        pointerMoveTranslateZoom(event);
      }
      break;
    case 5:
      pointerDownInit(event);
      break;
    default:
      break;
    }
    return true;
  }
  
  /**
   * Reports the click as handled without running any click listeners.
   */
  public boolean performClick()
  {
    return true;
  }
}
