/*
 * Draws a stored text entity scaled to the view through StickerTextUtils, and carries an index the
 * caller sets and reads back to know which recent sticker the view shows.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextUtils;

/**
 * One recently used watermark, drawn fitted into the view; it remembers which recent sticker it
 * shows so a tap can apply that one.
 */
public class WatermarkPreview extends View {
    private TextEntity textEntity;
    /**
     * Only stored and returned; it plays no part in drawing and does not trigger a redraw.
     */
    private int recentStickerIndex;

    public WatermarkPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null shows nothing. */
    public void setTextEntity(TextEntity textEntity) {
        this.textEntity = textEntity;
        invalidate();
    }

    public void setRecentStickerIndex(int recentStickerIndex) {
        this.recentStickerIndex = recentStickerIndex;
    }

    public int getRecentStickerIndex() {
        return recentStickerIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The entity is drawn scaled to the view's current width and height on each pass.
        StickerTextUtils.getInstance().drawTextEntity(textEntity, canvas, getWidth(), getHeight());
    }
}
