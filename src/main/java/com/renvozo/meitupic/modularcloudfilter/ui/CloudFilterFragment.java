/*
 * Runs the processing page. onInterruptExecuteScript dispatches the web view's commands by URI
 * host to parse callbacks. An effect switch then goes through the static step methods below, which
 * the callbacks, CloudBeautifyResultCallback and handler runnables call with the fragment as
 * argument. reloadEffectList sets state 1 and then 2, and onEffectsReady sets state 3 before
 * calling the service. After the result (state 4), the switch ends in showResultBitmap (state 5),
 * or goes through applyMask and startCloudProcessing, which may wait for a download that
 * FilterEvent announces. Results and errors reach the page as messages to
 * CloudFilterMessageHandler.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.cloudbeautify.bean.ActionBean;
import com.renvozo.library.cloudbeautify.bean.EffectBean;
import com.renvozo.library.cloudbeautify.bean.GroupBean;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.cloudfilter.ShareEntity;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.modularcloudfilter.download.CloudFilterCache;
import com.renvozo.meitupic.modularcloudfilter.download.CloudFilterDownloader;
import com.renvozo.meitupic.modularcloudfilter.engine.CloudFilterManager;
import com.renvozo.meitupic.modularcloudfilter.engine.CloudFilterRenderer;
import com.renvozo.meitupic.modularcloudfilter.event.FilterEvent;
import com.renvozo.meitupic.modularcloudfilter.model.CFModel;
import com.renvozo.meitupic.modularcloudfilter.model.CateModel;
import com.renvozo.meitupic.modularcloudfilter.model.SaveModel;
import com.renvozo.meitupic.modularcloudfilter.model.SwitchModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The processing page. The page switches effects ("switchEffect"); each switch sends the prepared
 * picture through the cloud beautify service with the chosen effect, and the result (or the mask
 * the local renderer draws the effect's material with) comes back into the page. "save" writes
 * the shown result to the gallery and opens the result page. Results, masks and saves are kept
 * per effect (joint id), so switching back reuses them.
 */
public class CloudFilterFragment extends AbsCloudFilterFragment implements CommonWebViewListener {
    /**
     * Carries page scripts, error messages and deferred tasks; onDestroy drops everything still
     * queued on it.
     */
    private final CloudFilterMessageHandler handler = new CloudFilterMessageHandler(this);
    /** joint id -> the full result picture of that effect */
    private final Map<String, String> originPaths = new HashMap<>();
    /**
     * joint id -> flag, reset to false each time showResultBitmap stores a new result for that
     * joint id.
     */
    private final Map<String, Boolean> savedFlags = new HashMap<>();
    private final Map<String, String> savedPaths = new HashMap<>();
    /**
     * joint id -> mask file path, filled by applyMask and by mode 2 results; clearMaskCache
     * removes and deletes the current effect's entry.
     */
    private final Map<String, String> maskPathMap = new HashMap<>();
    /**
     * joint id -> the action the service returned along with a shown picture.
     */
    private final Map<String, ActionBean> actionMap = new HashMap<>();
    /**
     * The picture being shown. Callers recycle it before replacing it, and onDestroy recycles the
     * last one.
     */
    private NativeBitmap resultBitmap;
    private Bitmap waterMarkBitmap;
    private String waterMarkText;
    /** the effect the page asked for last */
    private CFModel currentModel;
    /** the effect being processed */
    private CFModel currentEffect;
    /** the effect whose result the page shows */
    private CFModel selectedEffect;
    private CloudFilterDialog cloudFilterDialog;
    private CloudFilterRenderer renderer;
    /**
     * Set by startCloudProcessing when the material is missing. onFilterEvent drops it on a failed
     * download, and runPendingTask runs and clears it.
     */
    private Runnable pendingTask;
    private String scriptData;
    /**
     * Set by onDestroy and cleared by prepareSwitch; the step methods check it and stop.
     */
    private volatile boolean cancelled;
    /**
     * True from prepareSwitch until a shown result or an error ends the switch.
     */
    private volatile boolean switching;
    private volatile int state;
    /**
     * Local processing attempts in the current switch; prepareSwitch resets it to 0.
     */
    private int retries;

