/*
 * Base activity for image-editing screens: a subclass supplies an ImageProcessProcedure in
 * createProcedure, and onCreate loads it before the superclass's onCreate runs. The procedure
 * starts from a live source procedure looked up by id in ImageProcessCache, from a cache index
 * path in the intent, or from saved instance state. Loading runs either inline or on a
 * TaskExecutor worker; in the worker case, completion is posted to the main thread, which stores
 * the bitmap, signals any registered condition, closes the progress dialog and calls
 * onProcedureReady. buildResultIntent hands the edit back either straight into the source
 * procedure or as a cache index extra, and back presses are held off while the progress dialog is
 * added.
 */
package com.renvozo.meitupic.framework.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.CheckResult;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.framework.common.R;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.ImageStateListener;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.WaitingBarrier;
import com.renvozo.meitupic.materialcenter.fragment.MaterialRecordCache;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * image process base activity
 */
public abstract class MTImageProcessActivity extends AbsWebviewH5Activity implements ImageStateListener {

    /**
     * flag if current image has any face.
     */
    private boolean hasFace = false;
    /**
     * Holds the preview image in preview mode and the full processed image otherwise, as chosen by
     * initProcedure.
     */
    private Bitmap processedBitmap = null;
    /**
     * Set to true by setProcessedBitmap and never cleared in this class; the back-press checker
     * returns it.
     */
    private boolean bitmapReady = false;
    /**
     * Supplied together with initLock by setConditionLock; when either is null, no completion
     * signal is sent.
     */
    Condition initCondition = null;
    Lock initLock = null;
    /**
     * Created lazily by the showProgress methods, which share it under synchronized(this) because
     * the worker thread calls showProgress too.
     */
    private WaitingBarrier progressDialog = null;
    public ImageProcessProcedure procedure;


