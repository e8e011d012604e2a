/*
 * Progress bar that paints a rounded background chosen by status and then a centred text label on
 * top. The state methods set status, text and text colour; onDraw reads them on each pass. Status
 * -1 (initial) and 1 (downloading) add no background beyond ProgressBar's own drawing. Status 0
 * draws a white fill with a coloured border, and status 2 draws a coloured fill. The text setters
 * only store values, which take effect on the next draw.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.ColorRes2;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.DimenRes;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.StringRes;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.StyleableRes;

/**
 * 素材下载 进度条
 */
public class DownloadingProgressBarWithText extends ProgressBar {

    /**
     * 文字的颜色
     */
    private int textColor = Color.WHITE;
    /**
     * Shared by background and text drawing, so onDraw resets its colour and style before drawing
     * the text.
     */
    private Paint paint;
    private String text;
    /**
     * Raw pixels; 20 unless the layout supplies a textSize attribute.
     */
    private int textSize = 20;

    /**
     * 标识当前状态，未下载，下载中还是下载完成
     */
    private int status = -1;

    /**
     * Read from dimension resources in initAttributes; used as the corner radius and border width
     * in onDraw.
     */
    private int radius;
    private int strokeWidth;

    private Resources resources;


    public DownloadingProgressBarWithText(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DownloadingProgressBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DownloadingProgressBarWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Layout attributes override the field defaults only when attrs is non-null; the paint is
     * configured afterwards, so it picks up either value.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.DownloadingProgressBarWithText);
            textColor = typedArray.getColor(StyleableRes.DownloadingProgressBarWithText_textColor, Color.WHITE);
            text = typedArray.getString(StyleableRes.DownloadingProgressBarWithText_text);
            // Converted to whole pixels; that value is also what setTextSize expects.
            textSize = typedArray.getDimensionPixelSize(StyleableRes.DownloadingProgressBarWithText_textSize, 20);
            typedArray.recycle();
        }
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        resources = context.getResources();
        radius = resources.getDimensionPixelOffset(DimenRes.meitu_material_center__sticker_radius);
        strokeWidth = resources.getDimensionPixelOffset(DimenRes.meitu_material_center__sticker_stroke);
    }

    /**
     * 切换为下载状态，设置文字为下载，文字颜色为主色调，边框为主色调
     */
    public void setDownloadState() {
        this.status = 0;
        setText(resources.getString(StringRes.meitu_material_center__material_download));
        setTextColor(resources.getColor(ColorRes2.meitu_material_center__download_sticker_undownload_text));
        invalidate();
    }

    /**
     * 切换为应用状态，更改文字、颜色以及背景色
     */
    public void setApplyState() {
        this.status = 2;
        setText(resources.getString(StringRes.meitu_material_center__material_apply));
        setTextColor(resources.getColor(ColorRes2.white));
        invalidate();
    }

    /**
     * 0 for download, 1 for downloading, 2 for apply, -1 before any of these is set.
     */
    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Draws after ProgressBar's own drawing, so the background shapes and text sit on top of the
     * progress drawable.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (status) {
            case 0:
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(resources.getColor(ColorRes2.white));
                RectF roundRect = new RectF(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(roundRect, radius, radius, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setAntiAlias(true);
                paint.setColor(resources.getColor(ColorRes2.meitu_material_center__download_sticker_undownload_text));
                // Insets the border by half its width so the stroke stays inside the view. With a
                // stroke of 3 on a 100x40 view, the rect spans 1.5 to 98.5 horizontally and 1.5 to
                // 38.5 vertically.
                float ss = strokeWidth / 2F;

                canvas.drawRoundRect(new RectF(ss, ss, getWidth() - ss, getHeight() - ss), radius, radius, paint);
                break;

            case 1:
                // Downloading adds no background, leaving only the progress drawn by ProgressBar.
                break;

            case 2:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(resources.getColor(ColorRes2.meitu_material_center__download_sticker_undownload_text));
                paint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
                break;


        }

        // Centres the glyph bounds on the view. For a 100x40 view and bounds left 1, right 41, top
        // -14, bottom 0, centerX is 21 and centerY is -7, giving x 29 and baseline y 27.
        if (text != null) {
            Rect rect = new Rect();
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            paint.getTextBounds(text, 0, text.length(), rect);
            int x = (getWidth() / 2) - rect.centerX();
            int y = (getHeight() / 2) - rect.centerY();
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * 下载中
     *
     * @param progress 进度
     */
    public void setDownloadingProgress(int progress) {
        // Unlike the other state methods, this does not call invalidate itself.
        this.status = 1;
        setText(resources.getString(StringRes.meitu_material_center__action_downloading));
        setTextColor(resources.getColor(ColorRes2.white));
        setProgress(progress);
    }

    /**
     * 设置文字
     */
    public void setText(String text) {
        // Does not invalidate; the new text appears on the next draw.
        this.text = text;
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int textColor) {
        // Only stored; onDraw copies it into the paint before drawing text.
        this.textColor = textColor;
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Applied to the paint at once because onDraw never resets the text size.
        paint.setTextSize(textSize);
    }
}
