/*
 * A LinearLayout used as a movable indicator line that is positioned by its center point. The
 * offset setters write left and top margins so that the middle of the view lands on the given
 * coordinate, and the matching getters reverse that calculation. The view also holds a bounds
 * rectangle, default offsets and a type code for callers to read back. It passes pressed state on
 * to its children and reports size changes to an optional listener. The margin setters need the
 * view to be measured and the parent to supply MarginLayoutParams.
 */
package com.renvozo.meitupic.modularbeautify.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RectBoundIndicateLine extends LinearLayout {

	private static final String TAG = RectBoundIndicateLine.class.getSimpleName();

	private Rect bounds = new Rect(0, 0, 0, 0);

	private ViewGroup.MarginLayoutParams marginLayoutParams;

	private int defaultTopOffset = 0;

	private int defaultLeftOffset = 0;

	// 横向布局为 1，否则为 3
	private int type = 1;

	private SizeChangeListener sizeChangeListener;

	public interface SizeChangeListener{
		void onSizeChanged(RectBoundIndicateLine view, int w, int h, int oldx, int oldy);
	}

	public RectBoundIndicateLine(Context context) {
		super(context);
		// The orientation is read after super, so the attrs constructor already sees an
		// orientation set in XML. Any orientation other than horizontal gives type 3.
		if (getOrientation()!= HORIZONTAL){
			type = 3;
		}
	}

	public RectBoundIndicateLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getOrientation()!= HORIZONTAL){
			type = 3;
		}
	}

	/**
	 * Casts the layout params from the parent once and caches them, and the offset setters modify
	 * and write back that same object. A parent whose params are not MarginLayoutParams causes a
	 * ClassCastException here.
	 */
	private MarginLayoutParams getMarginLayoutParams() {
		if (marginLayoutParams == null) {
			marginLayoutParams = (MarginLayoutParams) getLayoutParams();
		}

		return marginLayoutParams;
	}

	public int getDefaultLeftOffset() {
		return defaultLeftOffset;
	}

	public int getDefaultTopOffset() {
		return defaultTopOffset;
	}

	public int getOffsetLeft() {
		return getMarginLayoutParams().leftMargin + getMeasuredWidth() / 2;
	}

	public int getOffsetTop() {
		return getMarginLayoutParams().topMargin + getMeasuredHeight() / 2;
	}

	public Rect getRect() {
		return bounds;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null) {
			sizeChangeListener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	public void setDefaultLeftOffset(int defaultLeftOffset) {
		this.defaultLeftOffset = defaultLeftOffset;
	}

	public void setDefaultTopOffset(int defaultTopOffset) {
		this.defaultTopOffset = defaultTopOffset;
	}

	/**
	 * 中心坐标x
	 * @param offsetLeft
     */
	public void setOffsetLeft(int offsetLeft) {
		MarginLayoutParams marginLayoutParams = this.getMarginLayoutParams();
		// Example: an offsetLeft of 100 with a measured width of 40 gives a leftMargin of 80, and
		// getOffsetLeft then returns 80 + 20 = 100. Before measurement the width is 0, so the
		// margin equals the offset.
		marginLayoutParams.leftMargin = offsetLeft - getMeasuredWidth() / 2;
		setLayoutParams(marginLayoutParams);
		invalidate();
	}

	/**
	 * 中心坐标y
	 * @param offsetTop
     */
	public void setOffsetTop(int offsetTop) {
		MarginLayoutParams marginLayoutParams = this.getMarginLayoutParams();
		marginLayoutParams.topMargin = offsetTop - getMeasuredHeight() / 2;
		setLayoutParams(marginLayoutParams);
		invalidate();
	}

	@Override
	public void setPressed(boolean pressed) {
		// Children are updated only when the state actually changes, so repeated calls with the
		// same value leave them alone.
		if (isPressed() != pressed){
			int childNum = this.getChildCount();
			for (int i = 0;i< childNum;i++){
				getChildAt(i).setPressed(pressed);
			}
		}

		super.setPressed(pressed);
	}

	public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
		this.sizeChangeListener = sizeChangeListener;
	}

	public void setType(int type){
		if (this.type != type) {
			this.type = type;
		}
	}
}