    /***
     * initialize procedure from the source procedure or cache path.
     */
    private void initProcedure(final Bundle savedInstanceState) {
        // A null result from the subclass skips all loading, so procedure stays null; onDestroy
        // and onSaveInstanceState check for that.
        procedure = createProcedure();
        if (procedure == null) {
            return;
        }
        // Presets are applied before startProcedure, so the procedure has them before it starts
        // from a source or cache index.
        if (procedure.isNeedPresupposedInitialFaceCount()) {
            initFaceCount(savedInstanceState);
        }
        if (procedure.isNeedPresupposedImageClassification()) {
            initImageClassification(savedInstanceState);
        }

        // Defaults to true, so the delayed progress dialog is shown unless the caller passes
        // false.
        final boolean booleanExtra = getIntent().getBooleanExtra("extra_show_dialog_during_init", true);
        if (procedure.isModeAsyncInitialize()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //等待200ms后再显示加载进度
                    try {
                        // Runs on the TaskExecutor thread, not the main thread; an interrupt is
                        // only logged, and loading still continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Debug.b("MTImageProcessActivity", e);
                    }
                    if (booleanExtra) {
                        showProgressAfterDelay(200);
                    }
                    //加载图像
                    try {
                        // The heavy load happens off the main thread here, so onCreate returns
                        // before the image is ready.
                        startProcedure(savedInstanceState);
                    } catch (Exception e) {
                        // A load failure closes the progress dialog and reports the lost data on
                        // the main thread instead of reading the processed image.
                        Debug.b("MTImageProcessActivity", e);
                        showProgress(false);
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onDataLost();
                            }
                        });
                        return;
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap;
                            // Must match the mode used by startProcedure: the preview only exists
                            // when generatePreview was run for preview mode.
                            if (procedure.isModeProcessOnPreview()) {
                                bitmap = procedure.getPreviewProcessedImage().getImage();
                            } else {
                                bitmap = procedure.getProcessedImage().getImage();
                            }
                            setProcessedBitmap(bitmap);
                            // signalAll must be called while holding the lock, so the lock is
                            // taken first; every thread waiting on initCondition is woken once the
                            // bitmap is set.
                            if (initCondition != null && initLock != null) {
                                initLock.lock();
                                try {
                                    //通知等待初始化完成的线程
                                    initCondition.signalAll();
                                } finally {
                                    initLock.unlock();
                                }
                            }
                            //关闭图像加载进度对话框
                            showProgress(false);
                            // In the shown code this is the only call to onProcedureReady, so the
                            // synchronous branch never invokes it.
                            onProcedureReady(procedure);
                        }
                    });
                }
            });
        } else {
            // Synchronous mode loads inside onCreate, and any exception from the load propagates
            // out of onCreate.
            startProcedure(savedInstanceState);
            Bitmap bitmap;
            if (procedure.isModeProcessOnPreview()) {
                bitmap = procedure.getPreviewProcessedImage().getImage();
            } else {
                bitmap = procedure.getProcessedImage().getImage();
            }
            setProcessedBitmap(bitmap);
        }
    }

    /**
     * With no saved state, a live source procedure wins; if its weak reference was cleared or the
     * id is unknown, the cache path is used, and if that extra is absent too the procedure is not
     * started. With saved state, restoreInstanceState replaces both lookups. In every case, the
     * error callback, face flag and preview are then set up.
     */
    private void startProcedure(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
            final WeakReference<ImageProcessProcedure> procedureWeakReference = ImageProcessCache.procedureCache.get(procedureId);
            final ImageProcessProcedure sourceProcedure = procedureWeakReference != null ? procedureWeakReference.get() : null;
            if (sourceProcedure != null) {
                procedure.startFromProcedure(sourceProcedure);
            } else {
                // Drops the id entry, whose referent is gone or was never stored, so later lookups
                // do not meet it.
                ImageProcessCache.procedureCache.remove(procedureId);
                final String cacheIndexPath = getIntent().getStringExtra("extra_cache_path_as_original");
                if (cacheIndexPath != null) {
                    CacheIndex cacheIndex = CacheIndex.fromPath(cacheIndexPath);
                    procedure.startFromCacheIndex(cacheIndex);
                }
            }
        } else {
            procedure.restoreInstanceState(savedInstanceState);
        }
        procedure.setErrorCallback(this);
        // For example, a face count of 2 gives true and a count of 0 gives false.
        hasFace = procedure.mProcessPipeline.getFaceCount() > 0;
        if (procedure.isModeProcessOnPreview() && !isPreviewDisabled()) {
            //生成预览小图
            int[] previewSize = BitmapUtils.calculateBitmapFitSize(procedure.getOriginalImage(),
                    DensityUtils.getScreenWidth(),
                    DensityUtils.getScreenHeight());
            procedure.generatePreview(previewSize[0], previewSize[1]);
        }
    }

    /**
     * Subclasses return true to skip preview generation even when the procedure is in preview
     * mode.
     */
    protected boolean isPreviewDisabled() {
        return false;
    }

    /**
     * Repeats the lookup order of startProcedure but only presets the face count; with saved state
     * it does nothing.
     */
    private void initFaceCount(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
            final WeakReference<ImageProcessProcedure> procedureWeakReference = ImageProcessCache.procedureCache.get(procedureId);
            final ImageProcessProcedure sourceProcedure = procedureWeakReference != null ? procedureWeakReference.get() : null;
            if (sourceProcedure != null) {
                procedure.setPresupposedInitialFaceCount(sourceProcedure.mProcessPipeline.getFaceCount());
            } else {
                ImageProcessCache.procedureCache.remove(procedureId);
                final String cacheIndexPath = getIntent().getStringExtra("extra_cache_path_as_original");
                if (cacheIndexPath != null) {
                    CacheIndex cacheIndex = CacheIndex.fromPath(cacheIndexPath);
                    procedure.setPresupposedInitialFaceCount(cacheIndex);
                }
            }
        }
    }//end method initFaceCount()

    /**
     * Unlike initFaceCount, there is no cache-index fallback and no removal of a stale id, so
     * without a live source procedure nothing is preset.
     */
    private void initImageClassification(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
            final WeakReference<ImageProcessProcedure> procedureWeakReference = ImageProcessCache.procedureCache.get(procedureId);
            final ImageProcessProcedure sourceProcedure = procedureWeakReference != null ? procedureWeakReference.get() : null;
            if (sourceProcedure != null) {
                procedure.setPresupposedImageClassification(sourceProcedure.mProcessPipeline.getImageClassification());
            }
        }
    }//end method initImageClassification()

    /***
     * 创建imageProcessProcedure
     *
     * @return ImageProcessProcedure的实现类
     */
    public abstract ImageProcessProcedure createProcedure();


    private void afterCreate() {

    }

    private void onOpenMaterialCenter() {
        // Called from onDestroy, so the material records are emptied whenever the activity is
        // destroyed.
        MaterialRecordCache.records.clear();
    }

    public BaseActivityView.BackPressChecker getBackPressChecker() {
        return backPressChecker;
    }

    /**
     * Reports whether setProcessedBitmap has run, that is, whether loading has finished.
     */
    private BaseActivityView.BackPressChecker backPressChecker = new BaseActivityView.BackPressChecker() {
        @Override
        public boolean check() {
            return isBitmapReady();
        }
    };

    /**
     * 初始化完成后,结果通知
     */
    protected void onProcedureReady(ImageProcessProcedure procedure) {
    }


    /**
     * callback when image process exception happened.
     *
     * @param imageState
     */
    @Override
    public void onImageState(ImageState imageState) {
        // The passed state is not inspected: any reported error shows the restart hint and closes
        // the activity.
        toastOnUIThread(getString(R.string.img_recommend_restart_after_failed));
        finish();
    }

    protected void setProcessedBitmap(Bitmap bitmap) {
        // The flag is set even when the bitmap is null.
        bitmapReady = true;
        processedBitmap = bitmap;
    }

    public void setConditionLock(Condition initCondition, Lock initLock) {
        this.initCondition = initCondition;
        this.initLock = initLock;
    }

    /**
     * 显示或关闭加载进度对话框
     *
     * @param show 显示或关闭
     */
    public void showProgress(boolean show) {
        // Also called from the worker thread's failure path, so creation and use of the dialog are
        // serialized on this activity.
        synchronized (this) {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new WaitingBarrier(this);
                }
                progressDialog.show();
                // The title is reset to empty so a message left by showProgressWithMessage does
                // not carry over.
                progressDialog.setTitle("");
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Same as showProgress, but sets the given message as the title.
     */
    public void showProgressWithMessage(boolean show, String message) {
        synchronized (this) {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new WaitingBarrier(this);
                }
                progressDialog.show();
                progressDialog.setTitle(message);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * after delay,show dialog.
     *
     * @param delayMillis
     */
    public void showProgressAfterDelay(long delayMillis) {
        // Reuses the shared dialog, creating it on first use just as showProgress does.
        synchronized (this) {
            if (progressDialog == null) {
                progressDialog = new WaitingBarrier(this);
            }
            progressDialog.dismissDelayed(delayMillis);
            progressDialog.setTitle("");
        }
    }

    /** The condition set by setConditionLock, signalled once the picture is loaded. */
    public Condition getInitCondition() {
        return initCondition;
    }

    /** Shows an editor's tip as a toast (the editors pass 0: no offset from the default place). */
    public void showTip(String tip, int offsetY) {
        ToastUtil.show(this, tip);
    }

    public boolean isBitmapReady() {
        return bitmapReady;
    }

    public boolean hasFace() {
        return hasFace;
    }

    @CheckResult
    protected final Bitmap getProcessedBitmap() {
        return processedBitmap;
    }

    public ImageProcessProcedure getProcedure() {
        return procedure;
    }


    /**
     * 生成Activity的返回Intent
     *
     * @return Activity的返回Intent
     */
    public Intent buildResultIntent() {
        // A live source procedure receives the committed image, face data and extra data directly,
        // and the result is RESULT_OK with no data and a null return. Otherwise the result is
        // committed to a cache index carrying the processed state and is returned inside the
        // result intent.
        final String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
        final WeakReference<ImageProcessProcedure> procedureWeakReference = ImageProcessCache.procedureCache.get(procedureId);
        final ImageProcessProcedure sourceProcedure = procedureWeakReference != null ? procedureWeakReference.get() : null;
        if (sourceProcedure != null) {
            sourceProcedure.accept(procedure.commitImage(), procedure.mProcessPipeline.getFaceData(), procedure.getExtraData());
            sourceProcedure.appendImageProcessedState(procedure.getImageProcessedState());
            setResult(RESULT_OK);
        } else {
            ImageProcessCache.procedureCache.remove(procedureId);
            final CacheIndex resultCacheIndex = procedure.commitCacheIndex(true);
            resultCacheIndex.setExtras(procedure.getImageProcessedState());
            final Intent resultIntent = new Intent();
            // The calling screen reads the cache index back from this extra key.
            resultIntent.putExtra("extra_cache_path_as_process_result", resultCacheIndex);
            setResult(RESULT_OK, resultIntent);
            return resultIntent;
        }
        return null;
    }

    protected void onDataLost() {
        // Shown when loading fails, after which the activity finishes.
        ToastUtil.showToast(R.string.native_data_lose);
        finish();
    }

    protected boolean isFromThirdBeautyPlus() {
        // Both checks are needed: the extra must be present and also true.
        return getIntent() != null && getIntent().hasExtra("from_third_beauty_plus")
                && getIntent().getBooleanExtra("from_third_beauty_plus", false);
    }

    protected void onBeforeBack() {

    }

    public boolean tryShowExitDialog() {
        // The exit dialog only applies at the root (empty fragment back stack), when launched with
        // the from_third_beauty_plus flag, and when a subclass opts in through shouldConfirmExit.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0 || !isFromThirdBeautyPlus() || !shouldConfirmExit()) {
            return false;
        }

        onStickerSwitch();
        // Returning true tells onBackPressed that the press was consumed by the dialog.
        return true;
    }

    /**
     * 是否需要退出确认框，默认不需要
     */
    public boolean shouldConfirmExit() {
        return false;
    }

    private void onStickerSwitch() {
        // Confirm logs the confirm event and calls onExitConfirmed; both the cancel button and
        // dismissing the dialog log the cancel event.
        com.mt.ui.dialog.DialogUtils.showDialog(this,
                null,
                getString(R.string.alert_dialog_img_edit_back_title),
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventLogger.onEvent(AnalyticsConfig.EVENT_EXIT_DIALOG_CONFIRM);
                        onExitConfirmed();
                    }
                },
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventLogger.onEvent(AnalyticsConfig.EVENT_EXIT_DIALOG_CANCEL);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        EventLogger.onEvent(AnalyticsConfig.EVENT_EXIT_DIALOG_CANCEL);
                    }
                },
                false);
    }

    /**
     * Empty by default; subclasses put the real exit here, since confirming the dialog does
     * nothing else.
     */
    public void onExitConfirmed() {

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the progress dialog is added, so a load in progress cannot be
        // left mid-way, and also when the exit dialog was just shown.
        if ((progressDialog != null && progressDialog.isAdded()) || tryShowExitDialog()) {
            return;
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Runs only when no fragment is on the back stack, so popping a fragment does not
            // trigger it.
            onBeforeBack();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the procedure exists, and in synchronous mode the bitmap
        // is set, before the superclass's onCreate runs.
        initProcedure(savedInstanceState);
        super.onCreate(savedInstanceState);
        afterCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onOpenMaterialCenter();
        if (procedure != null && !procedure.isCleanJobDelegatedToOtherObject()) {
            // Skipped when cleanup is delegated elsewhere; isFinishing tells the procedure whether
            // the activity is ending for good rather than being recreated.
            procedure.destroy(isFinishing());
        }
        // Hides a progress dialog still added when the activity is destroyed.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.hideBarrier();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (procedure != null) {
            // This saved state is what startProcedure reads back through restoreInstanceState when
            // the activity is recreated.
            procedure.saveInstanceState(outState);
        }
    }
}
