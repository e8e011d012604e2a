/*
 * Holds a text sticker's configured pieces and builds a working copy of them for editing.
 * resetUserOptTempParams clones every configured text and image piece into the userOpt* lists,
 * copies the flip and pinyin flags, and loads the background bitmap that sets width and height.
 * Each clone is made by writing an InnerPiece to a Parcel and reading it back through the
 * AreaTextEntity or AreaStickerEntity constructor. copyUserOptPrefFieldsFrom and
 * setUserInputTextFromDefaultIfEmpty then adjust those copies, and recycleUserOptTempParams frees
 * the bitmap and drops the copies, so the reset must run again before they are used.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字贴纸(气泡、水印、相机文字)。素材配置中的文字块与图片块是默认值;用户编辑时操作的是
 * userOpt* 这组副本,它们还带着排版时算出的绘制状态。
 */
public class TextEntity extends StickerEntity {

    /**
     * Null until resetUserOptTempParams runs and null again after recycleUserOptTempParams; the
     * methods below check the editable list for null before touching it.
     */
    public ArrayList<AreaTextEntity> userOptEditableTextPieces;
    public ArrayList<AreaTextEntity> userOptUneditableTextPieces;
    public ArrayList<AreaStickerEntity> userOptImagePieces;
    public boolean isUserOptHorizontalFlip;
    public boolean isUserOptShowPinyin;

    /**
     * 背景图和它的尺寸,排版前读入。
     */
    public transient Bitmap backgroundBitmap;
    /**
     * Sticker size: the configured srcWidth/srcHeight when positive, otherwise the background
     * bitmap's pixel size; left as it was when no background could be loaded.
     */
    public float width;
    public float height;

    /**
     * 用配置中的默认文字块与图片块重新生成用户副本。
     */
    public void resetUserOptTempParams() {
        // Every call builds fresh lists and discards earlier edits; a null configured list gives
        // an empty copy, never null.
        userOptEditableTextPieces = copyTextPieces(editableTextPieces);
        userOptUneditableTextPieces = copyTextPieces(uneditableTextPieces);
        userOptImagePieces = new ArrayList<>();
        if (imagePieces != null) {
            for (InnerPiece piece : imagePieces) {
                userOptImagePieces.add(new AreaStickerEntity(piece));
            }
        }
        isUserOptHorizontalFlip = isHorizontalFlip;
        isUserOptShowPinyin = showPinyin;
        // Decodes only when no live bitmap is held, so repeated resets reuse it but a recycled one
        // is replaced.
        if (backgroundImagePath != null && (backgroundBitmap == null || backgroundBitmap.isRecycled())) {
            backgroundBitmap = loadBackground();
        }
        if (backgroundBitmap != null) {
            width = srcWidth > 0 ? srcWidth : backgroundBitmap.getWidth();
            height = srcHeight > 0 ? srcHeight : backgroundBitmap.getHeight();
        }
    }

