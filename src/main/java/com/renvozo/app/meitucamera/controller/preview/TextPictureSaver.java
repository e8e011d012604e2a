/*
 * Turns a captured photo into a saved file. prepareProcessing waits on PhotoProcessor.processLock
 * until CameraSession reports the original image ready, copies the pre-processed image under the
 * processed tag, and applies beauty, filter and drag texts to it. saveImage then draws a user name
 * watermark or a present icon plus a text overlay, may shrink the image, publishes a display
 * bitmap to CameraSession.keyCameraBitmap, writes the file and calls finishSave. processAndSave
 * chains those two steps, while saveWithText skips the native pipeline and saves a copy of
 * CameraSession.keySourceBitmap. The oSize array carries the result out: the saved width and
 * height on success, or -1, -1 on failure.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.app.meitucamera.controller.procedure.BeautyShapeApplier;
import com.renvozo.app.meitucamera.controller.procedure.CameraFilterApplier;
import com.renvozo.app.meitucamera.controller.procedure.ImageProcedure;
import com.renvozo.app.meitucamera.controller.postprocess.picture.TextEditState;
import com.renvozo.app.meitucamera.utils.PresentBitmapLoader;
import com.renvozo.app.meitucamera.utils.UserNameWatermarkGenerator;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.MemberCenterFragment;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.framework.abtest.AbTestFlags;
import com.renvozo.meitupic.framework.media.BitmapUtils;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextView;

/**
 * Every member except the private constructor is static, so callers use the class without creating
 * an instance.
 */
public class TextPictureSaver extends BaseActivityView {

    private TextPictureSaver(Activity activity) {
        super(activity);
    }

    /**
     * Draws textBitmap onto bitmap with the edit state's rotation, scale, averaged offset and
     * alpha. It returns false without drawing if the text bitmap is invalid or the state is null,
     * and saveImage ignores that return value.
     */
    private static boolean drawTextOnBitmap(@Nullable Bitmap bitmap, Bitmap textBitmap, @Nullable TextEditState textState) {
        if (BitmapUtil.isBitmapValid(textBitmap) && textState != null) {
            // Each translation is divided by the text bitmap's matching side and the two ratios
            // are averaged, e.g. translateX 800 on width 400 and translateY 200 on height 200 give
            // (2 + 1) / 2f = 1.5.
            float offsetFactor = ((textState.getTranslateX() / textBitmap.getWidth()) + (textState.getTranslateY() / textBitmap.getHeight())) / 2f;
            // Rotation is cut to int here; the scale is passed on as it is, so 1.8 stays 1.8.
            MteDrawTextProcessor.drawTextWithMultiply(bitmap, textBitmap, (int) textState.getRotation(), textState.getScale(), offsetFactor, textState.getAlpha());
            return true;
        }
        return false;
    }

    /**
     * Does the same work as drawTextOnBitmap, but draws onto a NativeBitmap; despite its name,
     * offsetY holds the same average of both translation ratios.
     */
    private static boolean drawTextOnNativeBitmap(@Nullable NativeBitmap bitmap, Bitmap textBitmap, @Nullable TextEditState textState) {
        if (BitmapUtil.isBitmapValid(textBitmap) && textState != null) {
            float offsetY = ((textState.getTranslateX() / textBitmap.getWidth()) + (textState.getTranslateY() / textBitmap.getHeight())) / 2f;
            MteDrawTextProcessor.drawTextWithMultiply(bitmap, textBitmap, (int) textState.getRotation(), textState.getScale(), offsetY, textState.getAlpha());
            return true;
        }
        return false;
    }

