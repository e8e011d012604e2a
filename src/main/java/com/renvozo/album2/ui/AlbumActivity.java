/*
 * Runs a photo picker that hosts four fragments: a folder list, a thumbnail grid, a full-size
 * pager and a multi-select bar. The first three share one container and are switched only by
 * hide/show transactions, and currentFragmentFlag records which one is visible (0 folder list, 1
 * grid, 2 pager). Options come from the launching intent, or from the saved bundle on re-creation,
 * and the fragments are built only after the storage permission is granted. A chosen image is
 * returned through setResult, then the optional reflective callback, then finish. When fromTo is
 * 7, the image is instead sent through face detection on a worker thread, and MessageHandler
 * brings the outcome back to the main thread.
 */
package com.renvozo.album2.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.stat.StatEvents;
import com.renvozo.album2.util.AlbumResultCallback;
import com.renvozo.album2.util.ImageLoadUtils;
import com.renvozo.album2.util.MediaStoreBuckets;
import com.renvozo.business.ads.core.data.AdPrefetcher;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.FaceDetectBridge;
import com.renvozo.image_process.ExifUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.context.PermissionCallbackAdapter;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.meitupic.bridge.CloudFilterRouter;
import com.renvozo.meitupic.bridge.CommunityPageAction;
import com.renvozo.meitupic.cloudfilter.CloudFaceProcessor;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;
import com.renvozo.meitupic.cloudfilter.RatioChecker;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.cloudfilter.CloudFilterStatistics;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.resources.AppResources;
import com.renvozo.util.TransitionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 此Activity结合BaseGridFragment及其子类共同实现相册功能，
 * 其拥有：图片缩略图列表、文件夹列表、图片放大查看等功能
 */
