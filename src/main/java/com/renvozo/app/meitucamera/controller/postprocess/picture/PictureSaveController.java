/*
 * Handles the save, share and publish buttons of the picture post-processing screen, and writes
 * pictures to disk for each of these flows. A click can store the unfiltered original, write the
 * processed picture through TextPictureSaver, and then finish the screen, share, return a result
 * to an external caller, or start the cloud-filter flow. Most disk work runs inside a BaseDialog's
 * execute2 task and reports back through uiHandler, either as numbered messages or as posted
 * runnables. The volatile processing flag keeps saves from overlapping, and imageLoaded records
 * that the original was written. The selected filter, sticker, face data and the pictureSaved flag
 * live in the CameraSession singleton. setCameraController must be called before any processed
 * save, since saveProcessedImage returns null while no controller is set.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.album2.stat.StatEvents;
import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.BaseActivity;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.preview.PhotoProcessor;
import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.app.meitucamera.controller.preview.TextPictureSaver;
import com.renvozo.app.meitucamera.controller.procedure.ImageProcedure;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.meitucamera.utils.MediaSaver;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.storage2.MemoryInfo;
import com.renvozo.library.uxkit.util.storage.StoragePaths;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.bridge.CommunityPageAction;
import com.renvozo.meitupic.bridge.CloudFilterRouter;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.cloudfilter.CloudFaceProcessor;
import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.cloudfilter.CloudFilterStatistics;
import com.renvozo.meitupic.cloudfilter.RatioChecker;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig.CloudFilterSettings;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig.FaceDetectState;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig.MultiFaceInfo;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.media.BitmapUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.resources.AppResources;
import com.renvozo.util.StorageUtils;

import java.io.File;
import java.util.HashMap;

public class PictureSaveController extends BaseActivityView implements View.OnClickListener {
    /**
     * In the dark theme, the save and publish labels use PRIMARY_COLOR and the share and return
     * labels use GRAY_COLOR; in the light theme all four labels are white.
     */
    private static final int PRIMARY_COLOR = Color.parseColor("#FF4965");
    private static final int GRAY_COLOR = Color.parseColor("#7f868e");
    PostProcessIntentExtra intentExtra;
    Handler uiHandler;
    /**
     * Set to true only after saveImageWhenReady has written the original without an exception;
     * saveOriginal then returns early, so the same controller does not store the original again
     * through that path.
     */
    volatile boolean imageLoaded = false;
    /**
     * Holds whatever the last saveImage call returned, which is null when that write failed or was
     * skipped.
     */
    String savedPath = null;
    String tempPath = null;
    String publishPath = null;

    private int source;
    private boolean fromAlbum;
    /**
     * True while saveProcessedImage or saveImageWhenReady is writing; saveProcessedImage,
     * saveOriginal and saveTakePhotoOrigin return early while it is set. It is volatile so a value
     * written on one thread is seen on others.
     */
    private volatile boolean processing = false;

    /**
     * outputUri and cropType are filled from CameraSession only for external calls; in
     * setResultAndFinish a null cropType selects the plain result intent and a non-null one
     * selects the crop intent.
     */
    private Uri outputUri;
    private String cropType;
    private SaveButtonView saveDialog;
    /**
     * A two-element array handed to TextPictureSaver on every processed save.
     */
    private int[] outputSize = new int[2];
    /**
     * The same map instance is cleared before each successful callback and passed to it, and
     * getExtraParams returns that same live map.
     */
    private final HashMap<String, String> extraParams = new HashMap<>();
    private PictureControllerBase cameraController;
    AnimatedTextTip toastHelper;
    CloudFilterDialog multiFaceDialog;
    private boolean isLightTheme;

    /**
     * initFromIntent runs before initViews, and the handler is taken from the base view once and
     * reused for every message this controller posts.
     */
    public PictureSaveController(@NonNull Activity activity, @NonNull SubViewContainer subViewContainer, @NonNull PostProcessIntentExtra intentExtra, int source, boolean fromAlbum, boolean isLightTheme) {
        super(activity, subViewContainer);
        this.intentExtra = intentExtra;
        this.source = source;
        this.uiHandler = getUiHandler();
        this.fromAlbum = fromAlbum;
        this.isLightTheme = isLightTheme;
        initFromIntent();
        initViews();
    }

    /**
     * Same as the five-argument form with useNickName false, so no screen name is added to the
     * picture.
     */
    final String saveProcessedImage(@NonNull String path, boolean shouldUpdateData, boolean mirror, @Nullable ResultCallback callback) {
        return saveProcessedImage(path, shouldUpdateData, mirror, false, callback);
    }

    /**
     * Returns path on success, or null when a save is already running, no camera controller is
     * set, the saver reports failure or throws. The preview is stopped before the write; callers
     * that continue into a result flow restart it. Example: a temporary path with shouldUpdateData
     * true still reaches the saver with the update flag false, because the path is temporary, and
     * it gets no watermark.
     */
    final String saveProcessedImage(@NonNull String path, boolean shouldUpdateData, boolean mirror, boolean useNickName, @Nullable ResultCallback callback) {
        if (!processing && cameraController != null) {
            cameraController.stopPreview();
            String screen_name = null;
            // A screen name is looked up only when source is 2 and the caller asks for it; with no
            // logged-in user bean it stays null.
            if (source == 2 && useNickName) {
                UserBean accountBean = AccountHelper.getUserBean();
                if (accountBean != null) {
                    screen_name = accountBean.getScreen_name();
                }
            }
            try {
                // The flag is set inside the outer try, so the finally block clears it even when
                // the inner catch returns null.
                processing = true;
                boolean isSaved;
                // a failure while writing the picture yields no path
                try {
                    // A watermark is added only when all three hold: the path is not temporary,
                    // the intent does not forbid it, and the watermark setting is on.
                    boolean addWatermark = !StorageUtils.isTemporaryPath(path) && !intentExtra.noWatermark && CameraSettings.addWatermarkForAr.getBooleanValue();
                    // With mirror true, the picture is re-processed with the controller's current
                    // filter and a ratio derived from the beauty level. With false, only the text
                    // layer is saved. Callers pass the inverse of filterAlreadyApplied.
                    if (mirror) {
                        CameraFilter cameraFilter = cameraController.getFilter();
                        float ratio = PictureSizeHelper.levelToRatio(CameraSettings.beautyLevel.getValue());
                        isSaved = TextPictureSaver.processAndSave(screen_name, addWatermark, path, cameraFilter, null, null, ratio, shouldUpdateData && !StorageUtils.isTemporaryPath(path), -1, outputSize, null, null);
                    } else {
                        isSaved = TextPictureSaver.saveWithText(screen_name, addWatermark, path, null, null, shouldUpdateData && !StorageUtils.isTemporaryPath(path), -1, outputSize, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // A false result turns the return value into null and skips the callback and the
                // pictureSaved update.
                if (!isSaved) {
                    path = null;
                } else if (callback != null) {
                    // The map is emptied before the callback so values from an earlier save do not
                    // reach it.
                    extraParams.clear();
                    callback.onTaskResult(extraParams, path);
                }
                // The picture is marked saved only when the write succeeded.
                if (shouldUpdateData && isSaved) {
                    CameraSession.getInstance().pictureSaved.value = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                processing = false;
            }
            return path;
        }
        return null;
    }


    /**
     * In a dialog task, it prepares the saver with the current filter and beauty ratio and makes
     * sure the cloud cache folder exists. It writes the original bitmap to originBitmapPath at
     * quality 100, sets the face-detection state, and computes the face size level on a copy of
     * the face data. Then it posts message 118.
     */
    private void applyCloudFilter(final @NonNull FaceData faceData) {
        final BaseActivity baseActivity = (BaseActivity) getSecureContextForUI();
        if (baseActivity == null) {
            return;
        }

        new BaseDialog(baseActivity, false) {
            @Override
            public void execute2() {
                TextPictureSaver.prepareProcessing(cameraController.getFilter(), null, null, PictureSizeHelper.levelToRatio(CameraSettings.beautyLevel.getValue()));
                File cacheFolder = new File(CloudFilterPaths.cacheDir);
                // A failed mkdirs is only logged; the task still goes on to write into the folder.
                if (!cacheFolder.exists()) {//创建文件夹
                    boolean mkdirs = cacheFolder.mkdirs();
                    if (!mkdirs) {
                        Debug.d("PictureSaveController", "create folder failed!");
                    }
                }
                // Both the processed and the original bitmaps must be valid; if either is not, the
                // task stops without posting 118, and the dialog closes as the task ends.
                NativeBitmap nativeBitmap = ImageProcedure.getOriginalProcedure().getBitmap("tag_image_original__processed");
                if (!com.renvozo.image_process.BitmapUtils.isValid(nativeBitmap)) {
                    return;
                }
                NativeBitmap original = ImageProcedure.getOriginalProcedure().getBitmap("tag_image_original");
                if (!com.renvozo.image_process.BitmapUtils.isValid(original)) {
                    return;
                }
                MteImageLoader.saveImageToDisk(original, CloudFilterPaths.originBitmapPath, 100);
                // getFaceSizeLevel receives a copy rather than the FaceData object passed in by
                // the caller.
                FaceData copyFaceData = faceData.copy();
                FaceDetectState.exifInterface = null;
                // Camera facing value 1 gives detect mode 1; any other facing value gives mode 2.
                FaceDetectState.detectMode = CameraSettings.cameraFacing.getValue() == 1 ? 1 : 2;
                CloudFaceProcessor.getFaceSizeLevel(copyFaceData, nativeBitmap);

                // The dialog is dismissed before 118 is posted, so the handler sees the dialog
                // already closed.
                dismiss();
                uiHandler.obtainMessage(118, true).sendToTarget();
            }

        }.show2();
    }

    /**
     * Stores the untouched original, but only for an in-app capture. It is skipped for external
     * calls, when the original is already written, when the setting is off, for album pictures, or
     * while a save runs. It is also skipped when a non-wild sticker is selected or a filter was
     * already applied.
     */
    private void saveOriginal(String path) {
        if (intentExtra.isExternalCall || imageLoaded || !CameraSettings.saveOriginalPicture.getBooleanValue() || fromAlbum || processing) {
            return;
        }
        if ((CameraSession.getInstance().selectedSticker.value != null && !CameraSession.getInstance().selectedSticker.value.isWildMaterial) || intentExtra.filterAlreadyApplied) {
            return;
        }
        saveImageWhenReady(path, true);
    }

    /**
     * Runs on the caller's thread and may block. When originalReady is false, it waits once on
     * PhotoProcessor.processLock, and an interrupt abandons the save. It then writes the
     * tag_image_original bitmap to path, passing isOriginal through to saveToDisk.
     */
    void saveImageWhenReady(final String path, final boolean isOriginal) {
        synchronized (PhotoProcessor.processLock) {
            if (!CameraSession.getInstance().originalReady.value) {
                try {
                    PhotoProcessor.processLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        try {
            processing = true;
            ImageProcedure.getOriginalProcedure()
                    .setCurrent("tag_image_original")
                    .saveToDisk(path, isOriginal);
            // Reached only when saveToDisk returned normally; an exception leaves imageLoaded
            // unchanged.
            imageLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            processing = false;
        }
    }

    /**
     * Returns false only when the picture is already marked saved and the controller is null or
     * cannot take a picture; otherwise saving is allowed. Example: pictureSaved true with no
     * controller gives false.
     */
    private boolean isSaveAllowed(boolean showTip) {
        boolean isSaved = CameraSession.getInstance().pictureSaved.value;
        boolean canTakePicture = cameraController != null && cameraController.canTakePicture();
        if (isSaved && !canTakePicture) {
            return false;
        }
        return true;
    }

    /**
     * Fills paramsMap with statistics labels: picture source, filter and its category, sticker,
     * camera facing, beauty level, delay, face-lift values, function mode and ratio. It logs them
     * only for a non-temporary path, and it returns the same map it was given.
     */
    final HashMap<String, String> fillStatisticsParams(@NonNull HashMap<String, String> paramsMap, @NonNull String path) {
        String source = fromAlbum ? "相册导入" : "拍照";
        paramsMap.put("图片来源", source);

        if (CameraSession.getInstance().selectedFilter.value != null || CameraSession.getInstance().stickerFilter.value != null) {
            // The sticker's filter counts as the wild filter when it exists and either a filter
            // was already applied or the selected sticker's material id is 200199999.
            boolean isWildFilter = CameraSession.getInstance().stickerFilter.value != null
                    && (intentExtra.filterAlreadyApplied || CameraSession.getInstance().selectedSticker.value.getMaterialId() == 200199999L);
            CameraFilter cameraFilter = isWildFilter ? CameraSession.getInstance().stickerFilter.value : CameraSession.getInstance().selectedFilter.value;
            String filterCategory;
            try {
                // The category is the decimal text of the sub-category id from its fifth character
                // on: id 10121003 gives "1003". An id shorter than four digits throws, so the
                // label falls back to "无".
                filterCategory = String.valueOf(cameraFilter.getSubCategoryId()).substring(4);
            } catch (Exception e) {
                e.printStackTrace();
                filterCategory = "无";
            }
            if (isWildFilter) {
                paramsMap.put("滤镜分类", "无");
            } else {
                paramsMap.put("滤镜分类", filterCategory);
            }

            if (isWildFilter) {
                paramsMap.put("滤镜", "无");
            } else {
                // A non-zero filter index reports the material id; index 0 reports "原图" followed
                // by the category text.
                String filterName = cameraFilter.getFilterIndex() != 0 ?
                        String.valueOf(cameraFilter.getMaterialId()) : "原图" + filterCategory;
                paramsMap.put("滤镜", filterName);
            }
        }

        // A sticker is counted only when it is selected, not wild, and the picture comes from the
        // camera; face-lift control also needs an adjustable sticker.
        boolean needVideo = CameraSession.getInstance().selectedSticker.value != null
                && !CameraSession.getInstance().selectedSticker.value.isWildMaterial
                && !fromAlbum;
        boolean needFaceLiftCtrl = needVideo
                && CameraSession.getInstance().selectedSticker.value.isFaceLiftParamAdjustable();
        boolean hasPhotoRules = CameraSettings.isRatioLocked();

        if (!fromAlbum) {
            if (!needVideo) {
                paramsMap.put("动态贴纸", "无");
            } else {
                long materialId = CameraSession.getInstance().selectedSticker.value.getMaterialId();
                // Material id 200190000 is reported as "无", the same as having no sticker.
                paramsMap.put("动态贴纸", materialId != 200190000L ? String.valueOf(materialId) : "无");
            }
        }

        String cameraFacing = CameraSettings.cameraFacing.getValue() == 1 ? "前置" : "后置";
        paramsMap.put("摄像头方向", cameraFacing);

        String beautyLevel = CameraSettings.beautyLevel.getLabel();
        paramsMap.put("美颜级别", beautyLevel);

        String delayPhotograph = CameraSettings.delayPhotograph.getLabel();
        paramsMap.put("延时", delayPhotograph);

        // The face-lift value is reported only when the ratio is locked. Album pictures always
        // report "20", and camera pictures report the current intensity setting.
        if (!needVideo) {
            if (hasPhotoRules) {
                String faceLiftValue = fromAlbum ? "20" : String.valueOf(CameraSettings.arFaceLiftIntensity.getValue());
                paramsMap.put("美型参数值", faceLiftValue);
            }
        } else {
            if (needFaceLiftCtrl) {
                Integer faceLiftProcess = CameraSettings.arFaceLiftIntensity.getIntValue();
                paramsMap.put("脸型滑竿值", String.valueOf(faceLiftProcess));
                if (hasPhotoRules) {
                    String faceLiftValue = fromAlbum ? "20" : String.valueOf(CameraSettings.arFaceLiftIntensity.getValue());
                    paramsMap.put("美型参数值", faceLiftValue);
                }
            }
        }

        String functionMode = getFunctionMode();
        paramsMap.put("功能使用模式", functionMode);

        String ratio = CameraSettings.photoRatio.getRatioLabel();
        paramsMap.put("尺寸", ratio);

        // Temporary paths build the map but send no event, so intermediate writes are not counted
        // as confirmed saves.
        if (!StorageUtils.isTemporaryPath(path)) {
            EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_PHOTO_CONFIRM, paramsMap);
            ModuleLauncher.reportEvent(BaseApplication.getApplication(), "camera_photosave");
        }
        return paramsMap;
    }

    /**
     * When saving is not allowed, it shows the already-saved tip, and for a delayed call it
     * releases both image procedures and finishes the activity 450 ms later. Otherwise it restarts
     * the preview. An external call then returns its result through setResultAndFinish, and any
     * other call goes to SaveAndFinishDialog.
     */
    private void finishWithResult(final boolean isDelay) {
        final Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }
        if (!isSaveAllowed(true)) {
            if (toastHelper != null) {
                toastHelper.showTextFor(R.string.meitu_camera__pic_saved_to_album, 900L);
            }
            if (isDelay) {
                // Both procedures are released before the delayed finish, so their bitmaps are not
                // kept while the activity closes.
                ImageProcedure.getPreviewProcedure().releaseAll();
                ImageProcedure.getOriginalProcedure().releaseAll();
                Handler uiHandler = getUiHandler();
                if (uiHandler != null) {
                    uiHandler.postDelayed(activity::finish, 450L);
                }
            }
            return;
        }
        if (cameraController != null) {
            cameraController.startPreview();
        }
        if (intentExtra.isExternalCall) {
            new BaseDialog(activity, false) {
                @Override
                public void execute2() {
                    setResultAndFinish();
                    dismiss();
                }
            }.show2();
            return;
        }
        new SaveAndFinishDialog(this, activity, false, isDelay, activity).show2();
    }

    /**
     * Picks one of three routes. Entry type 2 runs the cloud-filter checks, album take-photo
     * stores the original and processed pictures to the cache, and anything else stores the
     * original and then finishes with a result.
     */
    private void onSaveClicked(boolean isDelay) {
        if (intentExtra.entryType == 2) {
            EventLogger.logEvent(StatEvents.ALBUM_PICENTER, "云特效", "拍照进入");
            BaseActivity baseActivity = (BaseActivity) getSecureContextForUI();
            if (baseActivity == null) {
                return;
            }
            // Without a network connection the cloud flow stops at once, with a failure report and
            // a toast.
            if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                CloudFilterStatistics.reportPicCenterFail("网络失败");
                ToastUtil.show(ResourceUtils.getString(R.string.feedback_error_network));
                return;
            }
            NativeBitmap original = ImageProcedure.getOriginalProcedure().getBitmap("tag_image_original");
            // An invalid original bitmap ends the cloud route silently, with no toast or report.
            if (com.renvozo.image_process.BitmapUtils.isValid(original)) {
                //检测照片尺寸
                if (!RatioChecker.isRatioAllowed(original.getWidth(), original.getHeight())) {
                    CloudFilterStatistics.reportPicCenterFail("图片尺寸");
                    ToastUtil.showRes(R.string.cloud_filter_error_pic_size);
                    return;
                }
                FaceData faceData = CameraSession.getInstance().faceData.value;
                //没有人脸
                if (faceData == null || faceData.getFaceCount() < 1) {
                    CloudFilterStatistics.reportPicCenterFail("无人脸");
                    ToastUtil.show(ResourceUtils.getResources().getString(AppResources.MaterialCenterStrings.no_face));
                    return;
                }
                //多人脸处理
                if (faceData.getFaceCount() > 1 && !CloudFilterSettings.multiFace) {
                    CloudFilterStatistics.reportPicCenterFail("多人脸");
                    if (!TextUtils.isEmpty(MultiFaceInfo.name)) {
                        //多人脸弹框提醒
                        if (multiFaceDialog == null) {
                            // The dialog is built once and reused. Its lambda captures the
                            // faceData of the first build, and later shows reuse that captured
                            // value.
                            multiFaceDialog = new CloudFilterDialog(baseActivity,
                                    String.format(ResourceUtils.getString(R.string.cloud_filter_multi_face_content), MultiFaceInfo.name),
                                    String.format(ResourceUtils.getString(R.string.cloud_filter_multi_face_button), MultiFaceInfo.name),
                                    view -> {
                                        multiFaceDialog.dismiss();
                                        CloudFilterStatistics.reportFaceToOther(CloudFilterSettings.categoryId, MultiFaceInfo.categoryId);
                                        CloudFilterSettings.categoryId = MultiFaceInfo.categoryId;
                                        CloudFilterRouter.reset();
                                        applyCloudFilter(faceData);
                                    });
                            multiFaceDialog.setDismissCallback(() ->
                                    CloudFilterStatistics.reportFaceToOtherCancel(CloudFilterSettings.categoryId, MultiFaceInfo.categoryId));
                        }
                        multiFaceDialog.show();
                        return;
                    } else {
                        ToastUtil.showRes(AppResources.MaterialCenterStrings.only_one_face);
                        return;
                    }
                }
                applyCloudFilter(faceData);
            }
            return;
        }
        if (intentExtra.isAlbumTakePhoto) {
            // The original goes first, on the current thread, and only when keepOriginalPhoto is
            // set; then the processed picture is written in a dialog task that posts 118.
            saveTakePhotoOrigin();
            saveAlbumPhoto();
            return;
        }
        // The default route first stores the original in a dialog task, then finishes with a
        // result on the UI thread.
        saveCurrentPhotoThen(() -> finishWithResult(isDelay));
    }

    /**
     * Stores the original on a background dialog, waiting until it is ready, and then runs next on
     * the UI thread.
     */
    private void saveCurrentPhotoThen(Runnable next) {
        Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }
        // The next runnable is posted after the dialog is dismissed, so it always runs after the
        // original save has returned or was skipped.
        new BaseDialog(activity, false) {
            @Override
            public void execute2() {
                saveCurrentPhoto();
                dismiss();
                uiHandler.post(next);
            }
        }.show2();
    }

    /**
     * The theme picks each button's drawable and each label's colour. Views other than btn_save
     * and rl_save are null-checked before use, while those two are used directly. btn_discard gets
     * a drawable here but no click listener.
     */
    private void initViews() {
        if (isLightTheme) {
            View defender = findViewById(R.id.white_bg_defender);
            defender.setVisibility(View.VISIBLE);
        }

        View btnShare = findViewById(R.id.btn_share);
        if (btnShare != null) {
            int drawable = isLightTheme ? R.drawable.meitu_camera__picture_share_light : R.drawable.meitu_camera__picture_share_dark;
            btnShare.setBackgroundResource(drawable);
            btnShare.setOnClickListener(this);
        }
        TextView tvShare = (TextView) findViewById(R.id.tv_share);
        if (tvShare != null) {
            int color = isLightTheme ? Color.WHITE : GRAY_COLOR;
            tvShare.setTextColor(color);
        }

        findViewById(R.id.btn_save).setOnClickListener(this);
        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        if (tvSave != null) {
            int color = isLightTheme ? Color.WHITE : PRIMARY_COLOR;
            tvSave.setTextColor(color);
        }
        // The save area is wrapped in its own SubViewContainer, so SaveButtonView can show the
        // saved or unsaved state on it.
        saveDialog = new SaveButtonView(getActivity(), new SubViewContainer("ActivityPicturePostProcess").wrapUi(findViewById(R.id.rl_save), true));

        View btnPublish = findViewById(R.id.btn_publish);
        if (btnPublish != null) {
            int drawable = isLightTheme ? R.drawable.meitu_camera__picture_publish_light : R.drawable.meitu_camera__picture_publish_dark;
            btnPublish.setBackgroundResource(drawable);
            btnPublish.setOnClickListener(this);
        }

        TextView tvPublish = (TextView) findViewById(R.id.tv_publish);
        if (tvPublish != null) {
            int color = isLightTheme ? Color.WHITE : PRIMARY_COLOR;
            tvPublish.setTextColor(color);
        }

        View btnCancel = findViewById(R.id.btn_discard);
        if (btnCancel != null) {
            int drawable = isLightTheme ? R.drawable.meitu_camera__picture_cancel_light : R.drawable.meitu_camera__picture_cancel_dark;
            btnCancel.setBackgroundResource(drawable);
        }

        TextView tvReturn = (TextView) findViewById(R.id.tv_return);
        if (tvReturn != null) {
            int color = isLightTheme ? Color.WHITE : GRAY_COLOR;
            tvReturn.setTextColor(color);
        }
    }

    private void initFromIntent() {
        // Only external calls read the output uri and crop mode; in-app calls keep both null.
        if (intentExtra.isExternalCall) {
            outputUri = CameraSession.getInstance().outputUri.value;
            cropType = CameraSession.getInstance().cropMode.value;
        }
    }

    /**
     * Mirrors finishWithResult. A disallowed share posts message 119 instead of showing a tip. An
     * allowed one restarts the preview and either returns the external result or opens
     * SaveTaskDialog.
     */
    private void onShareClicked() {
        final Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }
        if (!isSaveAllowed(true)) {
            uiHandler.obtainMessage(119, true).sendToTarget();
            return;
        }
        if (cameraController != null) {
            cameraController.startPreview();
        }
        if (intentExtra.isExternalCall) {
            new BaseDialog(activity, false) {
                @Override
                public void execute2() {
                    setResultAndFinish();
                    dismiss();
                }
            }.show2();
            return;
        }
        new SaveTaskDialog(this, activity, false).show2();
    }

    /**
     * Returns a picture to an external caller. With no crop type, it writes the processed picture,
     * sets result 101 and posts message 116 with the finish flag. With a crop type, it writes to a
     * private temp file and starts a crop activity for request 17.
     */
    private void setResultAndFinish() {
        Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }
        if (cropType == null) {
            String fileName = BitmapUtils.generateShareFileName();
            Intent intent = new Intent();
            Uri pickerUri;
            if (outputUri != null) {
                // With an output uri, the picture is written to a temp path and then copied into
                // the uri. A failed copy is only printed, and the result intent still carries just
                // the jpeg type.
                String temp = BitmapUtils.getTempImagePath();
                saveProcessedImage(temp, false, !intentExtra.filterAlreadyApplied, null);
                try {
                    MediaSaver.saveBitmapToUri(temp, outputUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setType("image/jpeg");
            } else {
                // No output uri: the processed image is written to a hidden-dir path and an image
                // entry is inserted for it.
                String str = StoragePaths.hiddenRootDir + File.separator + fileName;
                saveProcessedImage(str, false, !intentExtra.filterAlreadyApplied, null);
                outputUri = MediaSaver.insertImage(fileName, str);
                // From Android N on, the file is shared through FileProvider with the authority
                // packageName plus ".fileProvider" and a read grant. Earlier versions use a plain
                // file uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pickerUri = FileProvider.getUriForFile(BaseApplication.getApplication(),
                            BaseApplication.getApplication().getPackageName() + ".fileProvider", new File(str));
                } else {
                    pickerUri = Uri.parse("file://" + str);
                }
                intent.putExtra("android.intent.extra.STREAM", pickerUri);
                intent.setDataAndType(outputUri, "image/jpeg");
            }
            activity.setResult(101, intent);
            Bundle bundle = new Bundle();
            // The bundle flag and message 116 let the handler finish the activity after the result
            // is set.
            bundle.putBoolean("msg_extra_finish_activity_after_process", true);
            Message message = new Message();
            message.setData(bundle);
            message.what = 116;
            message.obj = true;
            uiHandler.sendMessage(message);
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri cropUri;
        try {
            // Any stale crop-temp file is deleted first. A failed delete is logged and the file is
            // then overwritten by the new save.
            File tempFile = activity.getFileStreamPath("crop-temp");
            if (tempFile != null) {
                if (tempFile.exists()) {
                    boolean delete = tempFile.delete();
                    if (!delete) {
                        Debug.e("PictureSaveController", "file delete unsuccessfully");
                    }
                }
                String tempOutputPath = tempFile.getAbsolutePath();
                saveProcessedImage(tempOutputPath, false, !intentExtra.filterAlreadyApplied, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropUri = FileProvider.getUriForFile(BaseApplication.getApplication(),
                            BaseApplication.getApplication().getPackageName() + ".fileProvider", tempFile);
                } else {
                    cropUri = Uri.fromFile(tempFile);
                }
            } else {
                cropUri = null;
            }
        } catch (Exception e) {
            uiHandler.obtainMessage(116, true).sendToTarget();
            return;
        }

        Bundle bundle = new Bundle();
        // Only the exact value "circle" asks for a circular crop; any other non-null crop type
        // gives the default crop.
        if (cropType.equals("circle")) {
            bundle.putString("circleCrop", "true");
        }
        // With an output uri the crop writes there; without one it is asked to return the data in
        // the result.
        if (outputUri != null) {
            bundle.putParcelable("output", outputUri);
        } else {
            bundle.putBoolean("return-data", true);
        }
        intent.setData(cropUri);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, 17);
    }

    /**
     * Does nothing unless keepOriginalPhoto is set and no save is running. Without external cache
     * storage, it shows a toast, cancels and finishes the activity. Otherwise it may block in
     * saveImageWhenReady until the original is ready.
     */
    private void saveTakePhotoOrigin() {
        if (!intentExtra.keepOriginalPhoto || processing) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) getSecureContextForUI();
        if (baseActivity == null) {
            return;
        }
        File externalTempFolder = baseActivity.getExternalCacheDir();
        if (externalTempFolder == null) {
            baseActivity.toastOnUIThread(ResourceUtils.getResources().getString(R.string.storage_no_enough));
            baseActivity.setResult(Activity.RESULT_CANCELED);
            baseActivity.finish();
            return;
        }
        // The last argument is false, so this cache copy is not saved as an original.
        saveImageWhenReady(externalTempFolder + "/mtxx_take_photo_origin_temp.jpg", false);
    }

    /**
     * Writes the processed picture to a fixed file in the external cache inside a dialog task,
     * then posts 118. Missing cache storage cancels and finishes, just as in saveTakePhotoOrigin.
     */
    private void saveAlbumPhoto() {
        final BaseActivity baseActivity = (BaseActivity) getSecureContextForUI();
        if (baseActivity == null) {
            return;
        }
        final File externalTempFolder = baseActivity.getExternalCacheDir();
        if (externalTempFolder == null) {
            baseActivity.toastOnUIThread(ResourceUtils.getResources().getString(R.string.storage_no_enough));
            baseActivity.setResult(Activity.RESULT_CANCELED);
            baseActivity.finish();
            return;
        }
        new BaseDialog(baseActivity, false) {
            @Override
            public void execute2() {
                saveProcessedImage(externalTempFolder + "/mtxx_album_take_photo_temp.jpg",
                        false, !intentExtra.filterAlreadyApplied, null);
                dismiss();
                uiHandler.obtainMessage(118, true).sendToTarget();
            }
        }.show2();
    }

    /**
     * Makes sure the camera folder exists and builds a fresh original file name there.
     * saveOriginal may still skip the write under its own rules.
     */
    private void saveCurrentPhoto() {
        String folder = PictureSizeHelper.getCameraSavePath();
        MemoryInfo.ensureDirectory(folder);
        String absolutePath = folder + BitmapUtils.generateOriginalFileName();
        saveOriginal(absolutePath);
    }

    /**
     * Combines three flags into one label. Beauty is on unless its label is "无". The filter counts
     * only with a non-zero index and no wild filter. The sticker counts only when it is non-wild,
     * not id 200190000 and from the camera. Example: beauty and filter without a sticker fail the
     * first four tests and return "滤镜加美颜".
     */
    private String getFunctionMode() {
        String beautyLevel = CameraSettings.beautyLevel.getLabel();
        boolean isBeautyOpened = !"无".equals(beautyLevel);
        // Album pictures never use the sticker's filter here, even when one is set.
        boolean isWildFilter = CameraSession.getInstance().stickerFilter.value != null && !fromAlbum;
        CameraFilter cameraFilter = isWildFilter ? CameraSession.getInstance().stickerFilter.value : CameraSession.getInstance().selectedFilter.value;
        boolean isFilterOpened = cameraFilter != null
                && cameraFilter.getFilterIndex() != 0
                && !isWildFilter;

        long materialId = CameraSession.getInstance().selectedSticker.value != null ? CameraSession.getInstance().selectedSticker.value.getMaterialId() : 0;
        boolean isStickerOpened = CameraSession.getInstance().selectedSticker.value != null
                && !CameraSession.getInstance().selectedSticker.value.isWildMaterial
                && materialId != 200190000L
                && !fromAlbum;

        if (isBeautyOpened && isFilterOpened && isStickerOpened) {
            return "贴纸美颜滤镜";
        }
        if (isBeautyOpened && !isFilterOpened && !isStickerOpened) {
            return "仅美颜";
        }
        if (!isBeautyOpened && isFilterOpened && !isStickerOpened) {
            return "仅滤镜";
        }
        if (!isBeautyOpened && !isFilterOpened && isStickerOpened) {
            return "仅贴纸";
        }
        if (isBeautyOpened && isFilterOpened) {
            return "滤镜加美颜";
        }
        if (isBeautyOpened) {
            return "贴纸加美颜";
        }
        if (isFilterOpened) {
            return "贴纸加滤镜";
        }
        return "原图";
    }

    /**
     * Adds the same three share-text extras from one source, in priority order. The order is the
     * non-wild sticker's topic scheme, then the filter's scheme (the sticker's filter if set),
     * then a default topic name. A non-wild sticker whose own and filter schemes are empty falls
     * back to the default sticker topic. With no usable sticker, a filter without a scheme gives
     * the default filter topic.
     */
    Intent addShareTopicExtras(Intent intent) {
        String topicScheme = null;
        String defaultTopicName = null;
        final CameraSticker cameraSticker = CameraSession.getInstance().selectedSticker.value;
        CameraFilter cameraFilter = CameraSession.getInstance().stickerFilter.value != null ?
                CameraSession.getInstance().stickerFilter.value : CameraSession.getInstance().selectedFilter.value;
        if (cameraSticker == null || cameraSticker.isWildMaterial) {
            if (cameraFilter == null) {
                defaultTopicName = ResourceUtils.getResources().getString(R.string.meitu_camera__default_sticker_topic);
            } else {
                topicScheme = cameraFilter.getTopicScheme();
                if (TextUtils.isEmpty(topicScheme)) {
                    defaultTopicName = ResourceUtils.getResources().getString(R.string.meitu_camera__default_filter_topic);
                }
            }
        } else {
            topicScheme = cameraSticker.getTopicScheme();
            if (TextUtils.isEmpty(topicScheme)) {
                if (cameraFilter == null) {
                    defaultTopicName = ResourceUtils.getResources().getString(R.string.meitu_camera__default_sticker_topic);
                } else {
                    topicScheme = cameraFilter.getTopicScheme();
                    if (TextUtils.isEmpty(topicScheme)) {
                        defaultTopicName = ResourceUtils.getResources().getString(R.string.meitu_camera__default_sticker_topic);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(topicScheme)) {
            TopicEntity share = new TopicEntity().processTopicScheme(topicScheme);
            intent.putExtra("extra_material_share_text_for_qzone", share.getTopicQzone());
            intent.putExtra("extra_material_share_text_for_weibo", share.getTopicSina());
            intent.putExtra("extra_material_share_text_for_meipai", share.getTopicMeipai());
        } else {
            if (!TextUtils.isEmpty(defaultTopicName)) {
                intent.putExtra("extra_material_share_text_for_qzone", defaultTopicName);
                intent.putExtra("extra_material_share_text_for_weibo", defaultTopicName);
                intent.putExtra("extra_material_share_text_for_meipai", defaultTopicName);
            }
        }
        return intent;
    }

    /** Shows the save menu again after a publish. */
    public void refresh() {
        updateSaveMenu();
    }

    /**
     * The menu shows "saved" exactly when isSaveAllowed returns false.
     */
    public void updateSaveMenu() {
        saveDialog.setSaved(!isSaveAllowed(false));
        saveDialog.updateText();
    }

    public void setCameraController(@NonNull PictureControllerBase controller) {
        this.cameraController = controller;
    }

    public void setToastHelper(@Nullable AnimatedTextTip helper) {
        this.toastHelper = helper;
    }

    /**
     * Writes the processed picture into the camera folder under a new jpg name and marks the
     * session as saved. The callback does nothing, but it still makes extraParams be cleared on
     * success.
     */
    public String saveImage() {
        String folder = PictureSizeHelper.getCameraSavePath();
        String fileName = folder + BitmapUtils.generateJpgFileName();
        savedPath = saveProcessedImage(fileName, true, !intentExtra.filterAlreadyApplied, (params, convertFilePath) -> {
        });
        return savedPath;
    }

    @Nullable
    public String getSavedPath() {
        return savedPath;
    }

    @Nullable
    public String getTempPath() {
        return tempPath;
    }

    /**
     * Users who are not logged in, or who have no user bean, are sent to login and nothing is
     * saved. When the community dialog is already showing, nothing happens. Otherwise it marks the
     * share, restarts the preview and opens a SaveAndShareDialog that does not dismiss itself when
     * its task finishes.
     */
    public void shareToCommunity() {
        final Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }
        if (!AccountHelper.isLoggedIn() || AccountHelper.getUserBean() == null) {
            AccountHelper.login(activity, -1, "default_tag");
            return;
        }
        boolean alreadyLogin = CommunityPageAction.isDialogShowing(((FragmentActivity) activity).getSupportFragmentManager());
        if (!alreadyLogin) {
            PublishTipsPopup.markSharedToCommunity();
            if (cameraController != null) {
                cameraController.startPreview();
            }
            new SaveAndShareDialog(this, activity, false).disableDismissOnFinish().show2();
        }
    }

    /** The category of the sticker on the picture, by id; null without a sticker. */
    @Nullable
    public String getCategoryName() {
        // The id is converted to its decimal text; it is not looked up as a name.
        CameraSticker sticker = CameraSession.getInstance().selectedSticker.value;
        return sticker == null ? null : String.valueOf(sticker.getCategoryId());
    }

    @Nullable
    public String getSubCategoryName() {
        CameraSticker sticker = CameraSession.getInstance().selectedSticker.value;
        return sticker == null ? null : String.valueOf(sticker.getSubCategoryId());
    }

    public boolean isProcessing() {
        return processing;
    }

    @Nullable
    public String getPublishPath() {
        return publishPath;
    }

    @Nullable
    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_save) {
            onSaveClicked(true);
        } else if (id == R.id.btn_share) {
            EventLogger.onEvent(CameraStatsEvents.CAMERA_SHARE_CLICK);
            // Share first stores the original, waiting until it is ready, and then shares.
            saveCurrentPhotoThen(this::onShareClicked);
        } else if (id == R.id.btn_publish) {
            if (BaseActivity.isRepeatCall(500L)) {
                return;
            }

            EventLogger.logEvent(CameraStatsEvents.CAMERA_POST_CLICK, "发布形式", "图片");

            ActivityPicturePostProcess activity = (ActivityPicturePostProcess)getActivity();
            if (activity != null) {
                activity.startPublish();
            }
        }
    }

    /**
     * Called at most once per processed save, only on success, with the just-cleared extraParams
     * map and the written path.
     */
    interface ResultCallback {
        void onTaskResult(HashMap<String, String> params, String convertFilePath);
    }
}
