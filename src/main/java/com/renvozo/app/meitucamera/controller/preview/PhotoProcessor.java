/*
 * Turns a captured camera picture, an album file or the current preview bitmap into the preview
 * and full-size images the camera screen shows, running face-based beauty steps on a worker
 * thread. Public entry points pick a source through startLoad, which resets the readiness flags on
 * the shared CameraSession singleton and then runs either processPreview (a scaled preview, then
 * processOriginal on the full-size image) or loadImageAsync (one pass on the full-size image).
 * Each stage posts a CountEvent and raises readiness flags that other code polls. processLock
 * orders full-size processing; each finishing pass notifies one waiter.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.controller.procedure.ImageProcedure;
import com.renvozo.app.meitucamera.event.CountEvent;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.metadata.BuiltinParamsCache;
import com.renvozo.app.metadata.ExifTagNames;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ExifUtils;
import com.renvozo.image_process.FaceDetectBridge;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraBitmapUtils;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.framework.abtest.AbTestFlags;
import com.renvozo.mtxx.resolution.ImageResampler;
import com.renvozo.mtxx.global.config.AppSettings;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Owns no image state of its own; everything goes through CameraSession and the two shared
 * ImageProcedure instances, so each load overwrites the previous one.
 */
public class PhotoProcessor extends BaseActivityView {
    /**
     * Sent to the UI handler when a load fails; arg1 is 1 for album-file loads and 0 for camera
     * loads, so the receiver can tell the two apart.
     */
    public static final int loadFailedMessage = BaseActivityView.allocateUniqueMessageWhat();
    // Guards processing of the original image; waiters are notified when it finishes.
    public static final Object processLock = new Object();
    static final String tag = PhotoProcessor.class.getSimpleName();

    public PhotoProcessor(@NonNull Activity activity) {
        super(activity);
    }

