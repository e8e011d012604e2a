/*
 * Shows a text sticker over an image and later merges it into the picture being edited.
 * applyEntity stores a TextEntity, has the StickerTextUtils singleton prepare its pieces with the
 * user's input, then updateDragImage renders a preview bitmap and hands it, with piece rectangles,
 * to the drag layer inherited from StickerBaseView. When saving, composeDragTexts, saveToProcedure
 * and drawDragTextsOnto walk the drag entities, build a scaled and rotated bitmap for each through
 * createComposedBitmap, and blend it onto the target at the entity's center with
 * MteDrawTextProcessor. The textEntity field is the state all of these read; release clears it.
 * TextJsonHelper writes placement, text and color to a JSON string and reads them back into the
 * view.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.util.LanguageUtil;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.resources.AppResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前类的作用为：显示/预览文字
 */
public class StickerTextView extends StickerBaseView {
    /**
     * Set by applyEntity and cleared by release; while it is null the render methods return null
     * instead of drawing.
     */
    private TextEntity textEntity = null;
    /**
     * Saved only when true, and restored only when LanguageUtil reports language type 1 or 2;
     * otherwise it stays at its current value.
     */
    private boolean hasPinyin = false;
    /**
     * Passed to prepareAllPieces on every applyEntity and saved only when non-empty; a restore
     * from a bundle without the key sets it to null, since Bundle.getString returns null for a
     * missing key.
     */
    private String userInput = "";  //用户输入

    /**
     * When true, applyEntity gives the first editable piece the application's default bubble
     * string as defaultText; when false it gets an empty string.
     */
    private boolean useDefaultText = true;
    /**
     * When true, applyEntity leaves the first editable piece's defaultText as the entity already
     * has it.
     */
    private boolean isStickerText = false;

