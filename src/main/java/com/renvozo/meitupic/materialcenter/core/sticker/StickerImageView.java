/*
 * Holds sticker text entities in a list shared by the whole class, renders the current one into a
 * preview bitmap, and places it on the photo by turning face landmarks into a StickerPlacement.
 * Adding an entity clones it into processedTextEntity and appends it to textEntityList.
 * addPreviewImageWithOptions then renders it through getPreviewBitmap and drawProcessedEntity,
 * asks createDragEntity for a placement, and hands both to addDragImage. Landmarks are computed
 * once and kept in the landmarks field for later calls. applyStickerToImage later pairs each drag
 * image with the text entity at the same index and blends a scaled, rotated copy of its bitmap
 * into the processed image.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 描述：贴入图片，Landmark贴图的主界面View。
 */

public class StickerImageView extends StickerBaseView {
    /**
     * Face landmarks of the first face, filled lazily by createDragEntity. Null means they are not
     * computed yet. An empty list means no face was found, which makes every landmark-based
     * placement come out null, because StickerPositionCalculator needs at least 171 points.
     */
    private ArrayList<PointF> landmarks = null;
    /**
     * Detection width reported by the face data, copied into each placement as detectWidth; it
     * stays 0 when no face was found.
     */
    private float faceDetectWidth;
    /**
     * Face data used to find landmarks; when there is no valid sourceImage it is replaced by the
     * pipeline's face data.
     */
    private FaceData faceData;
    /**
     * 处理后的贴纸模型
     */
    private TextEntity processedTextEntity;
    public StickerImageView(Context context) {
        super(context);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Saves nothing, so entities and cached landmarks live only in memory.
     */
    public void saveState(Bundle outState) {
        //空实现
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        //空实现
    }

    /***
     * 根据textEntity创建位置信息,每次只处理一个实体。
     */
    private DragImageView.StickerPlacement createDragEntity(TextEntity textEntity) {
        if (textEntity == null) {
            return null;
        }
        // Landmarks come from one of two sources. When sourceImage is a valid bitmap they are
        // computed here from faceData; otherwise they are taken from the procedure's pipeline.
        // Either way they are computed only while the field is still null.
        InterPoint interPoint = null;
        if (BitmapUtils.isValid(sourceImage)) {
            if (landmarks == null) {
                // An exception leaves landmarks null, so the next call tries again.
                try {
                    if (null != faceData && faceData.getFaceCount() > 0) {
                        interPoint = new InterPoint();
                        interPoint.run(sourceImage, faceData);
                    }
                    // Only face 0 is used, with the 171-point layout that every calculator method
                    // checks for.
                    if (interPoint != null && faceData != null && faceData.getFaceCount() > 0) {
                        landmarks = interPoint.getLandmarks(0, InterPoint.PointType.TYPE_171);
                        faceDetectWidth = faceData.getDetectWidth();
                    } else {
                        // The empty list marks that there is no face, so detection is not repeated
                        // on every call.
                        landmarks = new ArrayList<>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The procedure is held weakly; if it is gone, no placement can be made and null is
            // returned.
            WeakReference<ImageProcessProcedure> refer = procedureRef;
            if (refer == null) {
                return null;
            }
            ImageProcessProcedure mPartProcedure = refer.get();
            if (mPartProcedure == null) {
                return null;
            }
            if (landmarks == null) {
                faceData = mPartProcedure.mProcessPipeline.getFaceData();
                interPoint = mPartProcedure.mProcessPipeline.getInterPoint();
                if (interPoint != null && faceData != null && faceData.getFaceCount() > 0) {
                    landmarks = interPoint.getLandmarks(0, InterPoint.PointType.TYPE_171);
                    faceDetectWidth = faceData.getDetectWidth();
                } else {
                    landmarks = new ArrayList<>();
                }
            }
        }
        // stickPosition picks the calculator method, and values outside 1 to 15 leave the
        // placement null. The same landmark list is passed as both points and srcPoints. For
        // example, stickPosition 4 with stickLeftOrRight 2 goes to case 2 of createTempleEntity.
        DragImageView.StickerPlacement dragEntity = null;
        switch (textEntity.stickPosition) {
            case 1:
                dragEntity = StickerPositionCalculator.getInstance().createEyeEntity(textEntity.stickLeftOrRight, landmarks, landmarks, faceDetectWidth);
                break;
            case 2:
                dragEntity = StickerPositionCalculator.getInstance().createEarEntity(textEntity.stickLeftOrRight, landmarks, landmarks, faceDetectWidth);
                break;
            case 3:
                dragEntity = StickerPositionCalculator.getInstance().createLandmarkEntity(textEntity.stickLeftOrRight, landmarks, landmarks, faceDetectWidth);
                break;
            case 4:
                dragEntity = StickerPositionCalculator.getInstance().createTempleEntity(textEntity.stickLeftOrRight, landmarks, landmarks, faceDetectWidth);
                break;
            case 5:
                dragEntity = StickerPositionCalculator.getInstance().createNoseEntity(landmarks, landmarks, faceDetectWidth);
                break;
            case 6:
                dragEntity = StickerPositionCalculator.getInstance().createMouthEntity(textEntity.stickLeftOrRight, landmarks, landmarks, faceDetectWidth);
                break;
            case 7:
                dragEntity = StickerPositionCalculator.getInstance().createChinEntity(landmarks, landmarks, faceDetectWidth);
                break;
            case 8:
                dragEntity = StickerPositionCalculator.getInstance().createNoseBridgeEntity(landmarks, landmarks, faceDetectWidth);
                break;
            case 9:
            case 10:
            case 11:
                // Values 9 to 11 place the sticker in a nine-patch slot and need no landmarks, so
                // they work without a face.
                dragEntity = StickerPositionCalculator.getInstance().createNinePatchEntity(textEntity.stickPosition, textEntity.stickLeftOrRight);
                break;
            case 12:
                dragEntity = StickerPositionCalculator.getInstance().createCheekEntity(textEntity.stickLeftOrRight, landmarks, landmarks, faceDetectWidth);
                break;
            case 13:
                dragEntity = StickerPositionCalculator.getInstance().createForeheadEntity(landmarks, landmarks, faceDetectWidth);
                break;
            case 14:
                dragEntity = StickerPositionCalculator.getInstance().createEyeCenterEntity(landmarks, landmarks, faceDetectWidth);
                break;
            case 15:
                dragEntity = StickerPositionCalculator.getInstance().createJawEntity(textEntity.stickLeftOrRight, landmarks, landmarks, faceDetectWidth);
                break;
            default:
                break;
        }
        return dragEntity;
    }

    /**
     * Being static, this reads the list shared by every instance of the class.
     */
    public static int getTextEntityNum() {
        return textEntityList != null ? textEntityList.size() : 0;
    }

    /**
     * 方法功能：获取entity经过缩放和旋转后的位图
     * <br></br>
     *
     * @param entityIndex  entity的索引值
     * @param scale        entity应该放大或者缩小的比例
     * @param degree       顺时针旋转角度
     */
    public Bitmap getTransformedBitmap(int entityIndex, float scale, float degree) {
        // An index at or past the end of the list gives null.
        TextEntity textEntity = (textEntityList.size()> 0 && entityIndex < textEntityList.size())? textEntityList.get(entityIndex) : null;
        // The bitmap code below needs backgroundBitmap, so an entity without one, text-only
        // included, gives null.
        if (textEntity == null || textEntity.backgroundBitmap == null) {
            return null;
        }
        // Scale is applied first, then rotation, so createBitmap returns a bitmap sized to the
        // scaled and rotated bounds; for example, a 100x50 bitmap with scale 2 and degree 0
        // becomes 200x100.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        // Both pre-operations act on the source before the scale and rotation, so the result holds
        // a left-right mirror of the background bitmap.
        if (textEntity.isUserOptHorizontalFlip) {
            matrix.preScale(-1, 1);
            matrix.preTranslate(textEntity.backgroundBitmap.getWidth(),0);
        }
        Bitmap bitmap = Bitmap.createBitmap(textEntity.backgroundBitmap, 0, 0, textEntity.backgroundBitmap.getWidth(), textEntity.backgroundBitmap.getHeight(), matrix, true);
        // A Canvas needs a mutable bitmap, and createBitmap can return an immutable one, so it is
        // copied first.
        if (!bitmap.isMutable()){
            bitmap = bitmap.copy(bitmap.getConfig(), true);
        }

        Canvas canvas = new Canvas(bitmap);
        matrix.reset();
        //默认的最开始位置都设计成在中央
        matrix.postTranslate(bitmap.getWidth()/2 - textEntity.backgroundBitmap.getWidth()/2.0f, bitmap.getHeight()/2 - textEntity.backgroundBitmap.getHeight()/2.0f);
        matrix.postScale(scale, scale, bitmap.getWidth()/2, bitmap.getHeight()/2);
        matrix.postRotate(degree, bitmap.getWidth()/2, bitmap.getHeight()/2);
        canvas.setMatrix(matrix);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        return bitmap;
    }

    /**
     * Fits the entity into the view while keeping its aspect ratio, and centers it. The entity is
     * first translated so its center meets the view's center, then scaled by the smaller ratio
     * about that center. For a 200x100 view and a 400x100 entity, minScale is 0.5 and the
     * translation is (-100, 0), so the entity spans 0 to 200 across and 25 to 75 down.
     */
    public void drawProcessedEntity(Canvas canvas, int viewWidth,int viewHeight){
        if (processedTextEntity == null) {
            return;
        }
        // Saving and restoring leaves the caller's canvas transform unchanged after this draws.
        final int saveCount = canvas.save();

        final float minScale = Math.min(viewWidth * 1.0f / processedTextEntity.width, viewHeight * 1.0f / processedTextEntity.height);
        canvas.scale(minScale,minScale,viewWidth / 2.0f, viewHeight / 2.0f);
        Debug.d("gwtest","viewWidth:" + viewWidth + ",viewHeight:" + viewHeight);
        canvas.translate((viewWidth - processedTextEntity.width) / 2.0f,
                (viewHeight - processedTextEntity.height) / 2.0f);
        //左右镜像
        if (processedTextEntity.backgroundBitmap != null) {
            if (processedTextEntity.isUserOptHorizontalFlip) {
                // flipMatrix is reused across calls and reset each time so earlier transforms do
                // not accumulate.
                if (null == flipMatrix) {
                    flipMatrix = new Matrix();
                }
                flipMatrix.reset();
                flipMatrix.setScale(-1, 1); //水平翻转
                // Mirroring maps x to -x, and the translation by the bitmap width brings the image
                // back into the range 0 to width.
                flipMatrix.postTranslate(processedTextEntity.backgroundBitmap.getWidth(), 0);
                canvas.drawBitmap(processedTextEntity.backgroundBitmap, flipMatrix, null);
            } else {
                canvas.drawBitmap(processedTextEntity.backgroundBitmap, 0, 0, null);
            }
        }
        canvas.restoreToCount(saveCount);
    }
    
    public void addTextEntity(TextEntity textEntity, boolean isNewTextEntity) {
        addTextEntityWithOptions(textEntity, isNewTextEntity, true, false);
    }

    /**
     * A clone is stored instead of the caller's object. It becomes processedTextEntity and is
     * appended to textEntityList, so list indices and drag image indices must stay in step.
     * isNewTextEntity is passed on as the needResetPosition argument of
     * addPreviewImageWithOptions.
     */
    public void addTextEntityWithOptions(TextEntity textEntity, boolean isNewTextEntity, boolean needResetPosition, boolean immediately) {
        processedTextEntity = (TextEntity) textEntity.clone();
        textEntityList.add(processedTextEntity);
        addPreviewImageWithOptions(true, isNewTextEntity);
        // With immediately set, the view is shown at once; otherwise its visibility is left as is.
        if (immediately) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Returns false when the procedure is gone, when the processed image is invalid, or when any
     * entity yields no bitmap. In that last case, stickers before it have already been drawn into
     * the image.
     */
    public boolean applyStickerToImage(MaterialEntity materialEntity) {
        WeakReference<ImageProcessProcedure> refer = procedureRef;
        if (refer == null) {
            return false;
        }
        ImageProcessProcedure mPartProcedure = refer.get();
        if (mPartProcedure == null) {
            return false;
        }
        ArrayList<DragImageView.DragImageEntity> arrayList = getDragImageEntities();
        NativeBitmap processImage = mPartProcedure.getProcessedImage();
        if (BitmapUtils.isValid(processImage)) {
            final int processImageWidth = processImage.getWidth();
            final int processImageHeight = processImage.getHeight();
            // Drag image i is paired with text entity i, so both lists must keep the same order.
            for (int i = 0; i < arrayList.size(); i++) {
                DragImageView.DragImageEntity se = arrayList.get(i);
                // Scale, degree and center are derived by the base view from the drag entity and
                // the processed image size.
                final float scale = getScale(se, processImageWidth);
                final float degree = getDegree(se);
                Bitmap bitmapDest = getTransformedBitmap(i, scale, degree);
                if (bitmapDest == null) {
                    Debug.d(StickerImageView.class.getSimpleName(), "saveDragText method return null Bitmap , return false");
                    return false;
                }
                final float centerX = getCenterX(se, processImageWidth);
                final float centerY = getCenterY(se, processImageHeight);
                MteDrawTextProcessor.drawTextWithMultiply(processImage, bitmapDest, centerX, centerY, 1.0f, 0);
                // The transformed bitmap is created anew for each entity and recycled right after
                // blending.
                bitmapDest.recycle();
            }
            // After all stickers are drawn, the material's topic scheme is attached to the
            // procedure as extra data under the key image_process_extra__material.
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("image_process_extra__material", new TopicEntity().processTopicScheme(materialEntity.getTopicScheme()));
            mPartProcedure.appendExtraData(bundle);
            if (mPartProcedure.mProcessPipeline != null) {
                // The image pixels have changed, so the pipeline is told its face data may no
                // longer match.
                mPartProcedure.mProcessPipeline.markFaceDataCouldBeDirty();
            }
            return true;
        }
        return false;
    }

    public boolean addPreviewImage(boolean needResetPosition) {
        return addPreviewImageWithOptions(false, needResetPosition);
    }

    public boolean addPreviewImageWithOptions(boolean fromAddText, boolean needResetPosition) {
        // The preview is always taken from processedTextEntity, using the cache.
        Bitmap bitmap = getPreviewBitmap(processedTextEntity, true);
        if (bitmap == null) {
            Debug.d(StickerImageView.class.getSimpleName(), "getPreviewImage Bitmap null return false");
            return false;
        }
        TextEntity textEntity = getProcessedTextEntity();
        DragImageView.StickerPlacement dragImageEntity = createDragEntity(textEntity);
        if (dragImageEntity != null) {
            dragImageEntity.imageHash = textEntity.backgroundImagePath != null ? textEntity.backgroundImagePath.hashCode() : 0;
        }
        // A null placement is still passed on when none applies, for example a landmark position
        // with no face.
        addDragImage(fromAddText, bitmap, dragImageEntity, needResetPosition);
        return true;
    }

    /**
     * The canvas is sized from the argument's width and height, but drawProcessedEntity draws
     * processedTextEntity. When both are the same entity, minScale is 1 and the translation is 0,
     * so the entity fills the bitmap exactly.
     */
    public Bitmap getPreviewBitmap(TextEntity textEntity, boolean useCachedBitmap) {
        if (textEntity == null || (textEntity.backgroundBitmap == null && (textEntity.userOptEditableTextPieces == null || textEntity.userOptEditableTextPieces.size() <= 0)
                && (textEntity.userOptUneditableTextPieces == null || textEntity.userOptUneditableTextPieces.size() <= 0))) {
            return null;
        }
        // cacheKey stays -1 when the cache is skipped, and then nothing is stored.
        int cacheKey = -1;
        if (useCachedBitmap) {
            cacheKey = getBitmapCacheKey(textEntity);
            WeakReference<Bitmap> weakReference = bitmapCache.get(cacheKey);
            // A cached bitmap is reused only while it is still referenced and not recycled;
            // otherwise a fresh one is drawn and replaces the entry.
            if (weakReference != null && weakReference.get() != null && !weakReference.get().isRecycled()) {
                return weakReference.get();
            }
        }
        // Width and height are truncated to int, and createBitmap throws when either ends up below
        // 1.
        Bitmap bitmap = Bitmap.createBitmap((int) textEntity.width, (int) textEntity.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawProcessedEntity(canvas, (int)textEntity.width, (int)textEntity.height);
        if (useCachedBitmap) {
            bitmapCache.put(cacheKey, new WeakReference<>(bitmap));
        }
        return bitmap;
    }

    public void deleteCurrentEntity() {
        // deleteImage yields the index of the removed drag image, and negative values are skipped.
        // The entity at the same index is dropped so that the two lists stay aligned.
        int current = deleteImage();
        if (current >= 0 && textEntityList != null && textEntityList.size() > current) {
            textEntityList.remove(current);
        }
    }

    /**
     * 功能：将当前正在操作的文字模型进行横向反转，并重新刷新显示界面
     * <br></br>
     *
     * @param needResetPosition 是否重置位置
     */
    public void toggleHorizontalFlip(boolean needResetPosition) {
        // Requires processedTextEntity to be set. The flag is flipped, then the preview is
        // rendered again and re-added with a new placement.
        processedTextEntity.isUserOptHorizontalFlip = !processedTextEntity.isUserOptHorizontalFlip;
        addPreviewImage(needResetPosition);
    }

    public void setTextEntity(TextEntity textEntity) {
        // Replaces the current entity without adding it to textEntityList or rebuilding the
        // preview.
        processedTextEntity = textEntity;
    }

    @Override
    public TextEntity getCurrentTextEntity() {
        return super.getCurrentTextEntity();
    }

    public TextEntity getProcessedTextEntity() {
        return processedTextEntity;
    }

    @Override
    public ArrayList<TextEntity> getTextEntities() {
        return super.getTextEntities();
    }
}