    @Override
    protected void initContentView(View content, Bundle savedInstanceState) {
        String url = null;
        String localModular = null;
        String assetsRelativePath = null;
        String extraData = null;
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            url = intent.getStringExtra("EXTRA_ONLINE_HTML_FILE");
            if (TextUtils.isEmpty(url)) {
                localModular = intent.getStringExtra("EXTRA_LOCAL_MODULAR");
                assetsRelativePath = intent.getStringExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH");
                String indexPath = MTCommandWebH5Utils.getAbsoluteIndexPath(localModular,
                        intent.getStringExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH"));
                // If neither source gives a path, url stays empty or null and is still passed to
                // request.
                if (!TextUtils.isEmpty(indexPath)) {
                    url = Uri.fromFile(new File(indexPath)).toString();
                }
            }
            extraData = intent.getStringExtra("EXTRA_DATA");
        }
        // The listeners are attached before request starts loading, so even the first command from
        // the page reaches this fragment.
        webView.setCommonWebViewListener(this);
        webView.setMTCommonCommandScriptListener(scriptListener);
        webView.setIsNeedShowErrorPage(false);
        webView.setIsCanSaveImageOnLongPress(false);
        webView.request(url, localModular, assetsRelativePath, extraData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so download events arrive during
        // the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
        // Each command arrives as a URI whose host names it; webHelper parses its parameters into
        // the model class given with each callback.
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        // true marks the command as handled here; unknown hosts return false.
        switch (host) {
            case "switchCategory":
                webHelper.parse(uri, new SwitchSettingsCallback(this, SwitchModel.class));
                return true;
            case "categoryList":
                webHelper.parse(uri, new CategoryCleanupCallback(this, CateModel.class));
                return true;
            case "save":
                webHelper.parse(uri, new SaveRequestCallback(this, SaveModel.class));
                return true;
            case "switchEffect":
                webHelper.parse(uri, new EffectSwitchCallback(this, CFModel.class));
                return true;
            case "goHome":
                goHome();
                return true;
            case "goBack":
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A material finished downloading: the processing that waited for it goes on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterEvent(FilterEvent event) {
        // Events for another effect, or arriving while no effect is being processed, are ignored;
        // the joint id ties a download to its effect.
        if (currentEffect == null || !TextUtils.equals(event.jointId, currentEffect.getJointId())) {
            return;
        }
        if (event.success) {
            // The waiting task runs later from the handler, not inside the event delivery.
            handler.post(new PendingTaskRunnable(this));
        } else {
            // The waiting task is dropped so a later event cannot start it, and the switch ends
            // with an error.
            pendingTask = null;
            showError(this);
        }
    }

    /**
     * Opens the save dialog for the page's save command, but only while the host screen is alive.
     */
    void handleSave(SaveModel saveModel) {
        AbsWebviewH5Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        new SaveShareDialog(this, activity, false, saveModel).show2();
    }

    /**
     * The task is dropped, not queued, when the host screen is finishing or destroyed.
     */
    void runOnActivity(Runnable task) {
        AbsWebviewH5Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThreadSafely(task);
        }
    }

    @Override
    public void onDestroy() {
        // cancelled is set first, so callbacks that still arrive during teardown see it and stop.
        cancelled = true;
        EventBus.getDefault().unregister(this);
        // A null token removes every pending message and runnable on this handler.
        handler.removeCallbacksAndMessages(null);
        CloudFilterManager.getInstance().cancelLoading();
        CloudFilterManager.getInstance().cancelProcessing();
        // The renderer and the shown picture are released here; the superclass destroys the web
        // view afterwards.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        super.onDestroy();
    }

    // ---- steps of a switch, called by the parts ($1-$10) ----

    static void setCurrentModel(CloudFilterFragment fragment, CFModel model) {
        fragment.currentModel = model;
    }

    static boolean isSwitching(CloudFilterFragment fragment) {
        return fragment.switching;
    }

    static void prepareSwitch(CloudFilterFragment fragment) {
        // Starts a switch: it clears a cancel left from earlier, resets retries for
        // retryProcessing and sends message 6 with arg1 1 to the handler.
        fragment.switching = true;
        fragment.cancelled = false;
        fragment.retries = 0;
        fragment.handler.obtainMessage(6, 1, 0).sendToTarget();
    }

    static boolean isCancelled(CloudFilterFragment fragment) {
        return fragment.cancelled;
    }

    static void setState(CloudFilterFragment fragment, int state) {
        fragment.state = state;
    }

    /**
     * The effect list is there: the picture goes to the service with the asked effect. The
     * effect's extra tells what the service returns: 0 (default) the final picture, 1 a mask the
     * effect's material is drawn with here, 2 the picture with its mask below it.
     */
    static void onEffectsReady(CloudFilterFragment fragment) {
        if (fragment.cancelled) {
            return;
        }
        // The effect asked for last becomes the one processed, so a page request takes effect only
        // at the next onEffectsReady.
        fragment.currentEffect = fragment.currentModel;
        GroupBean group = CloudFilterManager.getInstance().findGroup(fragment.currentEffect);
        EffectBean effect = CloudFilterManager.getInstance().findEffect(fragment.currentEffect, group);
        if (effect == null) {
            CloudFilterLogger.logWarning("效果不存在 " + fragment.currentEffect);
            fragment.switching = false;
            // A missing effect ends the switch with message 4 instead of the general error.
            fragment.handler.sendEmptyMessage(4);
            return;
        }
        int mode = 0;
        try {
            // An extra of "2" gives mode 2; null or non-numeric text leaves mode at 0.
            mode = Integer.parseInt(effect.getExtra());
        } catch (NumberFormatException e) {
            // no type given: the service returns the final picture
        }
        setState(fragment, 3);
        CloudFilterManager.getInstance().applyEffect(effect, new CloudBeautifyResultCallback(fragment, mode));
    }

    static void clearCurrentEffect(CloudFilterFragment fragment) {
        // Once this is null, startCloudProcessing returns early and showResultBitmap reports an
        // error until onEffectsReady sets it again.
        fragment.currentEffect = null;
        CloudFilterManager.getInstance().release();
    }

    static void reloadEffectList(final CloudFilterFragment fragment) {
        setState(fragment, 1);
        // The callback does nothing once cancelled. On success, onEffectsReady runs through
        // runOnActivity on the host screen.
        CloudFilterManager.getInstance().loadGroups(success -> {
            if (fragment.cancelled) {
                return;
            }
            setState(fragment, 2);
            if (success) {
                fragment.runOnActivity(() -> onEffectsReady(fragment));
            } else {
                showError(fragment);
            }
        });
    }

    static void setScriptData(CloudFilterFragment fragment, String data) {
        fragment.scriptData = data;
    }

    /**
     * Keeps the mask of the current effect for the local renderer.
     */
    static boolean applyMask(CloudFilterFragment fragment, String maskPath) {
        NativeBitmap mask = MteImageLoader.loadImageFromFileToNativeBitmap(maskPath, -1);
        // A mask that fails to load or has no width ends the switch with an error.
        if (mask == null || mask.getWidth() <= 0) {
            showError(fragment);
            return false;
        }
        // The renderer is created on first use and kept across effects until clearMaskCache or
        // onDestroy releases it.
        if (fragment.renderer == null) {
            fragment.renderer = new CloudFilterRenderer(BaseApplication.getApplication(), CloudFilterPaths.cloudBeautifyDir);
        }
        fragment.renderer.prepareMasks(mask);
        // The mask is recycled as soon as prepareMasks has been given it.
        mask.recycle();
        // Recorded under the current effect, so currentEffect must be set, as onEffectsReady does
        // before the service is called.
        fragment.maskPathMap.put(fragment.currentEffect.getJointId(), maskPath);
        return true;
    }

    static void clearMaskCache(CloudFilterFragment fragment) {
        // Only the current effect's mask file is deleted; masks saved for other joint ids stay on
        // disk and in the map.
        if (fragment.currentEffect != null) {
            String path = fragment.maskPathMap.remove(fragment.currentEffect.getJointId());
            if (path != null) {
                new File(path).delete();
            }
        }
        if (fragment.renderer != null) {
            fragment.renderer.release();
            fragment.renderer = null;
        }
    }

    /**
     * Draws the current effect's material on the picture with the mask; the material is
     * downloaded first when it is not there yet.
     */
    static void startCloudProcessing(CloudFilterFragment fragment) {
        CFModel effect = fragment.currentEffect;
        if (effect == null || fragment.cancelled) {
            return;
        }
        // When the material is missing, the work is parked in pendingTask and resumes when
        // FilterEvent reports this joint id's download.
        if (!CloudFilterCache.getInstance().hasDownloadedFiles(effect)) {
            fragment.pendingTask = new StartProcessingRunnable(fragment);
            CloudFilterDownloader.getInstance().download(effect);
            return;
        }
        // Sketch selfies are drawn on the cut picture with its face data; other categories use the
        // original picture and its face data.
        NativeBitmap source = MteImageLoader.loadImageFromFileToNativeBitmap(
                CloudFilterConfig.CloudFilterSettings.isSketchSelfie ? CloudFilterPaths.cutEffectBitmapPath : CloudFilterPaths.originBitmapPath, -1);
        if (CloudFilterConfig.CloudFilterSettings.isSketchSelfie) {
            // setSource uses fragment.renderer, so applyMask must have run earlier in the switch.
            fragment.renderer.setSource(source, CloudFilterConfig.FaceDetectState.cutFaceData, CloudFilterConfig.FaceDetectState.cutPoint);
        } else {
            fragment.renderer.setSource(source, CloudFilterConfig.FaceDetectState.originFaceData, CloudFilterConfig.FaceDetectState.originPoint);
        }
        fragment.renderer.process(CloudFilterUtils.getMaterialFilePath(effect), true, true, true, true, new RenderProgressListener(fragment));
    }

    /**
     * Starts the local drawing again, at most maxRetries times in one switch; then the picture is
     * taken as unusable and the page offers to pick another.
     */
    static void retryProcessing(CloudFilterFragment fragment, int maxRetries) {
        // Example with maxRetries 2: the first two calls see 0 and 1 and repost the start. The
        // third sees 2, which is not below 2, and ends the switch with message 7. retries still
        // increments on that last call.
        if (fragment.retries++ < maxRetries) {
            fragment.handler.post(new StartProcessingRunnable(fragment));
        } else {
            fragment.switching = false;
            fragment.handler.sendEmptyMessage(7);
        }
    }

    static void runPendingTask(CloudFilterFragment fragment) {
        // The field is cleared before the task runs, so a task that parks itself again is kept,
        // and each parked task runs at most once.
        Runnable task = fragment.pendingTask;
        fragment.pendingTask = null;
        if (task != null) {
            task.run();
        }
    }

    /**
     * Keeps the result picture of the current effect and hands it to the page.
     */
    static void showResultBitmap(CloudFilterFragment fragment) {
        NativeBitmap bitmap = fragment.resultBitmap;
        CFModel effect = fragment.currentEffect;
        // Needs a live picture and a current effect; if either is missing, the switch ends with an
        // error.
        if (bitmap == null || bitmap.isRecycled() || effect == null) {
            showError(fragment);
            return;
        }
        // The result of mkdirs is ignored; a missing directory shows up as a failed save below.
        new File(CloudFilterPaths.processCacheDir).mkdirs();
        // Example: joint id j gives processCacheDir/j.jpg, and a later result for the same effect
        // overwrites it.
        String path = CloudFilterPaths.processCacheDir + File.separator + effect.getJointId() + ".jpg";
        if (!MteImageLoader.saveImageToDisk(bitmap, path, 100)) {
            showError(fragment);
            return;
        }
        // The maps, selectedEffect and state change only after a successful save, so a failed save
        // leaves the previous selection in place.
        fragment.originPaths.put(effect.getJointId(), path);
        fragment.savedFlags.put(effect.getJointId(), false);
        fragment.selectedEffect = effect;
        fragment.switching = false;
        setState(fragment, 5);
        // Message 2 carries the script that gives the page the file path, the picture size and the
        // data stored from the service's JSON.
        fragment.handler.obtainMessage(2, CloudFilterUtils.buildResultScript(path, bitmap.getWidth(), bitmap.getHeight(),
                "result", fragment.scriptData)).sendToTarget();
    }

    static void showError(CloudFilterFragment fragment) {
        // Every error ends the switch by clearing switching before message 3 is posted.
        fragment.switching = false;
        fragment.handler.sendEmptyMessage(3);
    }

    static void showNetworkError(CloudFilterFragment fragment) {
        // Ends the switch like showError, but with message 5.
        fragment.switching = false;
        fragment.handler.sendEmptyMessage(5);
    }

    /**
     * Opens the result page with the saved picture.
     */
    static void shareResult(final CloudFilterFragment fragment, SaveModel saveModel, String path, ShareEntity entity) {
        JSONObject data = new JSONObject();
        try {
            data.put("img", path);
            data.put("jointId", entity.jointId);
            data.put("waterMark", saveModel.getWaterMark());
        } catch (JSONException e) {
            // On a JSONException the keys already put are kept and the result page still opens.
            e.printStackTrace();
        }
        final Intent intent = CloudFilterUtils.buildIntentFromUrl(true, "/CloudFilter/result.html", data.toString(),
                CloudFilterResultActivity.class);
        // The ShareEntity travels in the intent extras, alongside the JSON handed to
        // buildIntentFromUrl.
        intent.putExtra("ShareEntity", entity);
        // Nothing opens once the host screen is gone, because runOnActivity drops the task.
        fragment.runOnActivity(() -> fragment.startActivity(intent));
    }

    // ---- state the parts read and write ----

    static NativeBitmap getResultBitmap(CloudFilterFragment fragment) {
        return fragment.resultBitmap;
    }

    static void setResultBitmap(CloudFilterFragment fragment, NativeBitmap bitmap) {
        // The previous picture is not recycled here; callers recycle it first, as
        // CloudBeautifyResultCallback does.
        fragment.resultBitmap = bitmap;
    }

    static Bitmap getWaterMarkBitmap(CloudFilterFragment fragment) {
        return fragment.waterMarkBitmap;
    }

    static void setWaterMarkBitmap(CloudFilterFragment fragment, Bitmap bitmap) {
        fragment.waterMarkBitmap = bitmap;
    }

    static void setWaterMarkText(CloudFilterFragment fragment, String text) {
        fragment.waterMarkText = text;
    }

    static CFModel getCurrentEffect(CloudFilterFragment fragment) {
        return fragment.currentEffect;
    }

    static CFModel getSelectedEffect(CloudFilterFragment fragment) {
        return fragment.selectedEffect;
    }

    static Map<String, String> getOriginPaths(CloudFilterFragment fragment) {
        // These getters return the fragment's own maps, not copies, so callers' puts change its
        // state directly.
        return fragment.originPaths;
    }

    static Map<String, Boolean> getSavedFlags(CloudFilterFragment fragment) {
        return fragment.savedFlags;
    }

    static Map<String, String> getSavedPaths(CloudFilterFragment fragment) {
        return fragment.savedPaths;
    }

    static Map<String, String> getMaskPathMap(CloudFilterFragment fragment) {
        return fragment.maskPathMap;
    }

    static Map<String, ActionBean> getActionMap(CloudFilterFragment fragment) {
        return fragment.actionMap;
    }

    static CloudFilterDialog getCloudFilterDialog(CloudFilterFragment fragment) {
        return fragment.cloudFilterDialog;
    }

    static void setCloudFilterDialog(CloudFilterFragment fragment, CloudFilterDialog dialog) {
        fragment.cloudFilterDialog = dialog;
    }

    // ---- web view events ----

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
        return false;
    }

    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView webView) {
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        // Load failures are only logged, since initContentView turned off the web view's own error
        // page.
        CloudFilterLogger.log("载入页面失败 " + failingUrl);
    }
}