    public StickerTextView(Context context) {
        super(context);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true when the string holds any character from the three ranges in the pattern; null
     * or empty strings give false without running the regex.
     */
    private boolean containsEmoji(String str) {
        if (!TextUtils.isEmpty(str) && str.matches(".*[\ud83c\udc00-\ud83c\udfff].*|.*[\ud83d\udc00-\ud83d\udfff].*|.*[\u2600-\u27ff].*")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 生成用于合成的文字Bitmap（已按 scale 缩放、按 angle 旋转）
     */
    public Bitmap createComposedBitmap(int index, float scale, float angle) {
        // This flag picks the render path: when any piece matches, the preview bitmap is scaled
        // and rotated as an image; otherwise renderBitmap redraws the text at the target scale.
        boolean emojiUsed = false;
        TextEntity textEntity = this.textEntity;
        // Rejects a missing entity and one with neither a background nor editable pieces; this
        // also guarantees that renderBitmap, which reads editable piece 0 when there is no
        // background, has a piece to read.
        if (textEntity == null || (textEntity.backgroundBitmap == null
                && (textEntity.userOptEditableTextPieces == null || textEntity.userOptEditableTextPieces.size() <= 0))) {
            return null;
        }

        //不可编辑的 区域文字 中如果有 表情符号（例如emoji），则用 区域文字视图的截图 代表该 区域文字块
        if (textEntity.userOptUneditableTextPieces != null) {
            for (TextEntity.AreaTextEntity ae : textEntity.userOptUneditableTextPieces) {
                // The non-short-circuit | runs both checks; the flag is overwritten on each pass,
                // so the break on the first match is what keeps it true.
                emojiUsed = containsEmoji(ae.getDefaultShowText()) | containsEmoji(ae.text);
                if (emojiUsed) {
                    break;
                }
            }
        }

        //可编辑的 区域文字 如果没有输入过 文字，则显示的是 默认提示文字。如果 默认提示文字中 有 表情符号（例如emoji），则用 区域文字视图的截图 代表该 区域文字块
        if (!emojiUsed && textEntity.userOptEditableTextPieces != null) {
            //表情符号 输入检测
            for (TextEntity.AreaTextEntity ae : textEntity.userOptEditableTextPieces) {
                // Runs only when no uneditable piece matched, so a match in either list selects
                // the preview-image path.
                emojiUsed = containsEmoji(ae.getDefaultShowText()) | containsEmoji(ae.text);
                if (emojiUsed) {
                    break;
                }
            }
        }

        Debug.debug("gwtest", "scale:" + scale);

        try {
            Bitmap textBitmap;
            if (emojiUsed) {
                // Passing false neither reads nor fills the weak cache, so the bitmap drawn here
                // is a fresh one.
                textBitmap = getPreviewBitmap(false);
                if (textBitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    matrix.postRotate(angle);
                    // With filter true the output is the bounding box of the transformed image;
                    // for example a 100x40 preview at scale 2 and angle 90 comes back about 80
                    // wide and 200 high.
                    return Bitmap.createBitmap(textBitmap, 0, 0, textBitmap.getWidth(), textBitmap.getHeight(), matrix, true);
                } else {
                    Debug.debug("StickerTextView", "getPreviewImage Bitmap null return null");
                    return null;
                }
            } else {
                return renderBitmap(scale, angle);
            }
        } catch (OutOfMemoryError e) {
            Debug.error("StickerTextView", "内存已满");
            Debug.error("StickerTextView", e);
            return null;
        } catch (Exception e) {
            Debug.error("StickerTextView", "异常");
            Debug.error("StickerTextView", e);
            return null;
        }
    }

    /**
     * Draws either the first text piece alone (no background) or the whole entity (with
     * background); when cacheResult is true the result is looked up and stored in bitmapCache by
     * getBitmapCacheKey.
     */
    public Bitmap getPreviewBitmap(boolean cacheResult) {
        Bitmap bitmap = null;
        TextEntity textEntity = this.textEntity;
        if (textEntity == null || (textEntity.backgroundBitmap == null
                && (textEntity.userOptEditableTextPieces == null || textEntity.userOptEditableTextPieces.size() <= 0)
                && (textEntity.userOptUneditableTextPieces == null || textEntity.userOptUneditableTextPieces.size() <= 0))) {
            return bitmap;
        }
        // The key stays -1 unless caching is on, and is only used then.
        int hashcode = -1;
        if (cacheResult) {
            hashcode = getBitmapCacheKey(textEntity);
            WeakReference<Bitmap> weakReference = bitmapCache.get(hashcode);
            // A cached bitmap is reused only if the weak reference still holds it and it has not
            // been recycled.
            if (weakReference != null && weakReference.get() != null && !weakReference.get().isRecycled()) {
                return weakReference.get();
            }
        }


        try {
            if (textEntity.backgroundBitmap == null) {
                TextEntity.AreaTextEntity first;
                if (textEntity.userOptEditableTextPieces.size() > 0) {
                    // The piece is copied so the offsetTo below moves the copy's frame, not the
                    // frame stored in the entity.
                    first = textEntity.userOptEditableTextPieces.get(0).copy();
                } else {
                    first = textEntity.userOptUneditableTextPieces.get(0).copy();
                }
                // Moving the frame to the origin makes the piece draw inside a bitmap exactly its
                // own size.
                first.contentFrame.offsetTo(0, 0);    //内容位置（相对于容器左上角位置坐标）

                // Width and height are truncated to int, so a 120.7 x 40.2 frame gives a 120 x 40
                // bitmap; a size under 1 makes createBitmap throw, which the catch below turns
                // into null.
                bitmap = Bitmap.createBitmap((int) first.contentFrame.width(),
                        (int) first.contentFrame.height(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                if (first.mIsNeedShowPinyin) {//拼音单独绘制
                    StickerTextUtils.getInstance().drawPinyinText(canvas, first);
                } else {
                    StickerTextUtils.getInstance().drawTextPiece(canvas, textEntity, first);
                }
            } else {
                // With a background the whole entity is drawn at its own width and height,
                // covering every piece at once.
                bitmap = Bitmap.createBitmap((int) textEntity.width, (int) textEntity.height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                StickerTextUtils.getInstance().drawTextEntity(textEntity, canvas, (int) textEntity.width, (int) textEntity.height);
            }

            if (cacheResult) {
                // Stored as a weak reference, so the cache alone does not keep the bitmap in
                // memory.
                bitmapCache.put(hashcode, new WeakReference<>(bitmap));
            }
            return bitmap;

        } catch (OutOfMemoryError e) {
            Debug.error("StickerTextView", "内存已满");
            Debug.error("StickerTextView", e);
        } catch (Exception e) {
            Debug.error("StickerTextView", "异常");
            Debug.error("StickerTextView", e);
        }

        // Reached only after an error was caught above.
        return null;
    }

    /**
     * Does no null checks of its own: it relies on createComposedBitmap having ensured an entity
     * with a background or at least one editable piece. The scale-then-rotate matrix is first used
     * only to size the output bitmap.
     */
    public Bitmap renderBitmap(float scale, float angle) {
        TextEntity textEntity = this.textEntity;
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        if (textEntity.backgroundBitmap == null) {
            TextEntity.AreaTextEntity first = textEntity.userOptEditableTextPieces.get(0).copy();
            first.contentFrame.offsetTo(0.0f, 0.0f);    //内容位置（相对于容器左上角位置坐标）
            // A blank bitmap of the piece's size; transforming it gives an empty output whose size
            // is the rotated, scaled bounding box that the text is then drawn into.
            Bitmap source = Bitmap.createBitmap((int) first.contentFrame.width(), (int) first.contentFrame.height(), Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            Canvas canvas = new Canvas(bitmap);
            matrix.reset();
            // Centers the unscaled content in the output; for a 100x40 piece at scale 1 and angle
            // 90 the output is 40x100, the translate is (-30, 30), and the content center (50, 20)
            // lands on the bitmap center (20, 50), so the rotation below keeps it there.
            matrix.postTranslate(bitmap.getWidth() / 2 - source.getWidth() / 2.0f, bitmap.getHeight() / 2 - source.getHeight() / 2.0f);
            //以下为旋转效果
            matrix.postScale(scale, scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);//以中心点缩放
            // Scaling and rotating about the same center point keep the drawn text aligned with
            // the box computed above.
            matrix.postRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // Every later draw call on this canvas goes through this matrix, so StickerTextUtils
            // draws in the piece's own unrotated coordinates.
            canvas.setMatrix(matrix);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (first.mIsNeedShowPinyin) {//拼音单独绘制
                StickerTextUtils.getInstance().drawPinyinText(canvas, first);
            } else {
                StickerTextUtils.getInstance().drawTextPiece(canvas, textEntity, first);
            }
        } else {

            // The flip is added before the scale and rotation, so the background is mirrored
            // horizontally; the canvas matrix built below does not include it.
            if (textEntity.isUserOptHorizontalFlip) {
                matrix.preScale(-1, 1);
                matrix.preTranslate(textEntity.backgroundBitmap.getWidth(), 0);
            }
            bitmap = Bitmap.createBitmap(textEntity.backgroundBitmap, 0, 0, textEntity.backgroundBitmap.getWidth(), textEntity.backgroundBitmap.getHeight(), matrix, true);
            // Canvas only accepts a mutable bitmap, so an immutable result is copied first.
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
            }
            Canvas canvas = new Canvas(bitmap);
            matrix.reset();
            // Same centering as the piece branch, using the background's own size as the content
            // size.
            matrix.postTranslate(bitmap.getWidth() / 2 - textEntity.backgroundBitmap.getWidth() / 2.0f, bitmap.getHeight() / 2 - textEntity.backgroundBitmap.getHeight() / 2.0f);
            matrix.postScale(scale, scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            matrix.postRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            canvas.setMatrix(matrix);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Draws every piece on top of the transformed background in one call.
            StickerTextUtils.getInstance().drawAllPieces(textEntity, canvas);
        }
        return bitmap;
    }

    @Override
    public void release() {
        super.release();
        if (textEntity != null) {
            textEntity.recycleUserOptTempParams();
            textEntity = null;
        }

        StickerTextUtils.getInstance().reset();
    }

    /**
     * Writes only the keys that carry information; restoreInstanceState reads the same two keys.
     */
    public void saveInstanceState(final Bundle out) {
        //保存用户输入的文字，以及是否有拼音
        if (!TextUtils.isEmpty(userInput)) {
            out.putString("key_user_input", userInput);
        }

        if (hasPinyin) {
            out.putBoolean("key_has_pinyin", true);
        }
    }

    /**
     * 更新当前编辑的文字块的颜色、文字和字体
     */
    public void updateText(@Nullable TextEntity te, int color, String text, @Nullable String fontPath, @Nullable String fontName) {
        // A null entity is ignored; a negative lastEditingTextPieceIndex, meaning no piece was
        // picked, falls back to piece 0.
        if (te != null) {
            int currIndex = te.lastEditingTextPieceIndex;
            if (currIndex < 0) {
                currIndex = 0;
            }
            // The piece is changed in place, and a null font path or name leaves the piece's
            // current font as it was.
            StickerEntity.InnerPiece ip = te.userOptEditableTextPieces.get(currIndex);
            if (ip != null) {
                ip.textColor = color;
                ip.text = text;
                if (fontPath != null) {
                    ip.fontPath = fontPath;
                }
                if (fontName != null) {
                    ip.fontName = fontName;
                }
                // Posted rather than applied now, so the re-render runs on the UI thread after
                // this call returns, with the drag image updated and the view made visible.
                applyTextEntityDeferred(te, false, true, true);
            }
        }
    }

    /**
     * Runs at once on the caller's thread, always rebuilds the drag image, and leaves visibility
     * unchanged.
     */
    public void applyTextEntity(TextEntity te, boolean withAnimation) {
        applyEntity(te, withAnimation, true, false);
    }

    public void applyTextEntityDeferred(final TextEntity te, final boolean withAnimation, final boolean updateDragImg, final boolean setVisibility) {
        // post queues the work on the view's message queue, so callers may come from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                StickerTextView.this.applyEntity(te, withAnimation, updateDragImg, setVisibility);
            }
        });
    }

    /**
     * 图片未显示时，先等待图片初始化完成，再应用文字
     */
    public void applyAfterImageReady(final boolean mIsImageDisplayed, @NonNull final BaseActivityView.BackPressChecker callback, final TextEntity te, final boolean withAnimation) {
        // Without a UI context nothing is scheduled at all.
        if (getSecureContextForUI() == null) {
            return;
        }
        // The wait runs on a TaskExecutor thread so the UI thread is not blocked; it is skipped
        // when the image is already shown, and is passed a limit of 10000 ms.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!mIsImageDisplayed) {
                    waitForCondition(callback, "condition__display_image_initialized", 10000L, TimeUnit.MILLISECONDS);
                }

                //回到主线程应用文字
                post(new Runnable() {
                    @Override
                    public void run() {
                        applyTextEntity(te, withAnimation);
                    }
                });
            }
        });
    }