public class AlbumActivity extends PermissionCompatActivity implements BaseGridFragment.ThumbnailCallback,
        BucketListFragment.BucketListener, GalleryFragment.GalleryListener, ImageFragment.ImageSelectListener,
        AlbumSelectorFragment.OnSelectorClickListener {
    /**
     * Folder list, visible when currentFragmentFlag is 0. All four fragment fields stay null until
     * setupFragments runs inside the permission callback, which is why every listener method
     * null-checks them before building a transaction.
     */
    private BucketListFragment bucketFragment;

    /**
     * Thumbnail grid, visible for flag 1. It receives the bucket chosen in the folder list and
     * scroll positions from the pager so the grid stays in step with what the user last viewed.
     */
    private ImageFragment thumbFragment;

    /**
     * Full-size pager, visible for flag 2; onImagePreview loads it with a bucket and start
     * position before showing it.
     */
    private GalleryFragment galleryFragment;

    /**
     * 当前展示的Fragment界面
     */
    private int currentFragmentFlag = 1;

    /**
     * 展示模式常量
     */
    private int fromTo = 1;

    /**
     * Read only from the launching intent, with -1 meaning absent; the result callback is built
     * only when this is 0 or more, and the same value is handed back to it on every result.
     */
    private int requestCode;

    /**
     * Only has an effect when fromTo is 0, where setupFragments then posts a toast 100 ms later.
     */
    private boolean fromCameraForCommunity = false;

    /**
     * Instantiated by reflection in readArguments and stays null when no class name is given or
     * creation fails; each result path calls it right after setResult with the same code and
     * intent.
     */
    private AlbumResultCallback resultCallback = null;

    /**
     * 是否为多选模式
     */
    private boolean multipleSelected = false;

    /**
     * In this mode a single valid pick returns at once, and handlePuzzleImages drops the image
     * being replaced from the preloaded selection.
     */
    private boolean replaceMode = false;

    /**
     * -1 means any count; otherwise onGoPintu refuses to finish unless exactly this many images
     * are selected.
     */
    private int amountToSelect = -1;

    /**
     * Chooses the result code sent on back from the folder list (48 when true, RESULT_CANCELED
     * when false), and also gates the puzzle-start statistics in onGoPintu.
     */
    private boolean backEnable = true;

    /**
     * Handed to the fragments through shouldLoadImages.
     */
    private boolean needShowGif = true;

    /**
     * Shown only in multi-select mode; onAddToPuzzle pushes each accepted image into it.
     */
    private AlbumSelectorFragment selectorFragment;

    /**
     * 编辑拼图选中的照片manager
     */
    private final ImageSelection selectionManager = new ImageSelection();

    /**
     * 能否切换到图片列表的flag
     */
    private static final int SWITCH_BUCKET_FLAG = 1;

    /**
     * Debounce for folder taps: onBucketSelected clears it and the SWITCH_BUCKET_FLAG message sets
     * it again 450 ms later, so a second tap inside that window is ignored.
     */
    private boolean bucketSwitchEnabled = true;

    /**
     * Reused parameter map: recordTabEvent clears and refills it before each ALBUM_PICENTER event,
     * and startCloudFilter logs whatever it last held.
     */
    private final HashMap<String, String> statParams = new HashMap<>();

    /**
     * Static, so it is shared by every instance of this screen; it is read and written only under
     * the class lock in isFastClick.
     */
    private static long lastClickTime;

    /**
     * Worker threads post here to get back on the main thread, and delayed messages use it for
     * timing.
     */
    private final Handler handler = new MessageHandler(this);

    /**
     * Kept so the permission callback, which can fire after onCreate returns, still passes the
     * same restore bundle to setupFragments.
     */
    private Bundle savedState;

    /**
     * Created in startCloudFilter and shown while detection runs; every outcome path dismisses it,
     * and retryFaceDetection shows it again if needed.
     */
    WaitingDialog progressDialog;

    /**
     * 此两参数变量用作记录仅能选择某特定尺寸的图片的限制, PICTURE_LIMIT来表示是否有这种限制
     */
    private boolean pictureLimit = false;

    /**
     * -1 means no limit; the size checks then pass 1 for both dimensions, so any decodable image
     * qualifies.
     */
    private int minSideLength = -1;

    /**
     * 黑科技专属底部提示信息，只在黑科技模式有效
     */
    private CloudFilterTipsFragment bottomTipsFragment;

    /**
     * 黑科技专属多人脸选人对话框
     */
    CloudFilterDialog multiFaceDialog;

    /**
     * Handles two message codes on the main thread: SWITCH_BUCKET_FLAG ends the folder-tap
     * debounce, and 2 carries the face-size level computed by processFaceResult in arg1.
     */
    static class MessageHandler extends ActivityHandler<AlbumActivity> {

        public MessageHandler(AlbumActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(final AlbumActivity activity, Message msg) {
            switch (msg.what) {
                case SWITCH_BUCKET_FLAG:
                    activity.bucketSwitchEnabled = true;
                    break;

                // 人脸大小检测结果
                case 2: {
                    // The waiting dialog from the detection step is still up when the level
                    // arrives, so it is closed before any prompt appears.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }

                    // Level 1 asks the user to confirm: Cancel and the close button only report
                    // the cancel, and OK continues through retryFaceDetection. Any level other
                    // than 1 and -1 continues straight away, and -1 stops here with nothing shown.
                    // For example, arg1 0 leads directly to retryFaceDetection.
                    if (msg.arg1 == 1) {
                        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
                        builder.setMessage(activity.getString(AppResources.MaterialCenterStrings.check_pic_size));
                        builder.setNegativeButton(AppResources.MaterialCenterStrings.check_cancel,
                                (dialog, which) -> CloudFilterStatistics.reportSizeCancel());
                        builder.setPositiveButton(AppResources.MaterialCenterStrings.check_ok,
                                (dialog, which) -> activity.retryFaceDetection());
                        builder.setCloseListener(v -> CloudFilterStatistics.reportSizeCancel());
                        builder.create(2).show();
                    } else if (msg.arg1 != -1) {
                        activity.retryFaceDetection();
                    }
                }
                break;

                default: {
                    break;
                }
            }
        }
    }

    /**
     * 从Intent中读取参数
     */
    private void readArguments(Bundle bundle) {
        // A restore bundle takes priority, so the visible screen and options survive re-creation;
        // a fresh start always opens on the grid (flag 1) and takes the options from the intent
        // extras.
        if (bundle != null) {
            currentFragmentFlag = bundle.getInt("CurrentFragmentFlag", 1);
            fromTo = bundle.getInt("FromTo", 1);
            fromCameraForCommunity = bundle.getBoolean("from_camera_for_community", false);
            multipleSelected = bundle.getBoolean("isMultipleSelected", false);
            replaceMode = bundle.getBoolean("isReplace", false);
            backEnable = bundle.getBoolean("back_enable", true);
            pictureLimit = bundle.getBoolean("PICTURE_LIMIT", false);
            needShowGif = bundle.getBoolean("IS_NEED_SHOW_GIF", true);
            amountToSelect = bundle.getInt("key_amount_of_photos_to_select", -1);
            minSideLength = bundle.getInt("extra_select_photo_min_side", -1);
        } else {
            currentFragmentFlag = 1;
            fromTo = getIntent().getIntExtra("FromTo", 1);
            fromCameraForCommunity = getIntent().getBooleanExtra("from_camera_for_community", false);
            multipleSelected = getIntent().getBooleanExtra("isMultipleSelected", false);
            replaceMode = getIntent().getBooleanExtra("isReplace", false);
            backEnable = getIntent().getBooleanExtra("back_enable", true);
            pictureLimit = getIntent().getBooleanExtra("PICTURE_LIMIT", false);
            needShowGif = getIntent().getBooleanExtra("IS_NEED_SHOW_GIF", true);
            amountToSelect = getIntent().getIntExtra("key_amount_of_photos_to_select", -1);
            minSideLength = getIntent().getIntExtra("extra_select_photo_min_side", -1);
        }

        // The request code is always read from the intent and never saved, so the callback is
        // rebuilt on every onCreate.
        requestCode = getIntent().getIntExtra("EXTRA_REQUEST_CODE", -1);
        if (requestCode >= 0) {
            String className = getIntent().getStringExtra("EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME");
            if (className != null) {
                try {
                    // The named class needs a no-argument constructor and must implement
                    // AlbumResultCallback. Any failure, including a failed cast, is only printed
                    // and leaves resultCallback null.
                    Class<?> clazz = Class.forName(className);
                    resultCallback = (AlbumResultCallback) clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on a worker thread. It copies the chosen file to the fixed origin path in the
     * cloud-filter cache folder, computes the face-size level from the detected faces and loaded
     * bitmap, and sends that level to the handler as message 2, where the flow continues.
     */
    private void processFaceResult(String filePath, NativeBitmap coreBmp, FaceData mFaceData) {
        try {
            File cacheDir = new File(CloudFilterPaths.cacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // A failed copy is only printed; the level is still computed and sent, so the UI flow
            // continues either way.
            DirectoryUtils.copyFile(filePath, CloudFilterPaths.originBitmapPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final int faceSiezeLevel = CloudFaceProcessor.getFaceSizeLevel(mFaceData, coreBmp);
        Message message = new Message();
        message.what = 2;
        message.arg1 = faceSiezeLevel;
        handler.sendMessage(message);
    }

    /**
     * 初始化缩略图列表、文件夹列表、图片放大查看及多选状态的选择器等界面
     */
    private void setupFragments(Bundle savedInstanceState) {
        // There are two paths. On restore, the fragment manager has already re-created the
        // fragments, so they are looked up by the same tags used in add and only their visibility
        // is reapplied. On a fresh start, all four are created and added.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (savedInstanceState != null) {
            thumbFragment = (ImageFragment) fragmentManager.findFragmentByTag("ThumbFragment");
            bucketFragment = (BucketListFragment) fragmentManager.findFragmentByTag("BucketFragment");
            galleryFragment = (GalleryFragment) fragmentManager.findFragmentByTag("GalleryFragment");
            selectorFragment = (AlbumSelectorFragment) fragmentManager.findFragmentByTag("SelectorFragment");
            // If any of the four tags is missing, nothing is committed and the fragments keep
            // whatever visibility the fragment manager restored.
            if (thumbFragment != null && bucketFragment != null && galleryFragment != null && selectorFragment != null) {
                if (multipleSelected) {// 多选
                    transaction.show(selectorFragment);
                } else {
                    transaction.hide(selectorFragment);
                }
                // Visibility follows the saved flag; a flag outside 0–2 commits nothing.
                switch (currentFragmentFlag) {
                    case 0: {
                        transaction.show(bucketFragment).hide(thumbFragment).hide(galleryFragment);
                        updateBottomTips(false, transaction);
                        transaction.commitAllowingStateLoss();
                    }
                    break;

                    case 1: {
                        transaction.hide(bucketFragment).show(thumbFragment).hide(galleryFragment);
                        updateBottomTips(true, transaction);
                        transaction.commitAllowingStateLoss();
                    }
                    break;

                    case 2: {
                        transaction.hide(bucketFragment).hide(thumbFragment).show(galleryFragment);
                        updateBottomTips(false, transaction);
                        transaction.commitAllowingStateLoss();
                    }
                    break;

                    default: {
                        break;
                    }
                }
            }

        } else {
            // The same default bucket, which may be null, seeds both the grid and the folder list
            // so they open on the same folder.
            BucketInfo bucket = getDefaultBucket();

            // For fromTo 3 and 5 (isPuzzleMode) these factory flags are false, and for every other
            // entry they are true.
            thumbFragment = ImageFragment.newInstance(bucket, fromTo, !isPuzzleMode(), true);
            bucketFragment = BucketListFragment.newInstance(bucket, fromTo, !isPuzzleMode());
            galleryFragment = GalleryFragment.newInstance(fromTo, !isPuzzleMode());
            selectorFragment = AlbumSelectorFragment.newInstance(amountToSelect);
            transaction.add(AppResources.id.album_content, thumbFragment, "ThumbFragment");
            transaction.add(AppResources.id.album_content, bucketFragment, "BucketFragment");
            transaction.add(AppResources.id.album_content, galleryFragment, "GalleryFragment");
            transaction.add(AppResources.id.album_selector, selectorFragment, "SelectorFragment");
            // A fresh start always shows the grid first, matching the currentFragmentFlag of 1 set
            // in readArguments.
            transaction.hide(bucketFragment).hide(galleryFragment).show(thumbFragment);
            if (multipleSelected) {// 多选
                transaction.show(selectorFragment);
            } else {
                transaction.hide(selectorFragment);
            }
            // Has an effect only when fromTo is 7 and onCreate has already created the tips
            // fragment.
            updateBottomTips(true, transaction);
            transaction.commitAllowingStateLoss();
        }
        // Posted 100 ms later through the handler.
        if (fromTo == 0 && fromCameraForCommunity) {
            handler.postDelayed(() -> ToastUtil.show(this,
                    getString(AppResources.MaterialCenterStrings.mt_community_disable_tips)), 100);
        }
    }

    @Override
    public void onPhotoSelected(Uri selectedItem) {// 照片被选中
        // Forwards the pick to the grid so it can show its preview.
        if (thumbFragment != null) {
            thumbFragment.showPreview(selectedItem);
        }
    }

    @Override
    public void onBucketSelected(BucketInfo bucket) {// 文件夹被点击进入缩略图界面
        // Ignored while the 450 ms debounce is active, before setup has finished, or for a null
        // bucket.
        if (bucketSwitchEnabled && thumbFragment != null && bucketFragment != null
                && galleryFragment != null && bucket != null) {
            bucketSwitchEnabled = false;
            handler.sendEmptyMessageDelayed(SWITCH_BUCKET_FLAG, 450);

            thumbFragment.setBucket(bucket);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.AnimRes.fade_in_quick, AppResources.AnimRes.fade_out_quick);
            transaction.show(thumbFragment).hide(bucketFragment).hide(galleryFragment);
            updateBottomTips(true, transaction);
            currentFragmentFlag = 1;

            // When multi-select is off, the selector is left as it was, which stays hidden after
            // setupFragments.
            if (multipleSelected) {
                transaction.show(selectorFragment);
            }// else not visible
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onAdvanceMenu(ImageInfo image) {
        // Checks run in order and stop at the first failure, each with its own toast. First the
        // file must exist and decode (isValidImage), then it must pass the minimum size, and in
        // multi-select or replace mode it must also pass ImageLoadUtils.isValidImage. For example,
        // with minSideLength -1 the size check receives 1 and 1.
        Debug.debug("AlbumActivity", "onGotoAdvanceProcess");
        if (null != image) {
            final String imagePath = image.getImagePath();
            if (isValidImage(imagePath)) {
                if (ImageLoadUtils.hasMinimumSize(imagePath
                        , (minSideLength == -1) ? 1 : minSideLength
                        , (minSideLength == -1) ? 1 : minSideLength)) {
                    // In plain single-pick mode the second validity check is skipped. When it
                    // fails, the toast text depends on whether the file still exists.
                    if (!(multipleSelected || replaceMode) || ImageLoadUtils.isValidImage(image.getImagePath())) {
                        // Only these entries record a label. Entry 7 records it but does not log
                        // here, because startCloudFilter logs ALBUM_PICENTER itself with these
                        // parameters.
                        if (fromTo == 1
                                || fromTo == 2
                                || fromTo == 0
                                || fromTo == 7
                                || fromTo == 9) {
                            recordTabEvent("大图点击进入");
                            if (fromTo != 7) {
                                EventLogger.logEventWithParams(StatEvents.ALBUM_PICENTER, statParams);
                            }
                        }
                        returnImageResult(image);
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(
                                ImageLoadUtils.fileExists(image.getImagePath()) ?
                                        AppResources.MaterialCenterStrings.unsurport_pic_ratio
                                        : AppResources.MaterialCenterStrings.choosen_pic_del_retry));
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), getString(
                            AppResources.MaterialCenterStrings.image_too_small));
                }
            }
        }
    }

    @Override
    public void onPageChanged(ImageInfo image, int absolutePosition, int relativePosition) {
        if (thumbFragment != null) {
            thumbFragment.scrollToImage(image, absolutePosition, relativePosition);
        }
    }

    public void handleTakenPhoto(String filePath) {
        // An empty path is ignored with no feedback; a missing or undecodable file gets the retry
        // toast from isValidImage.
        if (!TextUtils.isEmpty(filePath) && isValidImage(filePath)) {
            returnTakenPhoto(filePath);
        }
    }

    @Override
    public void displayImage(String uri, ImageView imageView) {
        // Thumbnails are requested at a square size taken from the dimension resource, skip the
        // disk cache, and use the same drawable for the placeholder and the error image.
        int thumbnailSize = (int) getResources().getDimension(AppResources.dimen.album_img_thumbnail_size);
        GlideHelper.with(this)
                .load(uri)
                .apply(new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .placeholder(AppResources.drawable.empty_photo)
                .error(AppResources.drawable.empty_photo)
                .override(thumbnailSize, thumbnailSize))
                .into(imageView);
    }

    /**
     * Does nothing unless fromTo is 7 and the tips fragment exists. Hiding is unconditional, but
     * showing waits until the tip has not been dismissed, so a dismissed tip stays hidden through
     * later screen switches.
     */
    protected void updateBottomTips(boolean shouldShow, FragmentTransaction transaction) {
        if (bottomTipsFragment == null || (fromTo != 7)) {
            return;
        }
        if (!shouldShow) {
            transaction.hide(bottomTipsFragment);
        } else {
            if (!bottomTipsFragment.isDismissed()) {
                transaction.show(bottomTipsFragment);
            }
        }
    }

    public boolean isReplace() {
        return replaceMode;
    }

    @Override
    public boolean onAddToPuzzle(BucketInfo bucket, ImageInfo image, int position) {// 加入拼图
        // Returns true only when the image is handed to the multi-select bar. Every other outcome
        // returns false, including a successful single pick, which also finishes the activity.
        // Checks run in this order: the file exists, then the minimum size, then the mode-specific
        // validity check.
        if (ImageLoadUtils.fileExists(image.getImagePath())) {
            final String imagePath = image.getImagePath();
            if (ImageLoadUtils.hasMinimumSize(imagePath,
                    (minSideLength == -1) ? 1 : minSideLength
                    , (minSideLength == -1) ? 1 : minSideLength)) {
                // In multi-select mode the image is accepted and true is returned even if the
                // selector is null.
                if (multipleSelected) {
                    if (selectorFragment != null) {
                        selectorFragment.selectImage(image);
                    }
                    return true;
                }
                if (replaceMode) {
                    if (ImageLoadUtils.isValidImage(image.getImagePath())) {
                        returnImageResult(image);
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(
                                ImageLoadUtils.fileExists(image.getImagePath()) ?
                                        AppResources.MaterialCenterStrings.unsurport_pic_ratio
                                        : AppResources.MaterialCenterStrings.choosen_pic_del_retry));
                    }
                } else {
                    // In plain single pick the extra validity check applies only when
                    // PICTURE_LIMIT was requested.
                    if (!pictureLimit || ImageLoadUtils.isValidImage(image.getImagePath())) {
                        if (fromTo == 1
                                || fromTo == 2
                                || fromTo == 0
                                || fromTo == 7
                                || fromTo == 9) {
                            recordTabEvent("点击照片导入");
                            if (fromTo != 7) {
                                EventLogger.logEventWithParams(StatEvents.ALBUM_PICENTER, statParams);
                            }
                        }
                        returnImageResult(image);
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(
                                ImageLoadUtils.fileExists(image.getImagePath()) ?
                                        AppResources.MaterialCenterStrings.unsurport_pic_ratio
                                        : AppResources.MaterialCenterStrings.choosen_pic_del_retry));
                    }
                }
            } else {
                ToastUtil.show(getApplicationContext(), getString(
                        AppResources.MaterialCenterStrings.image_too_small));
            }
        } else {
            ToastUtil.show(getApplicationContext(), getString(
                    AppResources.MaterialCenterStrings.choosen_pic_del_retry));
        }
        return false;
    }

    @Override
    public void onImagePreview(BucketInfo bucket, ImageInfo image, int position) {
        // The pager is moved to the tapped bucket and position before it is shown, so it opens on
        // the tapped image.
        if (thumbFragment != null && bucketFragment != null && galleryFragment != null && bucket != null) {
            galleryFragment.switchBucket(bucket, position);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.AnimRes.fade_in_quick, AppResources.AnimRes.fade_out_quick);
            transaction.hide(thumbFragment).hide(bucketFragment).show(galleryFragment);
            updateBottomTips(false, transaction);
            transaction.commitAllowingStateLoss();
            currentFragmentFlag = 2;
        }
    }

    public boolean isMultipleSelected() {// 是否选图打拼图
        return multipleSelected;
    }

    public ImageSelection getSelectionManager() {
        return selectionManager;
    }

    @Override
    public void onGoPintu() {// 点击编辑拼图
        // Ads for the save/share page are prefetched before the count check, so they are requested
        // even when the check fails.
        AdPrefetcher.prefetchByConfigId("save_share_page_banner");
        AdPrefetcher.prefetchByConfigId("save_share_page_interstitial");
        // For example, with amountToSelect 4 and 3 images selected, the toast is formatted with 4
        // and the album stays open; with -1, any count goes through.
        if (amountToSelect != -1 && selectionManager.getCount() != amountToSelect) {
            ToastUtil.show(getApplicationContext(),
                    String.format(BaseApplication.getApplication().getString(
                            AppResources.MaterialCenterStrings.material_support_n_photos_only),
                            amountToSelect));
        } else {
            Intent intent = new Intent();
            if (getIntent() != null) {
                // All launch extras are copied back so the caller receives its own parameters next
                // to the selected list.
                intent.putExtras(getIntent());
            }
            intent.putParcelableArrayListExtra("album_selected_multiple_paths",
                    selectionManager.getImages());
            setResult(RESULT_OK, intent);
            if (resultCallback != null) {
                resultCallback.onResult(this, requestCode, RESULT_OK, intent);
            }
            // Statistics are recorded only outside replace mode, with back enabled, and for
            // entries 3, 5, 0 and 9.
            if (!replaceMode && backEnable) {
                if (fromTo == 3
                        || fromTo == 5
                        || fromTo == 0
                        || fromTo == 9) {
                    recordTabEvent("点击开始拼图");
                    EventLogger.logEventWithParams(StatEvents.ALBUM_PICENTER, statParams);
                }
            }
            finish();
        }
    }

    @Override
    public void onConfirm() { // click camera grid
        // For entries 0, 9 and 7 the camera tile closes the album with RESULT_CANCELED. Other
        // entries launch the capture action with request code 646, whose result comes back through
        // onActivityResult.
        if (fromTo == 0
                || fromTo == 9
                || fromTo == 7) {
            recordTabEvent("拍照进入");
            EventLogger.logEventWithParams(StatEvents.ALBUM_PICENTER, statParams);
            setResult(RESULT_CANCELED);
            if (resultCallback != null) {
                resultCallback.onResult(this, requestCode, RESULT_CANCELED, null);
            }
            finish();
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction("com.renvozo.mtxx.action.image_capture");
                intent.putExtra("key_take_photo_in_album", true);
                intent.putExtra("key_forbid_presented_water_mark", true);
                startActivityForResult(intent, 646);
                // Turns off the transition animation into the capture screen.
                overridePendingTransition(0, 0);
            } catch (ActivityNotFoundException e) {
                Debug.warn("AlbumActivity", "未找到能够匹配action为com.meitu.mtxx.action.image_capture的Activity");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBack2() {
        // Returns from the pager to the grid, which is also what onBackPressed does for flag 2.
        if (thumbFragment != null && bucketFragment != null && galleryFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.AnimRes.fade_in_quick, AppResources.AnimRes.fade_out_quick);
            transaction.show(thumbFragment).hide(bucketFragment).hide(galleryFragment);
            updateBottomTips(true, transaction);
            transaction.commitAllowingStateLoss();
            currentFragmentFlag = 1;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 返回相册文件夹列表
     */
    @Override
    public void onBack() {
        // Returns from the grid to the folder list, which is also what onBackPressed does for flag
        // 1.
        if (thumbFragment != null && bucketFragment != null && galleryFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.AnimRes.fade_in_quick, AppResources.AnimRes.fade_out_quick);
            transaction.hide(thumbFragment).show(bucketFragment).hide(galleryFragment);
            updateBottomTips(false, transaction);
            transaction.commitAllowingStateLoss();
            currentFragmentFlag = 0;
        }
    }

    /**
     * Finishes with RESULT_CANCELED without calling resultCallback, unlike the back paths, which
     * report to it.
     */
    @Override
    public void onCancel() {
        // 结束处理
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onBack3() {// 返回主页面
        // Sets the result and then goes through the normal back handling. At flag 0, onBackPressed
        // sets the result again by the same backEnable rule; at flags 1 and 2 it only switches
        // screens, leaving this result in place for a later finish.
        if (backEnable) {
            setResult(48, null);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        onBackPressed();
    }

    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onEmpty() {
        // Used when the grid reports it has nothing to show; it falls back to the folder list the
        // same way onBack does.
        if (thumbFragment != null && bucketFragment != null && galleryFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.AnimRes.fade_in_quick, AppResources.AnimRes.fade_out_quick);
            transaction.hide(thumbFragment).show(bucketFragment).hide(galleryFragment);
            updateBottomTips(false, transaction);
            transaction.commitAllowingStateLoss();
            currentFragmentFlag = 0;
        }
    }

    /**
     * @return 进入相册时默认打开的图片文件夹
     */
    public BucketInfo getDefaultBucket() {
        // Lookup order: a parcelable DefaultBucket, then the DefaultBucketPath string, then the
        // app's stored default path. Only in that last case are ImageSelection's static lastPath
        // and restoredState cleared.
        BucketInfo result = getIntent().getParcelableExtra("DefaultBucket");

        if (result == null) {
            String bucketPath = getIntent().getStringExtra("DefaultBucketPath");
            if (TextUtils.isEmpty(bucketPath)) {
                ImageSelection.lastPath = null;
                ImageSelection.restoredState = null;
                bucketPath = AppSettings.getInstance().getDefaultBucketPath(getApplicationContext());
            }

            // With no path from any source there is no default bucket, and the fragments receive
            // null.
            if (bucketPath == null) {
                return null;
            }

            // Remove slash suffix
            if (bucketPath.endsWith("/")) {
                // For example, "/storage/x/Camera/" becomes "/storage/x/Camera" so that it can
                // match the media store lookup.
                bucketPath = bucketPath.substring(0, bucketPath.length() - 1);
            }

            result = MediaStoreBuckets.getBucketByPath(this, bucketPath, false);
            // If the media store has no bucket for the path, a placeholder is built from the path
            // and its last segment, "Camera" in the example above, with null and zero for the
            // other fields.
            if (result == null) {// 通过path无法获取bucket信息
                String bucketName = bucketPath.substring(bucketPath.lastIndexOf("/") + 1);
                result = new BucketInfo(null, null, 0, bucketName, bucketPath, 0);
            }
        }

        return result;
    }

    @Override
    public AbsListView.OnScrollListener getScrollListener() {
        // The fragments get no extra scroll listener from this activity.
        return null;
    }

    @Override
    public boolean shouldLoadImages() {
        // Hands the GIF option to the fragments.
        return needShowGif;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.debug("AlbumActivity", "onActivityResult: requestCode :" + requestCode + "resultCode :" + resultCode);
        switch (requestCode) {
            case 646:
                if (RESULT_OK == resultCode) {
                    recordTabEvent("拍照进入");
                    if (fromTo != 7) {
                        EventLogger.logEventWithParams(StatEvents.ALBUM_PICENTER, statParams);
                    }
                    final String filePath = data.getStringExtra("key_take_photo_in_album_result_path");
                    handleTakenPhoto(filePath);
                }
                break;

            default:
                break;
        }
    }

    private void returnTakenPhoto(String filePath) {
        // Entry 7 never returns a result here. The photo goes through the cloud filter flow
        // instead, and that flow decides when to leave.
        if (fromTo == 7) {// 云特效
            startCloudFilter(filePath);
        } else {
            Debug.debug("AlbumActivity", "setOnResult: filePath: " + filePath + "; KEY_TAKE_PHOTO_IN_ALBUM: " + true);
            // The result carries all launch extras plus the photo path and a flag marking it as
            // taken inside the album.
            Intent intent = new Intent();
            if (getIntent() != null) {
                intent.putExtras(getIntent());
            }
            intent.putExtra("key_take_photo_in_album_result_path", filePath);
            intent.putExtra("key_take_photo_in_album", true);
            setResult(RESULT_OK, intent);
            if (resultCallback != null) {
                resultCallback.onResult(this, requestCode, RESULT_OK, intent);
            }
            finish();
        }
    }

    private void returnImageResult(ImageInfo image) {
        // Same split as returnTakenPhoto, except that a normal result carries the chosen image as
        // the intent data URI.
        if (fromTo == 7) {// 云特效
            startCloudFilter(image.getImagePath());
        } else {
            Debug.debug("AlbumActivity", "setOnResult:");
            Intent intent = new Intent();
            intent.setData(image.getUri());
            if (getIntent() != null) {
                intent.putExtras(getIntent());
            }
            setResult(RESULT_OK, intent);

            if (resultCallback != null) {
                resultCallback.onResult(this, requestCode, RESULT_OK, intent);
            }
            finish();
        }
    }

    private void startCloudFilter(String filePath) {
        // Flow: ignore taps less than 500 ms apart, stop with a toast when there is no network,
        // then show the waiting dialog and do the rest on a worker thread. The worker loads the
        // image, rejects disallowed aspect ratios, detects faces, and either stops with a toast,
        // offers another effect for several faces, or continues in processFaceResult.
        if (isFastClick()) {
            return;
        }
        EventLogger.logEventWithParams(StatEvents.ALBUM_PICENTER, statParams);

        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
            // The toast and failure report are sent to the UI thread with runOnUiThread.
            runOnUiThread(() -> {
                CloudFilterStatistics.reportPicCenterFail("网络失败");
                ToastUtil.show(AppResources.MaterialCenterStrings.feedback_error_network);
            });
            return;
        }
        // 网络正常时
        progressDialog = new WaitingDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.show();
        TaskExecutor.getInstance().execute(() -> {
            // Writes shared static detection state in CloudFilterConfig before loading, so later
            // steps read this image's EXIF and mode 3.
            CloudFilterConfig.FaceDetectState.exifInterface = ExifUtils.createExifInterface(filePath);
            CloudFilterConfig.FaceDetectState.detectMode = 3;
            NativeBitmap bitmap = MteImageLoader.loadImageFromFileToNativeBitmap(filePath,
                    Math.max(DeviceUtils.getScreenWidth() << 1, 1280), true, false);
            if (!RatioChecker.isRatioAllowed(bitmap.getWidth(), bitmap.getHeight())) {
                runOnUiThread(() -> {
                    CloudFilterStatistics.reportPicCenterFail("图片尺寸");
                    progressDialog.dismiss();
                    ToastUtil.show(AppResources.MaterialCenterStrings.cloud_filter_error_pic_size);
                });
                return;
            }
            FaceData faceData = FaceDetectBridge.detectFaces(bitmap);
            // Zero faces, or a null result, falls through to the no-face toast below.
            if (faceData != null && faceData.getFaceCount() >= 1) {
                // 当前特效不支持多人脸时，提示切换到支持多人脸的特效
                if (faceData.getFaceCount() > 1 && !CloudFilterConfig.CloudFilterSettings.multiFace) {
                    runOnUiThread(() -> {
                        CloudFilterStatistics.reportPicCenterFail("多人脸");
                        progressDialog.dismiss();
                        // With no alternative effect configured, the user only gets a toast and
                        // the flow ends.
                        if (TextUtils.isEmpty(CloudFilterConfig.MultiFaceInfo.name)) {
                            ToastUtil.show(AppResources.MaterialCenterStrings.only_one_face);
                            return;
                        }
                        // 每次新建对话框，点击时处理的是当前这张图片
                        multiFaceDialog = new CloudFilterDialog(this,
                                String.format(getString(AppResources.MaterialCenterStrings.cloud_filter_multi_face_content),
                                        CloudFilterConfig.MultiFaceInfo.name),
                                String.format(getString(AppResources.MaterialCenterStrings.cloud_filter_multi_face_button),
                                        CloudFilterConfig.MultiFaceInfo.name),
                                view -> {
                                    // Accepting switches the effect category to the alternative,
                                    // resets the router, and reruns processFaceResult on a worker
                                    // thread with the bitmap and faces already loaded, so no
                                    // second detection happens.
                                    multiFaceDialog.dismiss();
                                    progressDialog.show();
                                    CloudFilterStatistics.reportFaceToOther(CloudFilterConfig.CloudFilterSettings.categoryId,
                                            CloudFilterConfig.MultiFaceInfo.categoryId);
                                    CloudFilterConfig.CloudFilterSettings.categoryId = CloudFilterConfig.MultiFaceInfo.categoryId;
                                    CloudFilterRouter.reset();
                                    TaskExecutor.getInstance().execute(() -> {
                                        processFaceResult(filePath, bitmap, faceData);
                                        progressDialog.dismiss();
                                    });
                                });
                        // Dismissing the dialog reports the declined switch with the current and
                        // alternative category ids.
                        multiFaceDialog.setDismissCallback(() -> CloudFilterStatistics.reportFaceToOtherCancel(
                                CloudFilterConfig.CloudFilterSettings.categoryId, CloudFilterConfig.MultiFaceInfo.categoryId));
                        multiFaceDialog.show();
                    });
                    return;
                }
                processFaceResult(filePath, bitmap, faceData);
                return;
            }
            runOnUiThread(() -> {
                CloudFilterStatistics.reportPicCenterFail("无人脸");
                progressDialog.dismiss();
                ToastUtil.show(AppResources.MaterialCenterStrings.no_face);
            });
        });
    }

    private boolean isValidImage(String path) {
        // Both failures, a missing file and an undecodable file, show the same retry toast and
        // return false.
        if (!DirectoryUtils.fileExists(path)) {
            showRetryToast();
            return false;
        } else if (!BitmapUtil.isValidImage(path)) {//判断是否是合法的图片
            showRetryToast();
            return false;
        }
        return true;
    }

    private static boolean isFastClick() {
        boolean isFast;
        synchronized (AlbumActivity.class) {
            // The timestamp is updated even when a tap is rejected, so steady tapping keeps being
            // refused. For example, taps at 0, 400, 800 and 1400 ms are accepted, rejected,
            // rejected and accepted.
            isFast = (System.currentTimeMillis() - lastClickTime) < 500;
            lastClickTime = System.currentTimeMillis();
        }
        return isFast;
    }

    private void recordTabEvent(String name) {
        // Clearing first leaves exactly one entry, keyed by the entry label. For entries with no
        // case, the map is left empty and the event is logged without parameters.
        statParams.clear();
        switch (fromTo) {
            case 1:
                statParams.put("美化", name);
                break;
            case 2:
                statParams.put("美容", name);
                break;
            case 3:
            case 5:
                statParams.put("拼图", name);
                break;
            case 7:
                statParams.put("云特效", name);
                break;
            case 0:
            case 9:
                statParams.put("相机", name);
                break;
            default:
                break;
        }
    }

    /**
     * 获取打开相册的入口 fromTo
     */
    @Nullable
    private String getTabName() {
        // A null return makes onCreate log the entry event without a category.
        switch (fromTo) {
            case 0:
            case 9:
                return "相机";
            case 1:
                return "美化";
            case 2:
                return "美容";
            case 3:
            case 5:
                return "拼图";
            case 7:
                return "黑科技";
            default:
                return null;
        }
    }

    private void showRetryToast() {
        // Shared toast for a chosen image that is missing or cannot be decoded.
        ToastUtil.show(getApplicationContext(),
                getString(AppResources.MaterialCenterStrings.choosen_pic_del_retry));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // If the base class throws during creation, the activity closes at once instead of running
        // with partial state.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
            return;
        }
        this.savedState = savedInstanceState;
        setContentView(AppResources.layout.album_main);
        TransitionHelper.setupTransition(this, getIntent(), new TransitionHelper.TransitionListener() {
            public void onTransitionStart() {
                Debug.debug("onTransitionstart");
            }

            // When the entry transition ends, the grid stops its loading indicator and the folder
            // list starts its own.
            public void onTransitionEnd() {
                if (thumbFragment != null) {
                    thumbFragment.stopLoading();
                }
                if (bucketFragment != null) {
                    bucketFragment.showLoading();
                }
            }
        });

        // Must run before anything that reads fromTo or the mode flags below.
        readArguments(savedInstanceState);
        // The entry event is logged only on a fresh start, so re-creation does not count a second
        // entry.
        if (savedInstanceState == null) {
            final String tabName = getTabName();
            if (!TextUtils.isEmpty(tabName)) {
                EventLogger.logEvent(StatEvents.ALBUM_ENTER_FUNCTION, "分类", tabName);
            } else {
                EventLogger.onEvent(StatEvents.ALBUM_ENTER_FUNCTION);
            }
        }

        // The tips fragment is added hidden before the fragments are set up, so that
        // updateBottomTips can show it with the grid; on restore it is found again by tag.
        if (fromTo == 7) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (null == savedInstanceState) {
                bottomTipsFragment = new CloudFilterTipsFragment();
                transaction.add(AppResources.id.album_bottom_tips, bottomTipsFragment, "BottomTipsFragment")
                        .hide(bottomTipsFragment);
                transaction.commitAllowingStateLoss();
            } else {
                bottomTipsFragment = (CloudFilterTipsFragment) fragmentManager.findFragmentByTag("BottomTipsFragment");
            }
        }

        // Preloads the caller's current images into the selection before the grid appears.
        if (multipleSelected || replaceMode) {
            handlePuzzleImages();
        }
        PermissionCallbackAdapter permissionCallback = new PermissionCallbackAdapter() {
            @Override
            public void onPermissionsGranted(@NonNull String[] permissions) {
                // Only the first granted permission is checked, which is the single storage
                // permission requested below; the fragments are built only at this point.
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    setupFragments(savedState);
                }
            }
        };
        checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCallback);
        // Opened on every creation when the community setting is on.
        if (AppSettings.isCommunityEnabled()) {
            CommunityPageAction.open();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Selected images are dropped when the activity is destroyed.
        selectionManager.clearImages();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With an empty back stack, a back press on the bucket list (the one that closes the album)
        // sets result 48 when backEnable is true. onBackPressed sets the same result again.
        boolean superResult = super.onKeyDown(keyCode, event);
        if (backEnable && keyCode == KeyEvent.KEYCODE_BACK && currentFragmentFlag == 0) {
            int size = getSupportFragmentManager().getBackStackEntryCount();
            if (size == 0) {
                setResult(48, null);
                if (resultCallback != null) {
                    resultCallback.onResult(this, requestCode, 48, null);
                }
            }
        }
        // The base key handling is left unchanged; only its result is returned.
        return superResult;
    }

    @Override
    public void onBackPressed() {
        // While the transition helper is animating, back presses are ignored.
        if (TransitionHelper.isAnimating()) {// 正在执行动画，则返回键无效
            return;
        }
        switch (currentFragmentFlag) {
            case 0: {// 目前是文件夹列表,直接返回首页
                if (backEnable) {
                    setResult(48, null);
                    if (resultCallback != null) {
                        resultCallback.onResult(this, requestCode, 48, null);
                    }
                } else {
                    setResult(RESULT_CANCELED, null);
                    if (resultCallback != null) {
                        resultCallback.onResult(this, requestCode, RESULT_CANCELED, null);
                    }
                }
                // When the exit transition cannot be run, the activity simply finishes.
                if (TransitionHelper.isTransitionEnabled()) {
                    if (!TransitionHelper.performExitTransition(this,
                            findViewById(AppResources.id.album_content), getIntent())) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
            break;

            // Back from the grid goes to the folder list rather than closing.
            case 1: {
                onBack();
            }
            break;

            // Back from the pager goes to the grid.
            case 2: {
                onBack2();
            }
            break;

            default: {
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's extras are not read again; the screen only resets to the folder list
        // with the options it already has.
        super.onNewIntent(intent);
        resetToBucketList();
    }

    private void resetToBucketList() {
        if (thumbFragment != null && bucketFragment != null
                && galleryFragment != null && selectorFragment != null) {
            // The grid goes back to its default bucket, and the selector is hidden even in
            // multi-select mode.
            thumbFragment.switchToDefaultBucket();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AppResources.AnimRes.fade_in_quick, AppResources.AnimRes.fade_out_quick);
            transaction.show(bucketFragment)
                    .hide(thumbFragment)
                    .hide(selectorFragment)
                    .hide(galleryFragment);
            updateBottomTips(false, transaction);
            transaction.commitAllowingStateLoss();
            currentFragmentFlag = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in readArguments. requestCode is not saved, because it
        // is read from the intent again.
        super.onSaveInstanceState(outState);
        outState.putInt("CurrentFragmentFlag", currentFragmentFlag);
        outState.putInt("FromTo", fromTo);
        outState.putBoolean("isMultipleSelected", multipleSelected);
        outState.putBoolean("isReplace", replaceMode);
        outState.putBoolean("back_enable", backEnable);
        outState.putBoolean("PICTURE_LIMIT", pictureLimit);
        outState.putBoolean("IS_NEED_SHOW_GIF", needShowGif);
        outState.putInt("key_amount_of_photos_to_select", amountToSelect);
        outState.putInt("extra_select_photo_min_side", minSideLength);
    }

    private void retryFaceDetection() {
        // The dialog may already have been dismissed by MessageHandler, so it is shown again while
        // routing runs.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        CloudFilterStatistics.reportPicCenter(true);
        TaskExecutor.getInstance().execute(() -> {
            // On a worker thread, the router is prepared and asked for a target screen. If one is
            // returned, it is started and the album closes.
            CloudFilterRouter.prepare();
            Intent intent = CloudFilterRouter.getTargetIntent(false);
            progressDialog.dismiss();
            if (intent != null) {
                startActivity(intent);
                finish();
                return;
            }
            // Otherwise the cloud filter action is started with single-top and clear-top flags,
            // and the album is not finished on this path.
            Intent cloudFilterIntent = new Intent("com.renvozo.mtxx.action.cloud_filter");
            cloudFilterIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            cloudFilterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(cloudFilterIntent);
        });
    }

    /**
     * 拼图多选
     */
    private void handlePuzzleImages() {
        // The caller's current images are loaded into the selection so the selector starts with
        // them.
        ArrayList<Uri> puzzleUris = getIntent().getParcelableArrayListExtra("extra_key_puzzle_images_uris");
        if (null == puzzleUris) {
            return;
        }
        selectionManager.setImages(puzzleUris);
        if (replaceMode) {
            final int index = getIntent().getIntExtra("isReplaceId", -1);
            // Replace mode without an index cannot know which image to swap out, so it shows a
            // toast and closes.
            if (index == -1) {
                ToastUtil.show(getApplicationContext(), getString(AppResources.MaterialCenterStrings.choosen_pic_null));
                finish();
                return;
            }
            // The image being replaced is removed so that the next pick fills its place.
            selectionManager.removeImage(index);
        }
    }

    /**
     * @return 是否是编辑拼图模式
     */
    private boolean isPuzzleMode() {
        // Entries 3 and 5 are the puzzle entries; they pass false to the fragment factories.
        return fromTo == 3
                || fromTo == 5;
    }
}
