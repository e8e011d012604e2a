/*
 * Draws a camera overlay for photographing a card. A translucent mask covers everything outside a
 * rounded crop frame that keeps the card's aspect ratio, with a white border, an icon and a
 * centred tip below the frame. setAction picks the card ratio, tip and icon. onSizeChanged then
 * fits that ratio into the view and builds cropRect and the clip path, so setAction must run
 * before the view is sized for its dimensions to apply. setPreBitmap stores a preview image scaled
 * to the view width, and getCropBitmap redraws it at the same scale so that only the frame's area
 * lands in a new bitmap.
 */
package com.renvozo.library.account.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 身份证框
 */
public class AccountSdkCardView extends View {

    /**
     * Shared by the white stroked border and by the preview and icon bitmaps, so bitmaps are drawn
     * with the border paint's alpha and filtering.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap preBitmap;
    /**
     * Maps the preview bitmap into view coordinates; it stays null until updateMatrix sees a
     * non-zero size and a valid preview, and onDraw skips the preview while it is null.
     */
    private Matrix matrix;
    /**
     * Crop frame in view pixels, set only in onSizeChanged; onDraw, clipPath and getCropBitmap all
     * read it, so they agree on one rectangle.
     */
    private RectF cropRect = new RectF();
    /**
     * Height kept free under the frame for the tip text: textTopMargin plus three times the text
     * size.
     */
    private float cropMarginBottom;
    private String tips;
    private Bitmap iconBitmap;
    private boolean showCard = true;

    private int viewWidth;
    private int viewHeight;

    private float sidePadding;
    private float cornerRadius;
    private int maskColor;
    private Path clipPath = new Path();
    private float bitmapOffsetX;
    private float bitmapOffsetY;
    private float textTopMargin;

    private TextPaint textPaint;
    private StaticLayout tipsLayout;
    private StaticLayout faceTipsLayout;

    /**
     * Only the ratio of these two values matters, because onSizeChanged scales them to fit the
     * view; setAction changes them per card type.
     */
    public float cardWidth = 674;
    public float cardHeight = 425;

    private float scaledBmpWidth;
    private float scaleBmpHeight;
    private float cropPadding;

    /**
     * Pixels by which the frame is raised from its vertically centred position, read from the
     * account_card_offset attribute.
     */
    private int cardOffset = 0;
    /**
     * Card mode set by setAction: 1 and 4 are described in comments below, 2 and 3 pick other tips
     * and sizes; 0 until setAction is first called.
     */
    private int action = 0;
    private float iconRightMargin;

    private int tipsTextSize;
    private int strokeWidth;

    public AccountSdkCardView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AccountSdkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AccountSdkCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void updateMatrix() {
        if (viewHeight == 0 || viewWidth == 0 || !BitmapUtil.isBitmapValid(preBitmap)) {
            return;
        }

        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();

        // Scale is taken from the width alone and reused for height, so the preview fills the view
        // width and keeps its ratio; for example, a 720-pixel-wide preview in a 1080-pixel view
        // gets scale 1.5.
        final float scaleX = viewWidth * 1f / preBitmap.getWidth() * 1f;
        final float scaleY = scaleX;
        matrix.postScale(scaleX, scaleY);
    }

