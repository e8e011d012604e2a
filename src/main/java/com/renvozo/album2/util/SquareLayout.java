/*
 * A RelativeLayout that always measures itself as a square whose side is the width it is offered,
 * and lays out its children within that square.
 */
package com.renvozo.album2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context) {
		this(context, null, 0);
	}
	
	public SquareLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a default of 0, an UNSPECIFIED spec gives 0 and any other spec gives its size.
		final int specifiedWidth = getDefaultSize(0, widthMeasureSpec);
		final int specifiedHeight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(specifiedWidth, specifiedHeight);

		// Both dimensions use the measured width so the layout stays square
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		// Passing the width spec for both axes remeasures the children and makes the final size
		// width by width, so 300 by 500 offered becomes 300 by 300.
		super.onMeasure(childWidthMeasureSpec, childWidthMeasureSpec);
	}

}