    /**
     * Returns false if the native bitmap is invalid or any text bitmap fails to build; texts drawn
     * before a failure stay in nb.
     */
    public boolean composeDragTexts(NativeBitmap nb) {
        ArrayList<DragImageView.DragImageEntity> textEntityArrayList = getDragImageEntities();
        if (!BitmapUtils.isValid(nb)) {
            return false;
        } else {
            int w = nb.getWidth(), h = nb.getHeight();
            for (int i = 0; i < textEntityArrayList.size(); i++) {
                DragImageView.DragImageEntity dragImageEntity = textEntityArrayList.get(i);
                Bitmap bitmap;
                // Scale and rotation come from the drag entity, with the scale taken against the
                // target width w so the text matches the full-size image.
                bitmap = createComposedBitmap(i, getScale(dragImageEntity, w), getDegree(dragImageEntity));

                if (bitmap == null) {
                    Debug.debug("StickerTextView", "saveDragText method return null Bitmap , return false");
                    return false;
                }

                Debug.debug("StickerTextView", " compose width: " + w + "## width fill ratio: " + ((float) bitmap.getWidth() * 1.0f / w) + " height fill ratio: " + ((float) bitmap.getHeight() * 1.0f / h) + " normalized offset x: " + (getCenterX(dragImageEntity, w) * 1.0f / w) + " normalized offset y： " + (getCenterY(dragImageEntity, h) * 1.0f / h));
                // The text is blended centered on the drag entity's position in target pixels.
                MteDrawTextProcessor.drawTextWithMultiply(nb, bitmap, getCenterX(dragImageEntity, w), getCenterY(dragImageEntity, h), 1, 0);
                // Each composed bitmap is used once, so it is recycled right after drawing.
                bitmap.recycle();

            }//end for
            return true;
        }
    }