    /**
     * Reads the two XML attributes, then converts fixed dp sizes to pixels for padding, corners,
     * icon offsets, text margin and text size.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    AccountResources.Styleable.AccountSdkCardView);
            showCard = a.getBoolean(AccountResources.Styleable.AccountSdkCardView_account_card_show, true);
            cardOffset = a.getDimensionPixelOffset(AccountResources.Styleable.AccountSdkCardView_account_card_offset, 0);
            a.recycle();
        }

        // Translucent black drawn outside the frame by onDraw.
        maskColor = Color.parseColor("#75000000");

        final int strokeColor = Color.parseColor("#FFFFFF");
        strokeWidth = DensityUtils.dip2px(getContext(), 1.5f);

        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        sidePadding = DensityUtils.dip2fpx(getContext(), 15);
        cornerRadius = DensityUtils.dip2fpx(getContext(), 18);
        bitmapOffsetX = DensityUtils.dip2fpx(getContext(), 18);
        bitmapOffsetY = DensityUtils.dip2fpx(getContext(), 21);
        iconRightMargin = DensityUtils.dip2fpx(getContext(), 23);
        textTopMargin = DensityUtils.dip2fpx(getContext(), 10);
        tipsTextSize = DensityUtils.dip2px(getContext(), 13);
        textPaint = new TextPaint();
        textPaint.setColor(strokeColor);
        textPaint.setTextSize(tipsTextSize);
        try {
            // A software layer keeps the DIFFERENCE clipPath in onDraw working where
            // hardware-accelerated canvases do not support path clipping.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getCropBitmap() {
        if (!BitmapUtil.isBitmapValid(preBitmap)) {
            return null;
        }
        // Output is the frame's size truncated to whole pixels, so onSizeChanged must have run to
        // give cropRect a non-zero size.
        Bitmap pre = Bitmap.createBitmap((int) cropRect.width(), (int) cropRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pre);
        Matrix matrix = new Matrix();
        final float scale = viewWidth * 1f / preBitmap.getWidth() * 1f;
        matrix.postScale(scale, scale);
        // Shifts the scaled preview so the frame's top-left corner lands at the bitmap origin;
        // with cropRect left 40 and top 200, view pixel (40, 200) becomes (0, 0).
        matrix.postTranslate(-cropRect.left, -cropRect.top);
        canvas.drawBitmap(preBitmap, matrix, null);
        return pre;
    }

    public float getCropMarginBottom() {
        return cropMarginBottom;
    }

    public float getCropPadding() {
        return cropPadding;
    }

    public float getScaleBmpHeight() {
        return scaleBmpHeight;
    }

    public float getScaledBmpWidth() {
        return scaledBmpWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a card, the preview is drawn under the mask and border, and no icon or tip is
        // shown.
        if (!showCard) {
            if (BitmapUtil.isBitmapValid(preBitmap) && matrix != null) {
                canvas.drawBitmap(preBitmap, matrix, paint);
            }
            canvas.save();
            // DIFFERENCE limits drawing to the area outside the frame, so the mask darkens only
            // around it; restore drops the clip before the border is drawn.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            canvas.drawColor(maskColor);
            canvas.restore();
            canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, paint);
            return;
        }
        canvas.save();
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawColor(maskColor);
        canvas.restore();
        canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, paint);

        // action 1: face side of the card
        if (action == 1) {
            if (BitmapUtil.isBitmapValid(iconBitmap)) {
                // x is the frame's width minus the right margin and icon width, counted from the
                // canvas origin; the icon is vertically centred on the frame.
                final float left = cropRect.width() - iconRightMargin - iconBitmap.getWidth();
                final float top = cropRect.centerY() - iconBitmap.getHeight() / 2f;
                canvas.drawBitmap(iconBitmap, left,
                        top, paint);
            }

            canvas.save();
            // Each tip layout is built once on first draw and cached, with a width of the canvas
            // minus padding on both sides; later tip changes do not rebuild it.
            if (faceTipsLayout == null) {
                faceTipsLayout = new StaticLayout(tips, textPaint, (int) (canvas.getWidth() - sidePadding * 2),
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            }
            // Places the text textTopMargin below the frame, inside the space reserved by
            // cropMarginBottom.
            canvas.translate(sidePadding, cropRect.bottom + textTopMargin);
            faceTipsLayout.draw(canvas);
            canvas.restore();
        } else {
            if (BitmapUtil.isBitmapValid(iconBitmap)) {
                canvas.drawBitmap(iconBitmap, cropRect.left + bitmapOffsetX, cropRect.top + bitmapOffsetY, paint);
            }

            canvas.save();
            if (tipsLayout == null) {
                tipsLayout = new StaticLayout(tips, textPaint, (int) (canvas.getWidth() - sidePadding * 2),
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            }
            canvas.translate(sidePadding, cropRect.bottom + textTopMargin);
            tipsLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateMatrix();
        cropMarginBottom = textTopMargin + tipsTextSize * 3;
        final float validWidth = w - sidePadding * 2;
        // Height left for the frame after the text area and a stroke width above and below.
        final float validHeight = h - cropMarginBottom - strokeWidth * 2;
        // Picks the smaller scale so the card fits both ways; with w 1080, sidePadding 45 and a
        // tall view, validWidth 990 / 674 ≈ 1.469 wins and gives a frame of about 990 by 624.
        float ratioScale = Math.min(validWidth / cardWidth, validHeight / cardHeight);
        scaledBmpWidth = cardWidth * ratioScale;
        scaleBmpHeight = cardHeight * ratioScale;
        final float offsetX = validWidth / 2 - scaledBmpWidth / 2;
        final float offsetY = validHeight / 2 - scaleBmpHeight / 2;
        // Left edge of the frame: horizontal centring inside the padded width plus the side
        // padding.
        cropPadding = offsetX + sidePadding;
        cropRect.set(cropPadding,
                offsetY - cardOffset + strokeWidth, cropPadding + scaledBmpWidth,
                offsetY + scaleBmpHeight - cardOffset + strokeWidth);
        clipPath.reset();
        // action 4: hand-held photo, square frame
        if (action == 4) {
            // The radius stays zero for later size changes and for the border drawn in onDraw.
            cornerRadius = 0;
        }
        clipPath.addRoundRect(cropRect, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    /**
     * 设置当前的action
     */
    public void setAction(int action) {
        // Resources are loaded only when the action changes. Height is 474 for action 3 and 425
        // otherwise, and action 4 then overrides both dimensions. Actions 3, 4 and any other value
        // leave iconBitmap as an earlier call set it.
        if (this.action != action) {
            this.action = action;

            if (this.action == 3) {
                cardHeight = 474;
            } else {
                cardHeight = 425;
            }

            if (this.action == 1) {
                tips = getResources().getString(AccountResources.StringRes2.accountsdk_camera_face_tips);
                iconBitmap = BitmapFactory.decodeResource(getResources(), AccountResources.Drawable2.accountsdk_card_face_ic);
                cardWidth = 674;
            } else if (this.action == 2) {
                tips = getResources().getString(AccountResources.StringRes2.accountsdk_camera_back_tips);
                cardWidth = 674;
                iconBitmap = BitmapFactory.decodeResource(getResources(), AccountResources.Drawable2.accountsdk_card_back_ic);
            } else if (this.action == 4) {
                tips = getResources().getString(AccountResources.StringRes2.accountsdk_camera_hand_held_tips);
                cardWidth = 559;
                cardHeight = 668;
            } else if (this.action == 3) {
                tips = getResources().getString(AccountResources.StringRes2.accountsdk_camera_passport_tips);
                cardWidth = 674;
            }
        }
    }

    public void setPreBitmap(Bitmap preBitmap) {
        // Invalid bitmaps are ignored and the previous preview kept; nothing here triggers a
        // redraw.
        if (BitmapUtil.isBitmapValid(preBitmap)) {
            this.preBitmap = preBitmap;
            updateMatrix();
        }
    }
}