    /** 背景图:下载的素材在文件里,内置素材在 assets 里。 */
    private Bitmap loadBackground() {
        // Downloaded material is decoded from the file system, built-in material from assets; a
        // failed decode or a failed asset open gives null.
        if (isOnline()) {
            return BitmapFactory.decodeFile(backgroundImagePath);
        }
        try (InputStream in = BaseApplication.getApplication().getAssets().open(backgroundImagePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static ArrayList<AreaTextEntity> copyTextPieces(List<InnerPiece> pieces) {
        ArrayList<AreaTextEntity> copies = new ArrayList<>();
        if (pieces != null) {
            for (InnerPiece piece : pieces) {
                copies.add(new AreaTextEntity(piece));
            }
        }
        return copies;
    }

    /**
     * 释放排版用的背景图与用户副本。
     */
    public void recycleUserOptTempParams() {
        // The isRecycled check skips a bitmap already freed elsewhere; recycling before dropping
        // the reference frees the pixels at once.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        userOptEditableTextPieces = null;
        userOptUneditableTextPieces = null;
        userOptImagePieces = null;
    }

    /**
     * 同一素材之间沿用用户输入的文字和翻转、拼音设置;文字块按下标对应。
     */
    public void copyUserOptPrefFieldsFrom(TextEntity another) {
        // A null source or a different material (resID differs) leaves everything unchanged.
        if (another == null || another.resID != resID) {
            return;
        }
        isUserOptHorizontalFlip = another.isUserOptHorizontalFlip;
        isUserOptShowPinyin = another.isUserOptShowPinyin;
        if (userOptEditableTextPieces != null && another.userOptEditableTextPieces != null) {
            // Pieces pair by index up to the shorter list: copying from 2 pieces into 3 sets the
            // texts of pieces 0 and 1 and leaves piece 2 as it was. Only the text moves, not
            // styling.
            int count = Math.min(userOptEditableTextPieces.size(), another.userOptEditableTextPieces.size());
            for (int i = 0; i < count; i++) {
                userOptEditableTextPieces.get(i).text = another.userOptEditableTextPieces.get(i).text;
            }
        }
    }

    /**
     * 用户没输入文字的块使用默认显示文字。
     */
    public void setUserInputTextFromDefaultIfEmpty() {
        if (userOptEditableTextPieces != null) {
            for (AreaTextEntity piece : userOptEditableTextPieces) {
                // TextUtils.isEmpty counts both null and "" as missing; non-empty user text is
                // kept.
                if (TextUtils.isEmpty(piece.text)) {
                    piece.text = piece.getDefaultShowText();
                }
            }
        }
    }

    private static Parcel copyOf(InnerPiece piece) {
        Parcel parcel = Parcel.obtain();
        piece.writeToParcel(parcel, 0);
        // Rewinding to 0 lets the Parcel constructor read back what was just written; the caller
        // must recycle the returned Parcel, which both Area* constructors do.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * 用户副本中的文字块,带排版结果。
     */
    public static class AreaTextEntity extends InnerPiece {
        public static final int DEFAULT_TEXT_SHADOW_COLOR = 0x8F000000;

        public TextPaint mTextPaint;
        /**
         * Lines as laid out for drawing; starts empty and is filled by whatever lays out the
         * piece.
         */
        public List<String> mDrawTextList = new ArrayList<>();
        public float mTextHeight;
        public float mTextBaseLine;
        /**
         * Starts at Integer.MAX_VALUE; copy() carries the current value over.
         */
        public int mMaxTextLine = Integer.MAX_VALUE;
        public boolean mIsNeedShowPinyin;

        public AreaTextEntity(InnerPiece piece) {
            this(copyOf(piece));
            // Taken straight from the source piece after the Parcel copy, overwriting whatever the
            // round trip produced for it.
            shadowOffset = piece.shadowOffset;
        }

        private AreaTextEntity(Parcel parcel) {
            super(parcel);
            // Recycled right after super has read it; nothing reads this Parcel afterwards.
            parcel.recycle();
        }

        /** A copy with its own frame and the layout results, for drawing alone. */
        public AreaTextEntity copy() {
            // The Parcel copy brings the InnerPiece fields; the frame and draw list are then
            // duplicated so moving or re-laying out the copy leaves this entity alone, while the
            // TextPaint object is shared, so changes to the paint show in both.
            AreaTextEntity c = new AreaTextEntity(this);
            c.contentFrame = contentFrame != null ? new RectF(contentFrame) : null;
            c.mTextPaint = mTextPaint;
            c.mDrawTextList = new ArrayList<>(mDrawTextList);
            c.mTextHeight = mTextHeight;
            c.mTextBaseLine = mTextBaseLine;
            c.mMaxTextLine = mMaxTextLine;
            c.mIsNeedShowPinyin = mIsNeedShowPinyin;
            return c;
        }
    }

    /**
     * 用户副本中的图片块。
     */
    public static class AreaStickerEntity extends InnerPiece {
        /**
         * Not set by either constructor, so every new image piece starts with no bitmap.
         */
        public transient Bitmap stickerBitmap;

        public AreaStickerEntity(InnerPiece piece) {
            this(copyOf(piece));
        }

        private AreaStickerEntity(Parcel parcel) {
            super(parcel);
            parcel.recycle();
        }
    }
}