    /**
     * procedureRef is weak; if it is unset or the procedure has been collected, nothing is drawn
     * and false is returned.
     */
    public boolean saveToProcedure(MaterialEntity extra) {
        if (procedureRef == null) {
            return false;
        }
        ImageProcessProcedure procedure = procedureRef.get();
        if (procedure == null) {
            return false;
        }
        ArrayList<DragImageView.DragImageEntity> textEntityArrayList = getDragImageEntities();

        // Texts are drawn directly into the procedure's processed image, so a failure partway
        // leaves the earlier ones in place.
        NativeBitmap npb = procedure.getProcessedImage();
        if (!BitmapUtils.isValid(npb)) {
            return false;
        } else {
            int w = npb.getWidth(), h = npb.getHeight();

            for (int i = 0; i < textEntityArrayList.size(); i++) {
                DragImageView.DragImageEntity dragImageEntity = textEntityArrayList.get(i);

                Bitmap bitmap;
                bitmap = createComposedBitmap(i, getScale(dragImageEntity, w), getDegree(dragImageEntity));

                if (bitmap == null) {
                    Debug.debug("StickerTextView", "saveDragText method return null Bitmap , return false");
                    return false;
                }

                //绘制到处理后的图片上
                MteDrawTextProcessor.drawTextWithMultiply(npb, bitmap, getCenterX(dragImageEntity, w), getCenterY(dragImageEntity, h), 1, 0);
                bitmap.recycle();
            }//end for

            Bundle extraBundle = new Bundle(1);
            // Records the material's topic scheme with the procedure; extra must be non-null here.
            extraBundle.putSerializable("image_process_extra__material", new TopicEntity().processTopicScheme(extra.getTopicScheme()));
            procedure.appendExtraData(extraBundle);
            // The pipeline is told about its face data only after the pixels have been drawn over.
            if (procedure.mProcessPipeline != null) {
                procedure.mProcessPipeline.markFaceDataCouldBeDirty();
            }
            return true;
        }
    }

