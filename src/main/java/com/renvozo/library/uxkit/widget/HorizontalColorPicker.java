/*
 * Draws a horizontal strip of colored cells taken from a caller-supplied TypedArray and lets the
 * user pick one by touching or dragging. Touch handling turns the x position into a cell index,
 * and updateTouchPosition stores that index and the thumb position. onDraw then repaints: preview
 * mode 2 enlarges the selected cell, while mode 1 draws a thumb bitmap and shows a PopupWindow
 * preview of the color. On release the listener receives the index, and the popup is dismissed
 * through a Handler message. The color array and any size or offset setters must be applied before
 * the view gets its size, because onSizeChanged derives all cell geometry from them.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvozo.resources.AppResources;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;

import java.lang.ref.WeakReference;

public class HorizontalColorPicker extends View {

    public static final int DEFAULT_WIDTH = DensityUtils.dip2px(30);
    private static final int DEFAULT_ITEM_HEIGHT = DensityUtils.dip2px(7);
    /**
     * 1 shows the popup preview and the thumb while touching; 2 instead draws the selected cell
     * enlarged. setColorPreviewMode ignores any other value.
     */
    private int colorPreviewMode = 1;
    /**
     * Added above and below selectedRect in onSizeChanged, so it must be set before layout.
     */
    private int magnifyHeight = 0; ///放大高度
    /**
     * Set on press and cleared on release or by hidePreview; onDraw draws the thumb only while it
     * is true.
     */
    private boolean touching = false;
    /**
     * Read when the popup is first built, to choose its layout, and on every preview, to tint the
     * extra background view.
     */
    private boolean whiteBgEdition = false;
    private ImageView previewHoverView;
    private View previewBgView;
    /**
     * 由使用者通过{@link #setColorArray}传入的颜色列表
     **/
    private TypedArray colorArray = null;
    private Paint paint;
    /**
     * 当前index，外部可通过{@link #setColorIndex}设置，并通过{@link #getColorAt(int)}较为方便地获取
     */
    private int colorIndex = -1;
    /**
     * 每一项显示的宽度，未设置时在{@link #onSizeChanged}中按(控件宽度 - previewWidth) / 颜色数计算出来。
     */
    private int colorItemWidth = -1;
    /**
     * 每一项显示的高度，未设置时为 {@link #DEFAULT_ITEM_HEIGHT}
     */
    private int colorItemHeight = -1;
    /**
     * Reused while drawing. onSizeChanged sets it to the whole strip as the nine-patch bounds,
     * then onDraw moves its left and right cell by cell, keeping top and bottom.
     */
    private final Rect itemRect = new Rect(0, 0, 0, 0);
    /**
     * Holds the first and last cells. onDraw recomputes its left and right on every frame, and
     * onSizeChanged sets its bottom.
     */
    private final RectF backgroundRect = new RectF(itemRect);
    private final RectF highlightRect = new RectF();
    /**
     * The enlarged rectangle for the selected cell in mode 2, reaching magnifyHeight beyond the
     * strip above and below.
     */
    private final RectF selectedRect = new RectF(itemRect);
    private final int cornerRadius = DensityUtils.dip2px(0);
    /**
     * Created lazily by the first showPreview and reused after that. ACTION_UP only posts a
     * dismiss message once it exists.
     */
    private PopupWindow previewPopup = null;
    private View previewColorView = null;
    private final int previewWidth = DensityUtils.dip2px(30);
    private final int previewHeight = DensityUtils.dip2px(36);
    /**
     * 拖拽时显示的位置
     */
    private final int thumbOffsetY = DensityUtils.dip2px(5.5f);
    private ColorPickerListener listener = null;
    private NinePatchDrawable backgroundDrawable = null;
    /**
     * 颜色条第一格的偏移,在调用{@link #setColorItemXOffset}指定，未指定时在{@link #onSizeChanged}中计算使颜色条居中
     */
    private int itemXOffset = -1;
    private int itemYOffset = 0;
    private Bitmap thumbBitmap = null;
    private final Paint thumbPaint = new Paint();
    /**
     * ACTION_UP posts message 1 here instead of hiding the preview directly. PickerHandler holds
     * this view only weakly.
     */
    private final Handler handler = new PickerHandler(this);
    /**
     * thumbX is the thumb's left edge in view coordinates and doubles as the popup's x offset.
     * thumbY is only used as the popup's y offset, and it is negative so the popup sits above the
     * anchor.
     */
    private float thumbX = 0;
    private float thumbY = 0;

    public HorizontalColorPicker(Context context) {
        super(context);
        initResources();
    }

    public HorizontalColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Returns false with no side effects when there is no array or the index is out of range.
     * Otherwise the index is stored before the x check, so a false return from that check still
     * leaves colorIndex updated. thumbX becomes the touch x, measured from the strip start plus
     * 1dp, plus half a cell. Example with 1dp = 2px, itemXOffset 32, cell 68, touch x 150: x =
     * 116, thumbX = 150.
     */
    private boolean updateTouchPosition(int newIndex, int x, int y) {
        if (colorArray == null || newIndex >= colorArray.length() || newIndex < 0) {
            return false;
        }

        if (isDifferentIndex(newIndex)) {
            Debug.log("HorizontalColorPicker", "update current color index: " + newIndex);
            this.colorIndex = newIndex;

        }

        x -= (itemXOffset + DensityUtils.dip2px(1));
        if (x < 0) {
            return false;
        }
        // thumbBitmap is decoded in initResources, which both constructors call. Example: item
        // height 14, preview height 72, itemYOffset 43, thumb height 30 gives -(14 + 72 + 43 + 10)
        // = -139.
        int y2 = -(colorItemHeight + previewHeight + itemYOffset + (this.thumbBitmap.getHeight() / 3));
        this.thumbX = (colorItemWidth >> 1) + x;
        this.thumbY = y2;
        return true;
    }

    /**
     * Runs in both constructors, so the thumb bitmap is loaded before any size or touch callback
     * reads its dimensions.
     */
    private void initResources() {
        paint = new Paint();
        // Red is only the starting color; onDraw sets each cell's color before drawing it, except
        // as noted for the first cell.
        paint.setColor(0xFFFF0000);
        paint.setAntiAlias(true);

        thumbPaint.setAntiAlias(true);
        thumbPaint.setFilterBitmap(false);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), AppResources.drawable.seek_thumb_normal);
    }

    private boolean isDifferentIndex(int newIndex) {
        if (newIndex != colorIndex) {
            return true;
        }

        return false;
    }

    /**
     * The popup is built once from one of two layouts. Each call then recolors the preview for the
     * given index and either moves the visible popup or shows it anchored to this view at thumbX
     * and thumbY. The preview views' backgrounds are cast to GradientDrawable without a check, so
     * the layouts must supply that type.
     */
    private void showPreview(int colorIndex) {

        if (previewPopup == null) {
            View contentView;
            if (this.whiteBgEdition) {
                contentView = inflate(getContext(),AppResources.layout.img_text_color_preview_white_bg, null);
                previewHoverView = (ImageView) contentView.findViewById(AppResources.id.preview_hover);
                previewBgView = contentView.findViewById(AppResources.id.view_preview_color_bg);
            } else {
                contentView = inflate(getContext(), AppResources.layout.img_text_color_preview, null);
            }
            previewColorView = contentView.findViewById(AppResources.id.view_preview_color);
            // The popup has a fixed size of previewWidth by previewHeight (30dp by 36dp).
            previewPopup = new PopupWindow(contentView, previewWidth, previewHeight);
        }

        GradientDrawable bg = (GradientDrawable) previewColorView.getBackground();
        int color = getColorAt(colorIndex);
        bg.setColor(color);

        if (this.whiteBgEdition) {
            previewHoverView.setImageResource(AppResources.drawable.show_color_bg_transparent);
            GradientDrawable d = (GradientDrawable) previewBgView.getBackground();
            // The outer view takes the picked color at alpha 77 of 255, so 0xFF3366CC becomes
            // 0x4D3366CC. Opaque white instead gets opaque light grey 0xE3E3E3.
            if (color != 0xffffffff) {
                d.setColor(Color.argb(77, Color.red(color), Color.green(color), Color.blue(color)));
            } else {
                d.setColor(Color.rgb(0xe3, 0xe3, 0xe3));
            }
            previewBgView.setBackgroundDrawable(d);
        }

        previewColorView.setBackgroundDrawable(bg);

        if (previewPopup.isShowing()) {
            // Moving an already-showing popup adds 2.5dp to x compared with the first
            // showAsDropDown placement.
            previewPopup.update(this, (int) (thumbX + DensityUtils.dip2fpx(2.5f)), (int) thumbY, previewWidth, previewHeight);
        } else {

            previewPopup.showAsDropDown(this, (int) thumbX, (int) thumbY);
        }

    }

    public int getColorAt(int index) {
        // Returns 0 when there is no array or the index is out of range, including -1, so
        // getCurrentColor is 0 until something is picked.
        return (colorArray == null || index <= -1 || index >= colorArray.length()) ? 0 : colorArray.getColor(index, 0x0);
    }

    /**
     * Also clears touching and redraws, which removes the thumb. After a release it runs from
     * PickerHandler, on the looper thread that created the view.
     */
    public void hidePreview() {
        if (previewPopup != null) {
            previewPopup.dismiss();
        }

        touching = false;
        invalidate();
    }

    public int getColorCount() {
        return colorArray == null ? 0 : colorArray.length();
    }

    public int getCurrentColor() {
        return getColorAt(colorIndex);
    }

    public ColorPickerListener getListener() {
        return listener;
    }

    /**
     * With no array, the whole view is filled grey. Otherwise the strip is drawn in three parts:
     * the first cell from backgroundRect, cells 1 to n-2 by stepping itemRect one cell width to
     * the right, and the last cell after the final itemRect. Example with 5 colors, offset 20,
     * cell 40: cell 0 covers 20–60, cells 1–3 cover 60–100, 100–140 and 140–180, and the last
     * covers 180–220.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (colorArray == null) {
            canvas.drawColor(Color.GRAY);
            return;
        }

        backgroundRect.left = this.itemXOffset;
        backgroundRect.top = itemYOffset;
        backgroundRect.right = backgroundRect.left + colorItemWidth + cornerRadius;

        int color;
        // A first entry of 0 leaves the paint at its current color, so that cell takes the color
        // last used rather than being transparent.
        color = colorArray.getColor(0x0, 0x0);
        if (color != 0x0) {
            paint.setColor(color);
        }

        // In mode 2 a selected first cell widens 4dp to the right and is drawn with 4px corners.
        if (this.colorIndex == 0 && this.colorPreviewMode == 2) {
            this.selectedRect.left = this.backgroundRect.left;
            this.selectedRect.right = this.selectedRect.left + colorItemWidth + DensityUtils.dip2px(4);
            canvas.drawRoundRect(this.selectedRect, 4, 4, paint);
        } else {
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        }


        int end = colorArray.length() - 1;
        itemRect.left = (int) backgroundRect.left;
        for (int i = 1; i < end; i++) {
            itemRect.left += colorItemWidth;
            itemRect.right = itemRect.left + colorItemWidth;
            color = colorArray.getColor(i, 0x0);
            paint.setColor(color);
            // A selected middle cell is widened by 4dp on each side and stretched vertically by
            // selectedRect. It is filled, then outlined with only the color's alpha masked by
            // 0x1A, which for an opaque color gives black at alpha 26 of 255. The style is set
            // back to FILL so later cells are filled.
            if (i == colorIndex && this.colorPreviewMode == 2) {
                this.selectedRect.left = this.itemRect.left - DensityUtils.dip2px(4);
                this.selectedRect.right = this.itemRect.right + DensityUtils.dip2px(4);
                canvas.drawRoundRect(selectedRect, 4, 4, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(color & 0x1a000000);
                paint.setStrokeWidth(DensityUtils.dip2px(0.8F));
                canvas.drawRoundRect(selectedRect, 4, 4, paint);
                paint.setStyle(Paint.Style.FILL);
            } else if (i == colorIndex + 1 && this.colorPreviewMode == 2) {
                this.highlightRect.left = this.itemRect.left + DensityUtils.dip2px(4);
                this.highlightRect.top = this.itemRect.top;
                this.highlightRect.right = this.itemRect.right;
                this.highlightRect.bottom = this.itemRect.bottom;
                canvas.drawRect(highlightRect, paint);
            } else {
                canvas.drawRect(itemRect, paint);
            }
        }

        color = colorArray.getColor(end, 0x0);
        paint.setColor(color);
        // A selected last cell starts 4dp left of its slot. When the second-to-last cell is
        // selected, the last cell shifts 4dp right in either preview mode.
        if (colorIndex == end && this.colorPreviewMode == 2) {
            this.selectedRect.left = this.itemRect.right - DensityUtils.dip2px(4);
            this.selectedRect.right = this.selectedRect.left + colorItemWidth + DensityUtils.dip2px(4);
            canvas.drawRoundRect(selectedRect, 4, 4, paint);
        } else if (colorIndex == end - 1) {
            backgroundRect.left = itemRect.right - cornerRadius + DensityUtils.dip2px(4);
            backgroundRect.right = backgroundRect.left + colorItemWidth + cornerRadius;
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        } else {
            backgroundRect.left = itemRect.right - cornerRadius;
            backgroundRect.right = backgroundRect.left + colorItemWidth + cornerRadius;
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }

        // The thumb is drawn at thumbX and the fixed thumbOffsetY from the top; thumbY only
        // positions the popup.
        if (touching && colorPreviewMode == 1 && thumbBitmap != null) {
            canvas.drawBitmap(thumbBitmap, thumbX, thumbOffsetY, thumbPaint);
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Without an array nothing is computed and the widths stay -1, so setColorArray must come
        // before the view first gets its size.
        if (colorArray == null) {
            return;
        }

        // 3 pointers,3 grid --> previewWidth / 2 + width * 3 + previewWidth / 2
        int size = colorArray.length();

        if (colorItemWidth == -1) {
            // Example: width 400px, previewWidth 60px (30dp at 2x), 5 colors gives a cell width of
            // (400 - 60) / 5 = 68. A width given through the setter is kept.
            this.colorItemWidth = (width - previewWidth) / size;
        }
        if (colorItemHeight == -1) {
            this.colorItemHeight = DEFAULT_ITEM_HEIGHT;
        }
        if (itemXOffset == -1) {
            // Centers the strip, then shifts it 1dp right. With width 400 and 5 × 68 = 340, the
            // offset is 30 + 2 = 32 when 1dp = 2px.
            itemXOffset = ((width - (colorItemWidth * size)) >> 1) + DensityUtils.dip2px(1);
        }
        // Centers the cells vertically: height 100 and cell height 14 give an itemYOffset of 43.
        this.itemYOffset = (height - colorItemHeight) >> 1;
        itemRect.left = this.itemXOffset;
        // Spans every cell plus 2dp and becomes the nine-patch background's bounds.
        itemRect.right = itemRect.left + size * colorItemWidth + DensityUtils.dip2px(2);
        itemRect.top = this.itemYOffset;
        itemRect.bottom = this.itemYOffset + colorItemHeight;
        selectedRect.top = this.itemYOffset - magnifyHeight;
        selectedRect.bottom = this.itemYOffset + colorItemHeight + magnifyHeight;
        backgroundRect.bottom = this.itemYOffset + colorItemHeight;

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(itemRect);
            backgroundDrawable.setDither(true);
        }

        // The thumb starts centered on the strip's left edge until the first touch moves it.
        this.thumbX = itemXOffset - (this.thumbBitmap.getWidth() >> 1);
    }

    /**
     * Consumes every event. DOWN and MOVE both compute the cell index and call
     * updateTouchPosition; on an index change DOWN only shows the preview, while MOVE also
     * notifies the listener. UP and CANCEL report the current index once more and then call
     * onPreviewDismissed, but only when an index is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;

                // ACTION_DOWN and ACTION_MOVE both measure from itemXOffset, so they pick the
                // same cell for the same x.
                int newIndex = (int) ((event.getX() - itemXOffset) / colorItemWidth);
                // Computed before updateTouchPosition overwrites colorIndex, so it compares
                // against the previous selection.
                boolean isDifferentIndex = isDifferentIndex(newIndex);
                if (updateTouchPosition(newIndex, (int) event.getX(), (int) event.getY())) {

                    if (isDifferentIndex && this.colorPreviewMode == 1) {
                        showPreview(newIndex);
                    }

                    invalidate();
                }

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                touching = true;
                // The int cast truncates toward zero. With offset 32 and cell 68, x = 10 gives (10
                // - 32) / 68 = -0.32, which becomes index 0, not -1. updateTouchPosition then
                // returns false for any x left of the offset plus 1dp.
                int newIndex = (int) ((event.getX() - itemXOffset) / colorItemWidth);
                boolean isDifferentIndex = isDifferentIndex(newIndex);
                if (updateTouchPosition(newIndex, (int) event.getX(), (int) event.getY())) {
                    if (isDifferentIndex) {

                        // colorIndex has just been set to newIndex by updateTouchPosition.
                        if (listener != null && colorIndex > -1) {
                            listener.onColorSelected(this, colorIndex);
                        }

                        if (this.colorPreviewMode == 1) {
                            showPreview(newIndex);
                        }

                    }

                    invalidate();
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                if (previewPopup != null) {
                    // Message 1 is queued, so hidePreview runs after this event has been handled.
                    handler.sendEmptyMessage(1);
                }
                // Fires on every release with a selection, even when the index did not change
                // during the gesture.
                if (listener != null && colorIndex > -1) {
                    listener.onColorSelected(this, colorIndex);
                    listener.onPreviewDismissed();
                }

                invalidate();
                touching = false;
                return true;
            }

        }

        return true;
    }

    /**
     * 设置颜色数组，实际使用过程中应该手动从xml或由{@link android.content.res.Resources#obtainTypedArray}创建一个TypedArray，
     * 然后把该对象传入，再次传入新数组时本控件会对旧的数组进行{@link TypedArray#recycle()}操作。
     *
     * @param colorArray 颜色数组
     */
    public void setColorArray(TypedArray colorArray) {
        // Neither recomputes geometry nor redraws; cell sizes come from the next onSizeChanged.
        if (this.colorArray != null) {
            this.colorArray.recycle();
        }
        this.colorArray = colorArray;
    }

    public void setColorIndex(int colorIndex) {
        // Not range-checked and no redraw is requested; an out-of-range value reads as color 0
        // through getColorAt.
        this.colorIndex = colorIndex;
    }

    public void setColorItemHeight(int colorItemHeight) {
        // This setter and the width, magnify and offset setters below are read in onSizeChanged,
        // so they shape the layout only from the next size change.
        this.colorItemHeight = colorItemHeight;
    }

    public void setColorItemMagnifyHeight(int _magnifyHeight) {
        this.magnifyHeight = _magnifyHeight;
    }

    public void setColorItemWidth(int colorItemWidth) {
        this.colorItemWidth = colorItemWidth;
    }

    public void setColorItemXOffset(int colorItemXOffset) {
        this.itemXOffset = colorItemXOffset;
    }

    public void setColorPreviewMode(int mode) {
        if (mode == 1 || mode == 2) {
            this.colorPreviewMode = mode;
        }
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setWhiteBgEdition(boolean whiteBgEdition) {
        this.whiteBgEdition = whiteBgEdition;
    }

    public interface ColorPickerListener {
        void onColorSelected(HorizontalColorPicker picker, int colorIndex);

        void onPreviewDismissed();
    }


    /**
     * Holds the picker weakly, so a queued message does not keep the view alive; a message that
     * arrives after the picker is collected is dropped.
     */
    private static class PickerHandler extends Handler {
        private WeakReference<HorizontalColorPicker> pickerRef;

        PickerHandler(HorizontalColorPicker p) {
            pickerRef = new WeakReference<>(p);
        }

        @Override
        public void handleMessage(Message msg) {
            HorizontalColorPicker picker = pickerRef.get();

            if (picker == null) {
                return;
            }

            switch (msg.what) {
                // Sent on release to hide the preview popup.
                case 1: {
                    picker.hidePreview();
                }
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