    // Decodes the picture, builds the preview and then processes the full-size original.
    private void processPreview(boolean resetRatio, boolean saveToPrivate, String filePath, boolean withFD) {
        // Picks the decode step. An album load (resetRatio without saveToPrivate) reads the file.
        // Otherwise, with resetRatio false, the camera bytes are decoded even when saveToPrivate
        // is set, but that failure only aborts when saveToPrivate is false; reuseCurrentBitmap
        // then checks the existing preview when saveToPrivate is set. Each abort raises
        // previewReady so nothing waiting on it hangs.
        if (resetRatio && !saveToPrivate) {
            if (!loadImageFromFile(filePath)) {
                CameraSession.getInstance().previewReady.value = true;
                return;
            }
        } else {
            if (!resetRatio && !loadFromCameraData() && !saveToPrivate) {
                CameraSession.getInstance().previewReady.value = true;
                return;
            }
            if (saveToPrivate && !reuseCurrentBitmap() && !resetRatio) {
                CameraSession.getInstance().previewReady.value = true;
                return;
            }
        }
        try {
            ImageProcedure imgProc = ImageProcedure.getPreviewProcedure();
            // The full-size source is chosen in the same order as above: captured bytes (rotated,
            // mirrored, then cropped to cropRect), the current preview bitmap, or the album image
            // after a possible higher-resolution reload.
            if (!resetRatio && CameraSession.getInstance().capturedImage != null && !saveToPrivate) {
                imgProc.createFromBytes("tag_image_original", CameraSession.getInstance().capturedImage,
                        CameraSession.getInstance().orientation.value.intValue(), CameraSession.getInstance().mirrored.value);
                ImageEditProcessor.cut(imgProc.getBitmap("tag_image_original"), CameraSession.getInstance().cropRect.value);
            } else if (saveToPrivate && BitmapUtil.isBitmapValid(CameraSession.getInstance().previewBitmap.value)) {
                imgProc.createFromBitmap("tag_image_original", CameraSession.getInstance().previewBitmap.value);
            } else if (resetRatio && BitmapUtils.isValid(CameraSession.getInstance().albumImage.value)) {
                reloadScaledImage();
                imgProc.createFromNative("tag_image_original", CameraSession.getInstance().albumImage.value);
            }
            // The preview is a scaled copy of the original. Only the scaled tag stays in this
            // procedure; removeBitmap hands the full-size bitmap to the original procedure that
            // processOriginal reads.
            int[] previewSize = ImageSizes.computeScaledSize(imgProc.getBitmap("tag_image_original"));
            imgProc.setCurrent("tag_image_original").scaleTo("tag_image_preview", previewSize[0], previewSize[1]);
            ImageProcedure.getOriginalProcedure().createFromNative("tag_image_original", imgProc.removeBitmap("tag_image_original"));
            NativeBitmap nativeBitmap = imgProc.getBitmap("tag_image_preview");
            // With saveToPrivate the current preview bitmap is kept; it is also the source of this
            // pass.
            if (!saveToPrivate) {
                CameraSession.getInstance().previewBitmap.value = nativeBitmap.getImage();
            }
            if (withFD) {
                CameraSession.getInstance().faceData.value = FaceDetectBridge.detectFaces(nativeBitmap);
                InterPoint interPoint = null;
                // faceData may be null or empty when detection finds nothing; every face-only step
                // below is skipped then, and interPoint stays null for the later calls.
                boolean hasFace = CameraSession.getInstance().faceData != null
                        && CameraSession.getInstance().faceData.value != null
                        && CameraSession.getInstance().faceData.value.getFaceCount() > 0;
                if (hasFace) {
                    interPoint = new InterPoint();
                    interPoint.run(imgProc.getBitmap("tag_image_preview"), CameraSession.getInstance().faceData.value);
                    boolean ratioLocked = CameraSettings.isRatioLocked();
                    // This material always turns the beauty effects on.
                    boolean beautyMaterial = CameraSession.getInstance().selectedSticker.value != null
                            && CameraSession.getInstance().selectedSticker.value.getMaterialId() == 200199999L;
                    float faceIntensity;
                    // Intensity comes from the face-lift slider divided by 100 (a value of 60
                    // gives 0.6) only when the ratio is locked on a non-album load, or the
                    // selected material matches; all other cases use 0.2.
                    if (ratioLocked) {
                        if (resetRatio) {
                            faceIntensity = 0.2F;
                        } else {
                            faceIntensity = CameraSettings.arFaceLiftIntensity.getIntValue().intValue() / 100.0F;
                        }
                    } else if (beautyMaterial) {
                        faceIntensity = CameraSettings.arFaceLiftIntensity.getIntValue().intValue() / 100.0F;
                    } else {
                        faceIntensity = 0.2F;
                    }
                    // The shape steps receive this flag alongside the intensity.
                    boolean shapeEnabled = ratioLocked || CameraSettings.beautyShape.getBooleanValue() || beautyMaterial;
                    // Shaping runs on a copy, so the unshaped preview tag stays available. The
                    // reshaped result becomes the base for spot removal.
                    ImageProcedure shaped = imgProc.setCurrent("tag_image_preview")
                            .copyTo("tag_image_preview__beauty_shape_processed")
                            .setCurrent("tag_image_preview__beauty_shape_processed")
                            .faceWrap(interPoint, faceIntensity, shapeEnabled)
                            .zoomEyes(interPoint, faceIntensity, shapeEnabled)
                            .scaleNose(interPoint, faceIntensity, shapeEnabled)
                            .scaleMouth(interPoint, faceIntensity, shapeEnabled)
                            .reshapeFace(interPoint, faceIntensity, shapeEnabled);
                    FaceData faceData = CameraSession.getInstance().faceData.value;
                    boolean removeAcne = CameraSettings.removeAcne.getBooleanValue() || beautyMaterial;
                    // The spot-removal result is stored as the pre-processed tag that the
                    // dark-circle and skin steps below continue from.
                    shaped.removeSpots(faceData, interPoint, removeAcne).copyTo("tag_image_preview__pre_processed");
                } else {
                    // Without a face both derived tags are plain copies, so the tag names read
                    // later always exist.
                    imgProc.setCurrent("tag_image_preview").copyTo("tag_image_preview__beauty_shape_processed")
                            .copyTo("tag_image_preview__pre_processed");
                }
                // The dark-circle strength is read from the built-in parameter tree at the given
                // keys. Skin beautifying then runs on the same current tag.
                imgProc.setCurrent("tag_image_preview__pre_processed")
                        .removeBlackEyes(CameraSession.getInstance().faceData.value, interPoint,
                                BuiltinParamsCache.getParams("相机").dictForKey("处理").dictForKey("淡化黑眼圈")
                                        .floatValueForKey("alpha"), true)
                        .beautifySkin(CameraSession.getInstance().faceData.value, interPoint, false, 1.0F, true);
            } else {
                // Without face detection both tags are filled with unmodified copies for the same
                // reason.
                imgProc.setCurrent("tag_image_preview").copyTo("tag_image_preview__beauty_shape_processed")
                        .copyTo("tag_image_preview__pre_processed");
            }
            // The preview is flagged ready before full-size work starts, so the screen can show it
            // while processOriginal runs on this same worker thread.
            CameraSession.getInstance().previewReady.value = true;
            EventBus.getDefault().post(new CountEvent(2, true));
            if (resetRatio) {
                EventLogger.onEvent(CameraStatsEvents.CAMERA_ALBUM_CHOOSE);
            }
            // resetRatio is passed on so the full-size pass chooses the same intensity as the
            // preview.
            processOriginal(resetRatio);
        } catch (Exception ex) {
            Debug.debug(tag, ex);
            Message msg = getUiHandler().obtainMessage(loadFailedMessage);
            if (resetRatio) {
                msg.arg1 = 1;
            }
            msg.sendToTarget();
            EventBus.getDefault().post(new CountEvent(2, false));
        } finally {
            // Runs on success and failure alike, so waiters on previewReady are always released
            // once this method gets past the decode step.
            CameraSession.getInstance().previewReady.value = true;
        }
    }