    public boolean updateDragImage(boolean forcePreserveConf, boolean displayAnimation) {
        // Uses the cached render, so repeating a call for an unchanged entity reuses the same
        // bitmap.
        Bitmap bitmap = renderEntityBitmap(textEntity, true);
        if (bitmap == null) {
            Debug.debug("StickerTextView", "getPreviewImage Bitmap null return false");
            return false;
        }
        RectF[] pieceInitRects = null;

        final TextEntity ete = getProcessedTextEntity();

        if (ete != null) {
            // With a background, or with no editable pieces, StickerTextUtils computes one
            // rectangle per piece; otherwise the single editable piece fills the bitmap, e.g. a
            // 200x80 render gives one rect (0,0,200,80).
            if (ete.backgroundBitmap != null || ete.userOptEditableTextPieces.size() <= 0) {
                pieceInitRects = StickerTextUtils.getInstance().getPieceRects(textEntity, bitmap.getWidth(), bitmap.getHeight());
            } else {
                pieceInitRects = new RectF[]{new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())};
            }
        }

        // The base view takes over the bitmap and rectangles; a null entity leaves the rectangles
        // null.
        setDragImage(bitmap, null, pieceInitRects, displayAnimation);
        return true;
    }

    //绘制第一个文字块或整个文字贴纸，作为预览图
    public Bitmap renderEntityBitmap(TextEntity entity, boolean cacheBitmap) {
        // Same guard, cache and draw steps as getPreviewBitmap, but with no try/catch, so
        // allocation and drawing errors reach the caller, and a copy without a content frame
        // yields null.
        Bitmap bitmap = null;
        if (entity == null || (entity.backgroundBitmap == null
                && (entity.userOptEditableTextPieces == null || entity.userOptEditableTextPieces.size() <= 0)
                && (entity.userOptUneditableTextPieces == null || entity.userOptUneditableTextPieces.size() <= 0))) {
            return bitmap;
        }
        int hashcode = -1;
        if (cacheBitmap) {
            hashcode = getBitmapCacheKey(entity);
            WeakReference<Bitmap> weakReference = bitmapCache.get(hashcode);
            if (weakReference != null && weakReference.get() != null && !weakReference.get().isRecycled()) {
                return weakReference.get();
            }
        }

        if (entity.backgroundBitmap == null) {
            TextEntity.AreaTextEntity first;
            if (entity.userOptEditableTextPieces.size() > 0) {
                first = entity.userOptEditableTextPieces.get(0).copy();
            } else {
                first = entity.userOptUneditableTextPieces.get(0).copy();
            }

            // Guards the offsetTo below against a copy without a frame.
            if (first == null || first.contentFrame == null) {
                return null;
            }

            first.contentFrame.offsetTo(0, 0);    //内容位置（相对于容器左上角位置坐标）

            bitmap = Bitmap.createBitmap((int) first.contentFrame.width(),
                    (int) first.contentFrame.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (first.mIsNeedShowPinyin) {//拼音单独绘制
                StickerTextUtils.getInstance().drawPinyinText(canvas, first);
            } else {
                StickerTextUtils.getInstance().drawTextPiece(canvas, entity, first);
            }
        } else {
            bitmap = Bitmap.createBitmap((int) entity.width, (int) entity.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            StickerTextUtils.getInstance().drawTextEntity(textEntity, canvas, (int) entity.width, (int) entity.height);
        }

        if (cacheBitmap) {
            bitmapCache.put(hashcode, new WeakReference<Bitmap>(bitmap));
        }

        return bitmap;
    }

    public void applyEntity(TextEntity entity, boolean withAnimation, boolean updateDragImg, boolean setVisibility) {
        // defaultText is set before prepareAllPieces so the prepared pieces see it; entity must be
        // non-null.
        if (!isStickerText && entity.userOptEditableTextPieces != null && entity.userOptEditableTextPieces.size() > 0) {
            if (useDefaultText) {
                entity.userOptEditableTextPieces.get(0).defaultText = BaseApplication.getApplication().getString(AppResources.MaterialCenterStrings.meitu_camera__text_bubble_default_text);
            } else {
                entity.userOptEditableTextPieces.get(0).defaultText = "";
            }
        }

        // Must be assigned before updateDragImage, which renders from this field.
        this.textEntity = entity;

        // Merges the saved user input into the pieces before they are drawn.
        StickerTextUtils.getInstance().prepareAllPieces(textEntity, userInput);
        updateDragImage(true, withAnimation);
        if (setVisibility) {
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * @return true则绘制成功；false则绘制失败
     */
    public boolean drawDragTextsOnto(Bitmap targetBitmap) {
        // Same loop as composeDragTexts for a plain Bitmap target, and it also returns false on a
        // null drag entity.
        ArrayList<DragImageView.DragImageEntity> textEntityArrayList = getDragImageEntities();
        if (!BitmapUtil.isBitmapValid(targetBitmap)) {
            return false;
        } else {
            int w = targetBitmap.getWidth(), h = targetBitmap.getHeight();
            for (int i = 0; i < textEntityArrayList.size(); i++) {
                DragImageView.DragImageEntity theTextEntity = textEntityArrayList.get(i);
                if (theTextEntity == null) {
                    return false;
                }
                Bitmap bitmap = createComposedBitmap(i, getScale(theTextEntity, w), getDegree(theTextEntity));

                if (bitmap == null) {
                    Debug.debug("StickerTextView", "saveDragText method return null Bitmap , return false");
                    return false;
                }
                MteDrawTextProcessor.drawTextWithMultiply(targetBitmap, bitmap, getCenterX(theTextEntity, w), getCenterY(theTextEntity, h), 1, 0);
                bitmap.recycle();
            }//end for
            return true;
        }
    }

    public boolean refreshDragImage(boolean displayAnimation) {
        // Passes false for forcePreserveConf, unlike applyEntity.
        return updateDragImage(false, displayAnimation);
    }

    public void toggleHorizontalFlip(boolean displayAnimation) {
        // textEntity must be set; the flip only changes the background branch of renderBitmap, but
        // the preview is redrawn at once.
        this.textEntity.isUserOptHorizontalFlip = !this.textEntity.isUserOptHorizontalFlip;
        refreshDragImage(displayAnimation);
    }

    @Override
    public TextEntity getCurrentTextEntity() {
        return getProcessedTextEntity();
    }

    public TextEntity getProcessedTextEntity() {
        return textEntity;
    }

    public TextEntity getTextEntity() {
        return textEntity;
    }

    public void restoreInstanceState(Bundle in) {
        // A null bundle leaves all restored fields unchanged.
        if (in != null) {
            userInput = in.getString("key_user_input");

            // hasPinyin is only read back for language types 1 and 2; for other types the stored
            // flag is ignored.
            int checkResult = LanguageUtil.getLanguageType();
            if (checkResult == 1 || checkResult == 2) {
                hasPinyin = in.getBoolean("key_has_pinyin");
            }
        }
    }

    public void setUseDefaultText(boolean state) {
        // Takes effect on the next applyEntity call, not on the entity already shown.
        useDefaultText = state;
    }

    public void setmIsStickerText(boolean mIsStickerText) {
        // Takes effect on the next applyEntity call.
        this.isStickerText = mIsStickerText;
    }

    /**
     * Uses a string format in which center, size and color are brace-wrapped comma lists and the
     * angle is in radians.
     */
    public static class TextJsonHelper {

        /**
         * Color components are written as r, g, b, a fractions; for 0xFF0080FF that is {0.0,
         * 0.5019608, 1.0, 1.0}. The center uses ", " and the size "," as separators, which
         * decoding accepts because Float.parseFloat trims spaces.
         */
        public static String toJson(String text, float centerX, float centerY, float sizeX, float sizeY, float degree, int color) {
            JSONObject jsonObject = new JSONObject();
            try {
                //text
                jsonObject.put("text", text);
                //center
                jsonObject.put("center", "{" + centerX + ", " + centerY + "}");
                //size
                jsonObject.put("size", "{" + sizeX + "," + sizeY + "}");
                //angle
                jsonObject.put("angle", Math.toRadians(degree));
                // color
                jsonObject.put("color", "{" + Color.red(color) / 255.0f + ", " + Color.green(color) / 255.0f + ", " + Color.blue(color) / 255.0f + ", " + Color.alpha(color) / 255.0f + "}");
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException gives null, not a partial string.
                return null;
            }
            return jsonObject.toString();
        }

        /**
         * Filled by decodeAndApply with the normalized center and size and the angle in degrees.
         */
        public static class DecodedParams {
            public float centerX, centerY, size, angle;
            public int color;
            public String text;
        }

        /**
         * Does nothing for an empty string or a null view; compose must hold at least two entries.
         */
        public static void decodeAndApply(String json, StickerTextView stv, int[] compose, @Nullable DecodedParams outputTarget) {
            if (TextUtils.isEmpty(json) || stv == null) {
                return;
            }
            // A positive compose size overrides the view's own size as the divisor for
            // normalizing.
            int w = compose[0] > 0 ? compose[0] : stv.getWidth();
            int h = compose[1] > 0 ? compose[1] : stv.getHeight();
            try {
                JSONObject jsonObject = new JSONObject(json);
                /**
                 * JSON 格式：
                 *  "text" : 文字内容字符串
                 "center" : "{x方向偏移，y方向偏移}"
                 "size" : "{X方向文字大小，Y方向文字大小}"
                 "angle" : "旋转角弧度"  //90度即1.57f
                 "color" : "{r,g,b,alpha}"  //rgba 值的范围是 0-1.0
                 */
                {
                    //center
                    String centerStr = jsonObject.getString("center");
                    centerStr = centerStr.replace("{", "").replace("}", "");
                    String[] split = centerStr.split(",");
                    // With w 1080 and h 1920, "{540.0, 960.0}" gives a normalized center of (0.5,
                    // 0.5).
                    float centerX = Float.parseFloat(split[0]) / ((float) w);
                    float centerY = Float.parseFloat(split[1]) / ((float) h);
                    //size
                    String sizeStr = jsonObject.getString("size");
                    sizeStr = sizeStr.replace("{", "").replace("}", "");
                    split = sizeStr.split(",");
                    // Only the X size is read, and it is normalized by the width.
                    float size = Float.parseFloat(split[0]) / ((float) w);
                    //angle
                    float angle = (float) Math.toDegrees(jsonObject.getDouble("angle"));
                    //color
                    String colorStr = jsonObject.getString("color");
                    colorStr = colorStr.replace("{", "").replace("}", "");
                    split = colorStr.split(",");
                    // Stored order is r, g, b, a but Color.argb takes alpha first, hence the index
                    // order 3, 0, 1, 2; each fraction is truncated after scaling, so 0.502 becomes
                    // 128.
                    int color = Color.argb((int) (Float.parseFloat(split[3]) * 255), (int) (Float.parseFloat(split[0]) * 255), (int) (Float.parseFloat(split[1]) * 255), (int) (Float.parseFloat(split[2]) * 255));

                    Debug.debug("StickerTextView", "## Decoded compose: width: " + w + " normalized offset x： " + centerX);
                    // Without a drag entity the method stops here, so neither the text nor the
                    // output target is set.
                    DragImageView.DragImageEntity dragImageEntity = stv.getFirstDragImageEntity();
                    if (dragImageEntity == null) {
                        return;
                    }
                    // Position, size and angle are applied before the text, so they take effect
                    // even when no text is present.
                    stv.updateDragInfo(dragImageEntity, centerX, centerY, size, angle);
                    //text
                    String text = "";
                    // A missing text key is only logged, leaving the text empty.
                    try {
                        text = jsonObject.getString("text");
                    } catch (Exception e) {
                        Debug.error("StickerTextView", e);
                    }
                    // The color is applied only together with non-empty text, through the posted
                    // updateText render.
                    if (!TextUtils.isEmpty(text)) {
                        stv.updateText(stv.getCurrentTextEntity(), color, text, null, null);
                    }

                    // Filled only after everything above succeeded.
                    if (outputTarget != null) {
                        outputTarget.centerX = centerX;
                        outputTarget.centerY = centerY;
                        outputTarget.size = size;
                        outputTarget.angle = angle;
                        outputTarget.text = text;
                        outputTarget.color = color;
                    }
                }
            } catch (Exception e) {
                // Any parse failure, such as a missing key or too few comma parts, is logged;
                // updates made before it remain applied.
                Debug.error("StickerTextView", e);
                e.printStackTrace();
            }
        }
    }
}
