/*
 * Fills the view with a background color, then paints a bar from the left edge in the reached
 * color, as wide as the view width times the progress fraction. The colors and corner radius come
 * from styled attributes, with #DDDDDD and #FD4965 as the default colors. onSizeChanged records
 * the size that onDraw uses, so before the first layout the bar has zero width.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.resources.AppResources;

public class RoundedProgressView extends View {

    private static final String TAG = RoundedProgressView.class.getSimpleName();
    private float roundedCorner;
    private int bgColor, reachedColor;
    private final Paint reachedPaint = new Paint();
    private final Paint maskPaint = new Paint();
    private final RectF rect = new RectF();
    // the view's width and height
    private int width, height;
    // current progress, as a fraction of the view's width
    private volatile float progress = 0;

    public RoundedProgressView(Context context) {
        this(context, null, 0);
    }

    public RoundedProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The one- and two-argument constructors pass through here, with null attrs giving every
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.RoundedProgressView);
        roundedCorner = a.getDimensionPixelSize(AppResources.styleable.RoundedProgressView_progressViewRoundedCorner, 0);
        bgColor = a.getColor(AppResources.styleable.RoundedProgressView_progressViewBgColor,
                Color.parseColor("#DDDDDD"));
        reachedColor = a.getColor(AppResources.styleable.RoundedProgressView_progressViewReachedColor,
                Color.parseColor("#FD4965"));
        a.recycle();
        initPaints();
    }

    private void initPaints() {
        reachedPaint.setAntiAlias(true);
        reachedPaint.setColor(reachedColor);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private float getReachedWidth() {
        // Example: width 300 and progress 0.25 give 75px. The value is not clamped to 0–1.
        return width * progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawColor fills the whole canvas, and the reached bar is then drawn over it at full
        // height.
        canvas.drawColor(bgColor);
        canvas.drawRect(0, 0, getReachedWidth(), height, reachedPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        rect.left = 0;
        rect.top = 0;
        rect.right = w;
        rect.bottom = h;
    }

    public void setProgress(float progress) {
        // postInvalidate allows calls from a background thread, and the volatile field lets onDraw
        // on the UI thread read the latest value.
        this.progress = progress;
        postInvalidate();
    }

    public void setRoundedCorner(float roundedCorner) {
        this.roundedCorner = roundedCorner;
        invalidate();
    }
}