    /**
     * Repeats the preview's beauty chain on the full-size bitmap, reusing the face data found on
     * the preview. Runs under processLock and flags originalReady false while working. The
     * intensity defaults to 0.2, and useDefaultIntensity keeps it there when the ratio is locked.
     */
    private void processOriginal(boolean useDefaultIntensity) {
        float faceIntensity = 0.2F;
        synchronized (processLock) {
            CameraSession.getInstance().originalReady.value = false;
            ImageProcedure imgProc = ImageProcedure.getOriginalProcedure();
            InterPoint interPoint = null;
            try {
                boolean hasFace = CameraSession.getInstance().faceData != null
                        && CameraSession.getInstance().faceData.value != null
                        && CameraSession.getInstance().faceData.value.getFaceCount() > 0;
                if (hasFace) {
                    interPoint = new InterPoint();
                    interPoint.run(imgProc.getBitmap("tag_image_original"), CameraSession.getInstance().faceData.value);
                    // Tags pinned here are released together by releasePinned in the finally
                    // block, whether or not a step throws.
                    imgProc.pin("tag_image_original");
                    boolean ratioLocked = CameraSettings.isRatioLocked();
                    // This material always turns the beauty effects on.
                    boolean beautyMaterial = CameraSession.getInstance().selectedSticker.value != null
                            && CameraSession.getInstance().selectedSticker.value.getMaterialId() == 200199999L;
                    // Same choice as in processPreview. Example: ratio locked, slider 40, not an
                    // album load gives 0.4; an album load keeps 0.2.
                    if (ratioLocked) {
                        if (!useDefaultIntensity) {
                            faceIntensity = CameraSettings.arFaceLiftIntensity.getIntValue().intValue() / 100.0F;
                        }
                    } else if (beautyMaterial) {
                        faceIntensity = CameraSettings.arFaceLiftIntensity.getIntValue().intValue() / 100.0F;
                    }
                    boolean shapeEnabled = ratioLocked || CameraSettings.beautyShape.getBooleanValue() || beautyMaterial;
                    ImageProcedure shaped = imgProc.setCurrent("tag_image_original")
                            .copyTo("tag_image_original__beauty_shape_processed")
                            .pin("tag_image_original__beauty_shape_processed")
                            .setCurrent("tag_image_original__beauty_shape_processed")
                            .faceWrap(interPoint, faceIntensity, shapeEnabled)
                            .zoomEyes(interPoint, faceIntensity, shapeEnabled)
                            .scaleNose(interPoint, faceIntensity, shapeEnabled)
                            .scaleMouth(interPoint, faceIntensity, shapeEnabled)
                            .reshapeFace(interPoint, faceIntensity, shapeEnabled);
                    FaceData faceData = CameraSession.getInstance().faceData.value;
                    boolean removeAcne = CameraSettings.removeAcne.getBooleanValue() || beautyMaterial;
                    shaped.removeSpots(faceData, interPoint, removeAcne).copyTo("tag_image_original__pre_processed");
                } else {
                    imgProc.setCurrent("tag_image_original").copyTo("tag_image_original__beauty_shape_processed")
                            .copyTo("tag_image_original__pre_processed");
                }
                // The finished full-size result lives in the pinned pre-processed tag, after
                // dark-circle removal and skin beautifying.
                imgProc.setCurrent("tag_image_original__pre_processed").pin("tag_image_original__pre_processed")
                        .removeBlackEyes(CameraSession.getInstance().faceData.value, interPoint,
                                BuiltinParamsCache.getParams("相机").dictForKey("处理").dictForKey("淡化黑眼圈")
                                        .floatValueForKey("alpha"), true)
                        .beautifySkin(CameraSession.getInstance().faceData.value, interPoint, false, 1.0F, true);
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.error(tag, ex);
            } finally {
                // releasePinned, the ready flag and notify run in this order under the lock, so a
                // woken waiter sees originalReady true.
                imgProc.releasePinned();
                CameraSession.getInstance().originalReady.value = true;
                processLock.notify();
            }
        }
    }

