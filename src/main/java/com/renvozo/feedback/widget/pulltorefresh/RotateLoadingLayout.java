/*
 * A loading layout whose icon turns as the user pulls and spins while refreshing. onPullProgress
 * rotates the inherited imageView through a shared Matrix about the drawable's center, which
 * onDrawableChanged records. onRefreshStart starts an endless rotation animation, and onReset
 * stops it and clears the matrix so the next pull starts from zero.
 */
package com.renvozo.feedback.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView.ScaleType;

import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase.Orientation;

public class RotateLoadingLayout extends LoadingLayout {

	private final Animation rotateAnimation;
	private final Matrix rotateMatrix;
	private final boolean simpleRotation;

	private float pivotX, pivotY;

	public RotateLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
		super(context,mode,scrollDirection,attrs);

		// Picks between the two angle formulas in onPullProgress, defaulting to true when the
		// attribute is absent.
		simpleRotation = attrs.getBoolean(15, true);

		// The MATRIX scale type is needed for setImageMatrix to take effect.
		imageView.setScaleType(ScaleType.MATRIX);
		rotateMatrix = new Matrix();
		imageView.setImageMatrix(rotateMatrix);

		// Two full turns about the view's own center per 1200 ms cycle, restarting until onReset
		// clears it.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	private void resetMatrix() {
		// Skips the reset while the final matrix field is still unassigned.
		if (null != rotateMatrix) {
			rotateMatrix.reset();
			imageView.setImageMatrix(rotateMatrix);
		}
	}

	@Override
	protected void onPullStart() {

	}

	@Override
	protected void onPullProgress(float scaleOfLayout) {
		final float angle;

		if (simpleRotation) {
			// Linear: a scale of 0.5 gives 45 degrees.
			angle = scaleOfLayout * 90f;
		} else {
			// Stays at 0 until half the pull, then runs up to 180: scale 0.75 gives 90, scale 1
			// gives 180.
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}

		rotateMatrix.setRotate(angle, pivotX, pivotY);
		imageView.setImageMatrix(rotateMatrix);
	}

	@Override
	public void onDrawableChanged(Drawable imageDrawable) {
		if (imageDrawable != null) {
			// The pivot is the drawable's intrinsic center, so a 48 by 48 drawable gives 24,24; it
			// stays 0,0 until a non-null drawable arrives.
			pivotX = Math.round((float) imageDrawable.getIntrinsicWidth() / 2f);
			pivotY = Math.round((float) imageDrawable.getIntrinsicHeight() / 2f);
		}
	}

	@Override
	protected void onRefreshStart() {
		imageView.startAnimation(rotateAnimation);
	}

	@Override
	protected void onReleaseStart() {

	}

	@Override
	protected void onReset() {
		imageView.clearAnimation();
		resetMatrix();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return 2130838323;
	}
}
