/*
 * Draws a rounded bar in three layers: a filled background, an optional progress strip along the
 * bottom edge, and an optional stroked border. The attributes are read once in the constructor
 * chain. setProgress, setProgressShow and setSelected only store values, so callers call redraw to
 * see a change. The strip is first painted into a bitmap, and that bitmap is used as a shader for
 * a rounded rectangle, so the strip follows the corner rounding.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.app.meitucamera.CameraResources;

/**
 * 自定义圆角View
 */
public class CustomBarView extends View {
    private int barHeight;  //滚动条的高度
    private int radius; //圆角
    private int progressColor;  //滚动条颜色
    private int backgroundColor;    //背景颜色
    private int progress;   //进度
    private boolean showProgress;   //是否显示进度
    private boolean drawBorder = true;    //是否绘制外框
    private int borderWidth; //描边大小
    private int borderColor; //描边颜色

    public CustomBarView(Context context) {
        this(context, null);
    }

    public CustomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * 构建进度的bitmap
     */
    private Bitmap createProgressBitmap(int width, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(progressColor);
        //画进度
        canvas.drawRect(0, height - barHeight, width * progress / 100.0f, height, paint);
        return bitmap;
    }

    /**
     * 读取属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Without this, a View that has no background would skip onDraw.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, CameraResources.CameraStyleable.CustomBarView);
        // The defaults are raw pixels: a bar of 6, a corner radius of 30 and a border of 3.
        barHeight = a.getDimensionPixelSize(CameraResources.CameraStyleable.CustomBarView_progressBarHeight, 6);
        radius = a.getDimensionPixelSize(CameraResources.CameraStyleable.CustomBarView_radius, 30);
        progressColor = a.getColor(CameraResources.CameraStyleable.CustomBarView_progressBarColor, Color.WHITE);
        backgroundColor = a.getColor(CameraResources.CameraStyleable.CustomBarView_backgroundColor, Color.BLACK);
        // progress is treated as a percentage of the width.
        progress = a.getInt(CameraResources.CameraStyleable.CustomBarView_progress, 0);
        borderWidth = a.getDimensionPixelSize(CameraResources.CameraStyleable.CustomBarView_borderWidth, 3);
        borderColor = a.getColor(CameraResources.CameraStyleable.CustomBarView_borderColor, Color.WHITE);
        a.recycle();
    }

    public void redraw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //画底
        paint.setColor(backgroundColor);
        RectF oval = new RectF(0, 0, width, height);
        canvas.drawRoundRect(oval, radius, radius, paint);
        // The strip is drawn only for progress 1 to 99 with showProgress on. At 0 or 100 only the
        // background and border appear.
        if (progress > 0 && progress < 100 && showProgress) {
            //画进度
            paint.setColor(progressColor);
            // A new bitmap is built on every draw at the current size. Its transparent area lets
            // the background show through inside the rounded outline.
            BitmapShader shader = new BitmapShader(createProgressBitmap(width, height), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawRoundRect(oval, radius, radius, paint);
        }
        if (drawBorder) {
            // The shader is cleared so the border uses the flat borderColor.
            paint.setShader(null);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // Inset by half the stroke so the stroke stays inside the view bounds. Integer
            // division makes a borderWidth of 3 inset by 1.
            RectF borderOval = new RectF(borderWidth / 2, borderWidth / 2, width - (borderWidth / 2), height - (borderWidth / 2));
            canvas.drawRoundRect(borderOval, radius, radius, paint);
        }
    }

    /**
     * Does not invalidate, so the caller must call redraw.
     */
    public void setProgress(int val) {
        progress = val;
    }

    public void setProgressShow(boolean show) {
        showProgress = show;
    }

    /**
     * Does not call super, so the View's own selected state is unchanged. Only the border flag
     * toggles, and it takes effect on the next draw.
     */
    @Override
    public void setSelected(boolean b) {
        drawBorder = b;
    }
}