    /**
     * Common path for all public load entry points. The A/B flag routes to the single-pass loader
     * instead.
     */
    private void startLoad(boolean withFD, boolean resetRatio, String filePath, boolean saveToPrivate) {
        if (AbTestFlags.enabled) {
            loadImageAsync(withFD, resetRatio, filePath, saveToPrivate);
            return;
        }
        // saveToPrivate keeps the current preview bitmap and flags, because that pass reprocesses
        // the bitmap already on screen.
        if (!saveToPrivate) {
            CameraSession.getInstance().previewBitmap.value = null;
            CameraSession.getInstance().previewReady.value = false;
            CameraSession.getInstance().originalReady.value = false;
            CameraSession.getInstance().displayReady.value = false;
        }
        // All decoding and processing happens off the calling thread.
        TaskExecutor.getInstance().execute(() -> processPreview(resetRatio, saveToPrivate, filePath, withFD));
    }

    /**
     * Shows a ready-made bitmap with no face processing: all three readiness flags go true at
     * once, and old EXIF data is dropped because it belongs to the previous image. The runnable
     * runs on both success and failure.
     */
    private static void applyBitmap(Bitmap bitmap, Runnable runnable) {
        if (BitmapUtil.isBitmapValid(bitmap)) {
            CameraSession.getInstance().previewBitmap.value = bitmap;
            CameraSession.getInstance().exifData.value = null;
            // Height over width, e.g. a 3000×4000 bitmap gives 1.333.
            CameraSession.getInstance().aspectRatio.value = (float) bitmap.getHeight() / bitmap.getWidth();
            CameraSession.getInstance().previewReady.value = true;
            CameraSession.getInstance().originalReady.value = true;
            CameraSession.getInstance().displayReady.value = true;
            EventBus.getDefault().post(new CountEvent(1, true));
        } else {
            EventBus.getDefault().post(new CountEvent(1, false));
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Single-pass variant. Works directly on the full-size original inside processLock, with no
     * scaled preview and no face reshaping or skin beautifying. Only spot removal (when a face
     * exists) and dark-circle removal are applied, and previewBitmap is taken from the full-size
     * image.
     */
    void loadImageAsync(final boolean withFD, final boolean resetRatio, final String filePath, final boolean saveToPrivate) {
        if (!saveToPrivate) {
            CameraSession.getInstance().previewBitmap.value = null;
            CameraSession.getInstance().previewReady.value = false;
            CameraSession.getInstance().originalReady.value = false;
            CameraSession.getInstance().displayReady.value = false;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (resetRatio && !saveToPrivate) {
                    if (!PhotoProcessor.this.loadImageFromFile(filePath)) {
                        CameraSession.getInstance().previewReady.value = true;
                        return;
                    }
                } else {
                    if (!resetRatio && !PhotoProcessor.this.loadFromCameraData() && !saveToPrivate) {
                        CameraSession.getInstance().previewReady.value = true;
                        return;
                    }
                    if (saveToPrivate && !PhotoProcessor.this.reuseCurrentBitmap() && !resetRatio) {
                        CameraSession.getInstance().previewReady.value = true;
                        return;
                    }
                }
                // The whole pass, including detection, holds processLock. Anyone waiting on the
                // lock for the original is blocked until the finally block notifies.
                ImageProcedure imgProc = ImageProcedure.getOriginalProcedure();
                synchronized (PhotoProcessor.processLock) {
                    try {
                        CameraSession.getInstance().originalReady.value = false;
                        if (!resetRatio && CameraSession.getInstance().capturedImage != null && !saveToPrivate) {
                            imgProc.createFromBytes("tag_image_original", CameraSession.getInstance().capturedImage,
                        CameraSession.getInstance().orientation.value.intValue(), CameraSession.getInstance().mirrored.value);
                            ImageEditProcessor.cut(imgProc.getBitmap("tag_image_original"), CameraSession.getInstance().cropRect.value);
                        } else if (saveToPrivate
                                && BitmapUtil.isBitmapValid(CameraSession.getInstance().previewBitmap.value)) {
                            imgProc.createFromBitmap("tag_image_original", CameraSession.getInstance().previewBitmap.value);
                        } else if (resetRatio && BitmapUtils.isValid(CameraSession.getInstance().albumImage.value)) {
                            PhotoProcessor.this.reloadScaledImage();
                            imgProc.createFromNative("tag_image_original", CameraSession.getInstance().albumImage.value);
                        }
                        // With saveToPrivate false the displayed bitmap becomes the full-size
                        // original, not a scaled copy.
                        NativeBitmap nativeBitmap = imgProc.getBitmap("tag_image_original");
                        if (!saveToPrivate) {
                            CameraSession.getInstance().previewBitmap.value = nativeBitmap.getImage();
                        }
                        if (withFD) {
                            CameraSession.getInstance().faceData.value = FaceDetectBridge.detectFaces(nativeBitmap);
                            InterPoint ip = null;
                            boolean hasFace = CameraSession.getInstance().faceData != null
                                    && CameraSession.getInstance().faceData.value != null
                                    && CameraSession.getInstance().faceData.value.getFaceCount() > 0;
                            // Only spot removal depends on finding a face here; the dark-circle
                            // step below runs either way, with ip left null when no face was
                            // found.
                            if (hasFace) {
                                // This material always turns the beauty effects on.
                                boolean beautyMaterial = CameraSession.getInstance().selectedSticker.value != null
                                        && CameraSession.getInstance().selectedSticker.value.getMaterialId() == 200199999L;
                                ip = new InterPoint();
                                ip.run(imgProc.getBitmap("tag_image_original"), CameraSession.getInstance().faceData.value);
                                ImageProcedure preProcessed = imgProc.setCurrent("tag_image_original")
                                        .copyTo("tag_image_original__pre_processed")
                                        .setCurrent("tag_image_original__pre_processed");
                                FaceData faceData = CameraSession.getInstance().faceData.value;
                                boolean removeAcne = CameraSettings.removeAcne.getBooleanValue() || beautyMaterial;
                                preProcessed.removeSpots(faceData, ip, removeAcne);
                            } else {
                                imgProc.setCurrent("tag_image_original").copyTo("tag_image_original__pre_processed");
                            }
                            imgProc.setCurrent("tag_image_original__pre_processed")
                                    .removeBlackEyes(CameraSession.getInstance().faceData.value, ip,
                                            BuiltinParamsCache.getParams("相机").dictForKey("处理")
                                                    .dictForKey("淡化黑眼圈").floatValueForKey("alpha"), true);
                        } else {
                            // Without face detection the pre-processed tag is a plain copy, so
                            // readers always find it.
                            imgProc.setCurrent("tag_image_original").copyTo("tag_image_original__pre_processed");
                        }
                        CameraSession.getInstance().previewReady.value = true;
                        EventBus.getDefault().post(new CountEvent(2, true));
                        if (resetRatio) {
                            EventLogger.onEvent(CameraStatsEvents.CAMERA_ALBUM_CHOOSE);
                        }
                    } catch (Exception ex) {
                        Debug.debug(PhotoProcessor.tag, ex);
                        Message msg = PhotoProcessor.this.getUiHandler().obtainMessage(PhotoProcessor.loadFailedMessage);
                        if (resetRatio) {
                            msg.arg1 = 1;
                        }
                        msg.sendToTarget();
                        EventBus.getDefault().post(new CountEvent(2, false));
                    } finally {
                        CameraSession.getInstance().previewReady.value = true;
                        CameraSession.getInstance().originalReady.value = true;
                        imgProc.releasePinned();
                        PhotoProcessor.processLock.notify();
                    }
                }
            }
        });
    }