    /**
     * @return true 表示本次处理成功
     */
    public static boolean prepareProcessing(CameraFilter cameraFilter,
                                                  @Nullable StickerTextView stickerTextView,
                                                  @Nullable TextEntity textEntity,
                                                  float beautyShapeLevel) {
        // Blocks until the session marks the key process ready. It waits under the lock and
        // checks readiness again after every wakeup.
        synchronized (PhotoProcessor.processLock) {
            // 条件未满足时等待通知
            while (!CameraSession.getInstance().originalReady.value) {
                // If the thread is interrupted while waiting, the method returns false before any
                // procedure step runs, so processAndSave saves nothing.
                try {
                    PhotoProcessor.processLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // The steps below and saveImage both read the processed tag, so setting it as current here
        // fixes which image gets beauty, filter and texts.
        ImageProcedure procedure = ImageProcedure.getOriginalProcedure();
        procedure.setCurrent("tag_image_original__pre_processed")
                .copyTo("tag_image_original__processed")
                .setCurrent("tag_image_original__processed");
        // When AbTestFlags.enabled is true, both beauty and filter are skipped, and the processed
        // image stays a plain copy of the pre-processed one.
        if (!AbTestFlags.enabled) {
            // A stored beauty level of -1 leads to an applyBeautyShape(0f) call whose result is
            // ignored. Any other level applies the given beautyShapeLevel and aborts with false if
            // that fails.
            boolean hasBeauty = CameraSettings.beautyLevel.getValue() != -1;
            boolean hasFilter = cameraFilter != null;
            if (hasBeauty) {
                if (!BeautyShapeApplier.applyBeautyShape(beautyShapeLevel)) {
                    return false;
                }
            } else {
                BeautyShapeApplier.applyBeautyShape(0f);
            }
            // A null filter skips this step; a filter that fails to apply makes the whole
            // preparation return false.
            if (hasFilter) {
                if (!CameraFilterApplier.applyFilter(cameraFilter)) {
                    return false;
                }
            }
        }

        // Drag texts go into the processed native bitmap only when the view and entity are both
        // present, the material id is not 2004100000L, and the editable content is neither empty
        // nor entirely default.
        if (stickerTextView != null && textEntity != null && textEntity.getMaterialId() != 2004100000L &&
                !textEntity.isEditableContentEmpty() && !textEntity.isAllTextContentDefault()) {
            NativeBitmap originBitmap = procedure.getBitmap("tag_image_original__processed");
            stickerTextView.composeDragTexts(originBitmap);
        }
        return true;
    }

    /**
     * @return true 表示本次处理成功
     **/
    public static boolean processAndSave(String VCUserName,
                                         boolean isAddShowMtIcon,
                                         String savePath,
                                         CameraFilter cameraFilter,
                                         @Nullable StickerTextView stickerTextView,
                                         @Nullable TextEntity textEntity,
                                         float beautyShapeLevel,
                                         boolean notifyMediaScanner,
                                         int maxLongEdge,
                                         @NonNull int[] oSize, //这是输出的结果，调用者可以依据结果是否是-1来判断是否处理成功
                                         Bitmap textBitmap,
                                         TextEditState textEditState) {
        // Saves with useCurrentBitmap false, so the null source bitmap is never read. If
        // preparation fails, oSize is not written and keeps whatever the caller put in it.
        if (prepareProcessing(cameraFilter, stickerTextView, textEntity, beautyShapeLevel)) {
            return saveImage(VCUserName, isAddShowMtIcon, savePath, notifyMediaScanner, maxLongEdge, false, null, oSize, textBitmap, textEditState);
        }
        return false;
    }

    /**
     * @return true 表示本次处理成功
     **/
    public static boolean saveWithText(final String VCUserName,
                                        boolean isAddShowMtIcon,
                                        final String savePath,
                                        @Nullable StickerTextView stickerTextView,
                                        @Nullable TextEntity textEntity,
                                        boolean notifyMediaScanner,
                                        int maxLongEdge,
                                        @NonNull int[] oSize,
                                        @Nullable Bitmap textBitmap,
                                        @Nullable TextEditState textEditState) {
        // With no view, no entity, or the 2004100000L material id, the session's source bitmap is
        // saved as it is, without drag texts.
        if (stickerTextView == null || textEntity == null || textEntity.getMaterialId() == 2004100000L) {
            return saveImage(VCUserName, isAddShowMtIcon, savePath, notifyMediaScanner, maxLongEdge, true, CameraSession.getInstance().keySourceBitmap.value, oSize, textBitmap, textEditState);
        }
        // Empty or all-default text content takes the same untouched-source path as above.
        if (textEntity.isEditableContentEmpty() || textEntity.isAllTextContentDefault()) {
            return saveImage(VCUserName, isAddShowMtIcon, savePath, notifyMediaScanner, maxLongEdge, true, CameraSession.getInstance().keySourceBitmap.value, oSize, textBitmap, textEditState);
        }
        // Drag texts are drawn onto a mutable ARGB_8888 copy, so the session's keySourceBitmap
        // itself is left unchanged.
        Bitmap sourceBitmap = CameraSession.getInstance().keySourceBitmap.value.copy(Bitmap.Config.ARGB_8888, true);
        stickerTextView.drawDragTextsOnto(sourceBitmap);
        return saveImage(VCUserName, isAddShowMtIcon, savePath, notifyMediaScanner, maxLongEdge, true, sourceBitmap, oSize, textBitmap, textEditState);
    }

    /**
     * @return true 表示本次处理成功
     */
    public static boolean saveImage(
            final String VCUserName,
            boolean isAddShowMtIcon,
            final String savePath,
            boolean notifyMediaScanner,
            int maxLongEdge,
            boolean useCurrentBitmap,
            Bitmap sourceBitmap,
            @NonNull int[] oSize,
            @Nullable Bitmap textBitmap,
            @Nullable TextEditState textEditState) {
        // With false, the image is the processed native bitmap from the original procedure and
        // sourceBitmap is ignored. With true, all drawing happens on a copy of sourceBitmap.
        if (!useCurrentBitmap) {
            try {
                ImageProcedure procedure = ImageProcedure.getOriginalProcedure()
                        .setCurrent("tag_image_original__processed");
                NativeBitmap nativeBitmap = procedure.getBitmap("tag_image_original__processed");
                // If the native bitmap is invalid, nothing is drawn or written; control falls
                // through to the -1, -1 return after the try block.
                if (com.renvozo.image_process.BitmapUtils.isValid(nativeBitmap)) {
                    boolean userIdImageDrawed = false;
                    int screenWidth = DensityUtils.getScreenWidth();
                    // Keeps the image's aspect ratio at screen width, e.g. a 4000 by 3000 image on
                    // a 1080-wide screen gives 1080 * 0.75 = 810.
                    int screenHeight = (int) (screenWidth * (1f * nativeBitmap.getHeight() / nativeBitmap.getWidth()));

                    // The watermark is sized to the image width and drawn with half its width plus
                    // 20 and half its height plus 22 as arguments, e.g. 120 and 42 for a 200 by 40
                    // watermark.
                    if (!TextUtils.isEmpty(VCUserName)) {
                        Bitmap userNameBitmap = UserNameWatermarkGenerator.createWatermark(BaseApplication.getApplication(), VCUserName, nativeBitmap.getWidth());
                        if (BitmapUtil.isBitmapValid(userNameBitmap)) {
                            MteDrawTextProcessor.drawTextWithMultiply(nativeBitmap, userNameBitmap,
                                    userNameBitmap.getWidth() / 2 + 20, userNameBitmap.getHeight() / 2 + 22, 1, 0);
                            userIdImageDrawed = true;
                        }
                    }

                    // The present icon is drawn only if no user name watermark was drawn, so at
                    // most one of the two appears on the image.
                    if (isAddShowMtIcon && !userIdImageDrawed) {
                        //写入自定义bitmap
                        Bitmap presentBitmap = PresentBitmapLoader.createPresentBitmap(BaseApplication.getApplication(), nativeBitmap.getWidth(), nativeBitmap.getHeight());
                        if (BitmapUtil.isBitmapValid(presentBitmap)) {
                            MteDrawTextProcessor.drawTextWithMultiply(nativeBitmap, presentBitmap,
                                    presentBitmap.getWidth() / 2, nativeBitmap.getHeight() - presentBitmap.getHeight() / 2, 1, 0);
                        }
                    }
                    // The text overlay is drawn after the watermark or icon, on the same native
                    // bitmap.
                    if (BitmapUtil.isBitmapValid(textBitmap) && textEditState != null) {
                        drawTextOnNativeBitmap(nativeBitmap, textBitmap, textEditState);
                    }
                    if (maxLongEdge != -1) {//-1表示不做尺寸上的限制
                        NativeBitmap targetNativeBitmap;
                        int width = nativeBitmap.getWidth();
                        int height = nativeBitmap.getHeight();
                        int longEdge = width >= height ? width : height;
                        // Scales the long edge down to the limit and the short edge by the same
                        // ratio, e.g. 4000 by 3000 with a limit of 2048 gives 2048 by 2048 * 3000
                        // / 4000 = 1536. Multiplying before the integer division keeps precision.
                        if (longEdge > maxLongEdge) {//scale to maxLongEdge,if the size of origin picture is larger than maxLongEdge
                            if (longEdge == width) {//scale to the maxLongEdge of width
                                targetNativeBitmap = nativeBitmap.scale(maxLongEdge, maxLongEdge * height / width);
                            } else {
                                targetNativeBitmap = nativeBitmap.scale(maxLongEdge * width / height, maxLongEdge);
                            }
                            // When the screen is wider than the image, the whole scaled image
                            // becomes keyCameraBitmap; otherwise a screenWidth by screenHeight
                            // version does.
                            if (screenWidth > targetNativeBitmap.getWidth()) {
                                CameraSession.getInstance().keyCameraBitmap.value = targetNativeBitmap.getImage();
                            } else {
                                CameraSession.getInstance().keyCameraBitmap.value = targetNativeBitmap.getImage(screenWidth, screenHeight);
                            }
                            // Writes the scaled image at quality 100, and oSize receives the
                            // scaled size. Both native bitmaps are recycled whether or not the
                            // write succeeded.
                            boolean saved = MteImageLoader.saveImageToDisk(targetNativeBitmap, savePath, 100);
                            oSize[0] = saved ? targetNativeBitmap.getWidth() : -1;
                            oSize[1] = saved ? targetNativeBitmap.getHeight() : -1;

                            if (saved && notifyMediaScanner) {
                                BitmapUtils.notifyMediaScanner(savePath, BaseApplication.getApplication());
                            }
                            targetNativeBitmap.recycle();
                            nativeBitmap.recycle();
                            return saved && finishSave(savePath, oSize);
                        } else {//origin picture is smaller than maxLongEdge,nothing to do but save
                            if (screenWidth > nativeBitmap.getWidth()) {
                                CameraSession.getInstance().keyCameraBitmap.value = nativeBitmap.getImage();
                            } else {
                                CameraSession.getInstance().keyCameraBitmap.value = nativeBitmap.getImage(screenWidth, screenHeight);
                            }
                        }
                    } else {//不进行图片尺寸限制
                        if (screenWidth > nativeBitmap.getWidth()) {
                            CameraSession.getInstance().keyCameraBitmap.value = nativeBitmap.getImage();
                        } else {
                            CameraSession.getInstance().keyCameraBitmap.value = nativeBitmap.getImage(screenWidth, screenHeight);
                        }
                    }
                    // Saves the current procedure bitmap and then releases it. A failed write
                    // gives -1, -1 and false; finishSave runs only after a successful one.
                    boolean saved = MteImageLoader.saveImageToDisk(nativeBitmap, savePath, 100);
                    oSize[0] = saved ? nativeBitmap.getWidth() : -1;
                    oSize[1] = saved ? nativeBitmap.getHeight() : -1;
                    if (saved && notifyMediaScanner) {
                        BitmapUtils.notifyMediaScanner(savePath, BaseApplication.getApplication());
                    }
                    procedure.recycleCurrent();
                    return saved && finishSave(savePath, oSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
                oSize[0] = -1;
                oSize[1] = -1;
                return false;
            }
            // Reached only when the processed native bitmap was invalid.
            oSize[0] = -1;
            oSize[1] = -1;
            return false;
        } else {
            try {
                // An invalid sourceBitmap skips everything and ends in the -1, -1 return after the
                // try block.
                if (BitmapUtil.isBitmapValid(sourceBitmap)) {
                    boolean saveSuccess = false;
                    // Reassigning the parameter to a mutable copy means no drawing touches the
                    // caller's bitmap, including the keySourceBitmap passed in by saveWithText.
                    sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // In this branch the text overlay is drawn before the watermarks, the reverse
                    // of the native branch. An invalid textBitmap is skipped inside
                    // drawTextOnBitmap.
                    if (textEditState != null) {
                        drawTextOnBitmap(sourceBitmap, textBitmap, textEditState);
                    }
                    // Both branches set keyCameraBitmap and write a JPEG; this one first draws the
                    // user name watermark or, if that was not drawn, the present icon.
                    if (!TextUtils.isEmpty(VCUserName) || isAddShowMtIcon) {
                        //写入 VCUserName
                        boolean userIdImageDrawed = false;
                        if (!TextUtils.isEmpty(VCUserName)) {
                            Bitmap userNameBitmap = UserNameWatermarkGenerator.createWatermark(BaseApplication.getApplication(), VCUserName, sourceBitmap.getWidth());
                            if (BitmapUtil.isBitmapValid(userNameBitmap)) {
                                MteDrawTextProcessor.drawTextWithMultiply(sourceBitmap, userNameBitmap,
                                        userNameBitmap.getWidth() / 2 + 20, userNameBitmap.getHeight() / 2 + 22, 1, 0);
                                userIdImageDrawed = true;
                            }
                        }
                        if (isAddShowMtIcon && !userIdImageDrawed) {
                            //写入自定义bitmap
                            Bitmap presentBitmap = PresentBitmapLoader.createPresentBitmap(BaseApplication.getApplication(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            if (BitmapUtil.isBitmapValid(presentBitmap)) {
                                MteDrawTextProcessor.drawTextWithMultiply(sourceBitmap, presentBitmap,
                                        presentBitmap.getWidth() / 2, sourceBitmap.getHeight() - presentBitmap.getHeight() / 2, 1, 0);
                            }
                        }
                        // keyCameraBitmap is set before the write, so it holds the drawn copy even
                        // if saving fails.
                        CameraSession.getInstance().keyCameraBitmap.value = sourceBitmap;
                        saveSuccess = BitmapUtil.saveBitmap(sourceBitmap, savePath, Bitmap.CompressFormat.JPEG);
                        if (saveSuccess) {
                            oSize[0] = sourceBitmap.getWidth();
                            oSize[1] = sourceBitmap.getHeight();
                        }
                    } else {
                        CameraSession.getInstance().keyCameraBitmap.value = sourceBitmap;
                        saveSuccess = BitmapUtil.saveBitmap(sourceBitmap, savePath, Bitmap.CompressFormat.JPEG);
                        if (saveSuccess) {
                            oSize[0] = sourceBitmap.getWidth();
                            oSize[1] = sourceBitmap.getHeight();
                        }
                    }

                    // A failed write returns here, before the media scanner and finishSave run.
                    if (!saveSuccess) {
                        oSize[0] = -1;
                        oSize[1] = -1;
                        return false;
                    }
                    if (notifyMediaScanner) {
                        BitmapUtils.notifyMediaScanner(savePath, BaseApplication.getApplication());
                    }
                    // finishSave runs only after the JPEG write succeeded.
                    return finishSave(savePath, oSize);
                }
            } catch (Exception e) {
                // Any exception while copying, drawing or writing reports -1, -1 and returns
                // false.
                e.printStackTrace();
                oSize[0] = -1;
                oSize[1] = -1;
                return false;
            }
            oSize[0] = -1;
            oSize[1] = -1;
            return false;
        }
    }

    /**
     * 保存完成后的收尾处理
     * @return true 表示本次处理成功
     */
    private static boolean finishSave(String savePath, @NonNull int[] oSize) {
        // Reports the saved path to MemberCenterFragment.onPictureSaved. If that throws, oSize is
        // reset to -1, -1 and false is returned, even though the file is already on disk.
        try {
            MemberCenterFragment.onPictureSaved(savePath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            oSize[0] = -1;
            oSize[1] = -1;
            return false;
        }
    }
}
