/*
 * Pulls the text entity from the hosting context on each draw, has StickerTextUtils draw it scaled
 * to the view, and outlines the selected piece using the piece rectangles computed for the same
 * size. A touch-down asks StickerTextUtils which piece was hit, selects it and reports it to the
 * listener. selectPiece can also be called from outside to move the frame.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextUtils;
import com.renvozo.meitupic.modularembellish.text.FragmentStickerPieceEditor;

/**
 * The text sticker being edited, drawn fitted into the view with a frame around the piece being
 * edited; tapping another piece selects it. The sticker is the one the hosting screen edits.
 */
public class ViewEditWordsPreview extends View {

    public interface OnEditWordsPreviewListener {
        void onPieceSelected(int position);
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnEditWordsPreviewListener listener;
    /**
     * Index into the piece rectangles, 0 by default. A value outside the array draws no frame.
     */
    private int selectedPiece;

    public ViewEditWordsPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setOnEditWordsPreviewListener(OnEditWordsPreviewListener listener) {
        this.listener = listener;
    }

    public void selectPiece(int position) {
        selectedPiece = position;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    private TextEntity textEntity() {
        // The entity comes from the host context on every call. If the context does not implement
        // the editor listener, null is passed to StickerTextUtils.
        return getContext() instanceof FragmentStickerPieceEditor.OnStickerPieceEditorListener
                ? ((FragmentStickerPieceEditor.OnStickerPieceEditorListener) getContext()).getTextEntity() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextEntity entity = textEntity();
        StickerTextUtils.getInstance().drawTextEntity(entity, canvas, getWidth(), getHeight());
        // The rectangles are computed for the same width and height as the drawing, so the frame
        // lines up with the drawn piece.
        RectF[] pieces = StickerTextUtils.getInstance().getPieceRects(entity, getWidth(), getHeight());
        // The index is checked against the current pieces, because the entity may have fewer
        // pieces than when the index was set.
        if (pieces != null && selectedPiece >= 0 && selectedPiece < pieces.length) {
            canvas.drawRect(pieces[selectedPiece], framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects a piece. Returning true for every event keeps the gesture with
        // this view even though later events are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int piece = StickerTextUtils.getInstance().findTouchedPieceIndex(textEntity(), event, getWidth(), getHeight());
            // A negative index means no piece was hit, so the current selection and the listener
            // are left unchanged.
            if (piece >= 0) {
                selectPiece(piece);
                if (listener != null) {
                    listener.onPieceSelected(piece);
                }
            }
        }
        return true;
    }
}
