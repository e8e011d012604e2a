/*
 * A plain View that fills itself with a background color and draws one line of text, hiding the
 * text when the view is too short. Layout works out where the text goes: it is centered
 * horizontally, and if that leaves less than 2 px on each side, the paint's text size is reduced.
 * Size and position are set through margins by setBlockLayout. init loads the text size,
 * background color and minimum text height from resources.
 */
package com.renvozo.meitupic.modularbeautify.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meitupic.modularbeautify.R;

/**
 * 描边区域提示文字布局
 */
public class RectIndicateBlock extends View {
	private float textSize;
	private Paint paint;
	private final static String TAG = RectIndicateBlock.class.getSimpleName();
	private String indicateText = "";
	private int viewHeight;
	private int textX;
	private int textY;

	private Paint.FontMetrics fontMetrics;
	private boolean initialized = false;
	private int backgroundColor = Color.WHITE;
	private int minTextHeight;

	public RectIndicateBlock(Context context) {
		super(context);
		init();
	}

	public RectIndicateBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Lowers the paint size by one pixel per step, starting from the given size, until the side
	 * margin reaches 2 px or the size drops below 5. The textSize field itself does not change.
	 */
	private void shrinkTextToFit(int width, float textSize) {
		int margin = (width - getTextLen()) / 2;

		while (margin < 2 && textSize >= 5) {
			paint.setTextSize(textSize--);
			margin = (width - getTextLen()) / 2;
		}
	}

	private int getTextLen() {
		if (!initialized) {
			init();
		}
		return (int) paint.measureText(indicateText);
	}

	/**
	 * Resources are read again on each call, but the paint and its font metrics are built only
	 * once. The baseline therefore uses the ascent of the first text size.
	 */
	public void init() {
		Resources resources = getContext().getResources();
		textSize = resources.getDimensionPixelSize(R.dimen.indicate_text_size);
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
		}

		if (fontMetrics == null) {
			fontMetrics = paint.getFontMetrics();
		}
		backgroundColor = resources.getColor(R.color.indicate_block_bg);
		minTextHeight = resources.getDimensionPixelSize(R.dimen.indicate_show_text_min_height);
		initialized = true;
	}

	public void setBlockLayout(int left, int top, int width, int height) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
		layoutParams.topMargin = top;
		layoutParams.leftMargin = left;
		// Negative sizes are clamped to 0.
		layoutParams.width = width < 0 ? 0 : width;
		layoutParams.height = height < 0 ? 0 : height;
		setLayoutParams(layoutParams);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		if (viewHeight > minTextHeight) {//小于最小文字显示高度不绘制文字
			canvas.drawText(indicateText, textX, textY, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = getWidth();
		viewHeight = getHeight();
		if (width > 0 && viewHeight > 0) {
			// Example: a width of 100 and text 60 px wide give textX = 20, so no shrinking is
			// needed.
			int textX = (width - getTextLen()) / 2;
			if (textX < 2) {//当文字长度大于容器宽度，则缩小算出合适字体大小
				shrinkTextToFit(width,textSize);
				textX = (width - getTextLen()) / 2;
			}
			this.textX = textX;
			// The baseline is centered vertically: a height of 40 and an ascent of -12 give (40 +
			// 12) / 2 = 26.
			this.textY = (int) ((viewHeight + Math.abs(fontMetrics.ascent)) / 2f);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setIndicateText(String indicateText) {
		this.indicateText = indicateText;
	}
}