    /**
     * Loads an album file for display. Path and oriented source size are stored first because
     * reloadScaledImage needs them later. The native image is stored even before its bitmap is
     * checked.
     */
    final boolean loadImageFromFile(String path) {
        CameraSession.getInstance().imagePath.value = path;
        CameraSession.getInstance().sourceImageSize = BitmapHelper.getOrientedImageSize(path);
        // 960 is passed as the loader's size argument; reloadScaledImage may later replace this
        // image with a larger one.
        NativeBitmap nativeBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(path, 960, true, false);
        CameraSession.getInstance().albumImage.value = nativeBitmap;
        Bitmap bitmap = nativeBitmap.getImage();
        if (BitmapUtil.isBitmapValid(bitmap)) {
            CameraSession.getInstance().previewBitmap.value = bitmap;
            CameraSession.getInstance().aspectRatio.value = (float) bitmap.getHeight() / bitmap.getWidth();
            EventBus.getDefault().post(new CountEvent(1, true));
            // EXIF is copied only when the settings flag is on. An IOException is printed and
            // leaves exifData as it was.
            if (CameraSettings.enabled) {
                try {
                    CameraSession.getInstance().exifData.value = ExifUtils.copyExifAttributes(new ExifInterface(path),
                            ExifTagNames.TAG_NAMES);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        // Failure path: arg1 = 1 marks an album load, and loadFailed is set for code that checks
        // the session.
        Message msg = getUiHandler().obtainMessage(loadFailedMessage);
        msg.arg1 = 1;
        msg.sendToTarget();
        EventBus.getDefault().post(new CountEvent(1, false));
        CameraSession.getInstance().loadFailed.value = true;
        return false;
    }

    /**
     * Builds the preview straight from the captured JPEG bytes. The instanceof test also returns
     * false when pictureData is null.
     */
    final boolean loadFromCameraData() {
        if (!(CameraSession.getInstance().pictureData instanceof MTCamera.PictureResult)) {
            return false;
        }
        MTCamera.PictureResult result = CameraSession.getInstance().pictureData;
        byte[] data = result.data;
        // Target width is the smaller of screen width and 960: a 720-pixel screen gives 720, a
        // 1080-pixel screen gives 960. Rotation, mirroring and crop come from the capture result.
        Bitmap bitmap = CameraBitmapUtils.decodeThumbnail(data,
                DisplayUtil.getInstance().getScreenWidth() < 960 ? DisplayUtil.getInstance().getScreenWidth() : 960,
                result.rotation, result.mirror, result.cropRect);
        if (BitmapUtil.isBitmapValid(bitmap)) {
            CameraSession.getInstance().previewBitmap.value = bitmap;
            EventBus.getDefault().post(new CountEvent(1, true));
            // EXIF is parsed from the same in-memory bytes, and the time it takes is logged.
            if (CameraSettings.enabled) {
                long start = System.currentTimeMillis();
                try {
                    CameraSession.getInstance().exifData.value = ExifUtils.copyExifAttributes(
                            new ExifInterface(new ByteArrayInputStream(result.data)), ExifTagNames.TAG_NAMES);
                    Debug.debug(tag, "## exif: " + (System.currentTimeMillis() - start));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        // Camera failures leave arg1 at 0.
        getUiHandler().obtainMessage(loadFailedMessage).sendToTarget();
        EventBus.getDefault().post(new CountEvent(1, false));
        return false;
    }

    /**
     * Decodes nothing; succeeds only if a valid preview bitmap is already set, posting the same
     * events as the decode paths.
     */
    final boolean reuseCurrentBitmap() {
        if (BitmapUtil.isBitmapValid(CameraSession.getInstance().previewBitmap.value)) {
            EventBus.getDefault().post(new CountEvent(1, true));
            return true;
        }
        getUiHandler().obtainMessage(loadFailedMessage).sendToTarget();
        EventBus.getDefault().post(new CountEvent(1, false));
        return false;
    }

    /**
     * Replaces the album image with a larger one when both the source and the configured output
     * exceed 960. The output size comes from the configured picture size and image quality.
     * Returns false only when the source size or path is missing; true otherwise, even if nothing
     * was reloaded.
     */
    final boolean reloadScaledImage() {
        int reSizeMaxLength = PictureSizeHelper.getPictureSize();
        int outputImgSize = new ImageResampler(reSizeMaxLength, reSizeMaxLength,
                AppSettings.getInstance().getImageQuality(BaseApplication.getApplication()).ordinal(),
                CameraSession.getInstance().imagePath.value).getOutputSize();
        int[] originalImgSize = CameraSession.getInstance().sourceImageSize;
        if (originalImgSize == null || originalImgSize.length != 2
                || TextUtils.isEmpty(CameraSession.getInstance().imagePath.value)) {
            return false;
        }
        // Example: a 4000×3000 source with output 2048 reloads at min(2048, 4000) = 2048. An
        // 800×600 source, or an output of 900, keeps the 960-bounded image.
        boolean sourceImageBigThanMaxSize = originalImgSize[0] > 960 || originalImgSize[1] > 960;
        if (sourceImageBigThanMaxSize && (outputImgSize > 960)) {
            int imgLength = Math.min(outputImgSize, Math.max(originalImgSize[0], originalImgSize[1]));
            CameraSession.getInstance().albumImage.value = MteImageLoader.loadImageFromFileToNativeBitmap(
                    CameraSession.getInstance().imagePath.value, imgLength, true, false);
        }
        return true;
    }

    /**
     * Processes the captured camera picture with face detection.
     */
    public void processCurrent() {
        startLoad(true, false, null, false);
    }

    /**
     * Shows an already decoded bitmap without face processing, on the worker thread.
     */
    public void processBitmap(Bitmap bitmap, Runnable runnable) {
        TaskExecutor.getInstance().execute(() -> applyBitmap(bitmap, runnable));
    }

    /**
     * Loads an album file with face detection; resetRatio marks the album path in the code above.
     */
    public void loadFromPath(String path) {
        startLoad(true, true, path, false);
    }

    /**
     * Reprocesses the bitmap already on screen without face detection, keeping the readiness
     * flags.
     */
    public void refreshPreview() {
        startLoad(false, false, null, true);
    }

    /**
     * Prepares a fresh album import. The ready flags are cleared before any work. Clearing
     * capturedImage and lastPicture keeps the previous camera capture from being used, and a new
     * save path is built in the camera save directory.
     */
    public void prepareAndLoad(String path) {
        CameraSession.getInstance().previewReady.value = false;
        CameraSession.getInstance().originalReady.value = false;
        try {
            CameraSession.getInstance().lastPicture = null;
            String filePath = PictureSizeHelper.getCameraSavePath();
            DirectoryUtils.createDirectory(filePath);
            CameraSession.getInstance().originalSavePath.value = filePath + com.renvozo.meitupic.framework.media.BitmapUtils.generateOriginalFileName();
            CameraSession.getInstance().capturedImage = null;
            loadFromPath(path);
        } catch (Throwable outOfMemory) {
            outOfMemory.printStackTrace();
            Debug.warn(tag, outOfMemory);
            ToastUtil.show(BaseApplication.getApplication(),
                    BaseApplication.getApplication().getString(CameraResources.StringIds.img_recommend_restart_after_failed));
        }
    }
}
