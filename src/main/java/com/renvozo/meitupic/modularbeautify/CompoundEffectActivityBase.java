/*
 * Base activity for effect screens that show a procedure's original image in a
 * CompoundEffectPreview and hand the edited result back to the caller. onCreate reads the result
 * code and builds the procedure. A subclass's setContentView call then creates the preview and
 * starts loading the image, and both the preview callbacks and the load post messages to one
 * Handler. That handler shows the bitmap once both the image is loaded and the preview is ready,
 * whichever comes last, and shows it again after a refresh. commitResult either feeds the result
 * straight into a live source procedure or writes it to a cache entry returned in the result
 * Intent.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.cpeffect.widget.CompoundEffectPreview;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.mt.mtxx.util.AppStateUtil;
import com.mt.mtxx.util.ImageHolder;

import java.lang.ref.WeakReference;

public abstract class CompoundEffectActivityBase extends MTFragmentActivity
        implements CompoundEffectPreview.OnPreviewListener {
    private static final String TAG = CompoundEffectActivityBase.class.getSimpleName();
    /**
     * specify the result code
     */
    protected int resultCode;
    /**
     * preview view
     */
    protected CompoundEffectPreview previewView = null;
    /**
     * preview ready flag
     */
    protected boolean previewReady = false;
    /**
     * original bitmap
     */
    protected Bitmap originalBitmap = null;
    /**
     * image loaded flag
     */
    protected boolean imageLoaded = false;
    /**
     * bitmap is shown in preview flag
     */
    protected boolean bitmapShown = false;
    /**
     * procedure containing the original image
     */
    protected ImageProcessProcedure procedure;
    /**
     * Handles messages on the thread that created the activity, so every flag change and
     * showBitmap call below happens in one place; message 3 comes from the image load, 4 from the
     * preview becoming ready and 5 from a preview refresh.
     */
    Handler handler = new Handler() {
        @Override public void handleMessage (Message msg) {
            switch (msg.what) {
                // Drops the shared current image so no later screen reuses it, asks the user to
                // reload, and closes.
                case 1:
                    ImageHolder.currentImage = null;
                    toastOnUIThread(getString(R.string.beauty_unable_to_load_the_image_and_reload_app));
                    finish();
                    break;
                case 2:
                    loadOriginalImage();
                    break;
                // The image load (3) and preview readiness (4) both land here; the first to arrive
                // finds the other flag unset and does nothing, and the second one shows the
                // bitmap.
                case 3:
                case 4:
                    if (needsBitmapUpdate()) {
                        showBitmap(originalBitmap);
                        bitmapShown = true;
                        previewView.invalidate();
                    }
                    break;
                // Clearing bitmapShown first lets needsBitmapUpdate pass again once the image is
                // loaded and the preview is ready, so the same bitmap is pushed back into the
                // preview.
                case 5:
                    bitmapShown = false;
                    if (needsBitmapUpdate()) {
                        showBitmap(originalBitmap);
                        bitmapShown = true;
                        previewView.invalidate();
                    }
                    break;
                // Returns the code read from the type extra in onCreate, with an empty Intent.
                case 6:
                    final Intent intent = new Intent();
                    setResult(resultCode, intent);
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Implement this method to create the preview view.
     *
     */
    @NonNull
    public abstract CompoundEffectPreview createPreview();

    /**
     * Implement this method to create a procedure
     * @param savedInstanceState saved instance state passed to {@link #onCreate(Bundle)}
     * @return the procedure created
     * @see {@link ImageProcessProcedure}
     */
    public abstract ImageProcessProcedure createProcedure(Bundle savedInstanceState);

    /**
     * Set the bitmap to preview view
     * @param bitmap bitmap shown in preview
     */
    protected abstract void showBitmap(Bitmap bitmap);

    /**
     * Called when the preview view is ready to show the bitmap
     */
    @Override
    public void onPreviewReady (CompoundEffectPreview view) {
        // The flag is set before posting, so it is already true when the handler processes message
        // 4.
        previewReady = true;
        final Message msg = Message.obtain();
        msg.what = 4;
        handler.sendMessage(msg);
    }

    /**
     * Does nothing when no procedure was created. The source procedure is looked up by the id from
     * the launching Intent, and the cache holds it only weakly, so it may be gone even when the id
     * is present.
     */
    protected void commitResult() {
        if (procedure == null) {
            return;
        }
        String sourceProcId = getIntent().getStringExtra("extra_process_source_procedure_id");
        WeakReference<ImageProcessProcedure> ref =
                ImageProcessCache.procedureCache.get(sourceProcId);
        if (ref != null && ref.get() != null) {
            ImageProcessProcedure sourceProc = ref.get();
            // The committed image goes to the source with this procedure's face and extra data,
            // and the processed state is appended so the source also records this screen's
            // changes.
            sourceProc.accept(procedure.commitImage(),
                    procedure.mProcessPipeline.getFaceData(),
                    procedure.getExtraData());
            sourceProc.appendImageProcessedState(procedure.getImageProcessedState());
            setResult(RESULT_OK);
        } else {
            // The stale key is dropped, and the result is committed to a cache entry that carries
            // the processed state as extras and goes back in the result Intent under the
            // cache-path key.
            ImageProcessCache.procedureCache.remove(sourceProcId);
            CacheIndex cacheIndex = procedure.commitCacheIndex(true);
            cacheIndex.setExtras(procedure.getImageProcessedState());
            Intent retData = new Intent();
            retData.putExtra("extra_cache_path_as_process_result", cacheIndex);
            setResult(RESULT_OK, retData);
        }
    }

    /**
     * Called when the preview view needs the bitmap shown again
     */
    @Override
    public void onPreviewRefresh (CompoundEffectPreview view) {
        final Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    /**
     * Requires procedure to be set, which onCreate does before a subclass calls setContentView;
     * with no procedure nothing is loaded and the bitmap is never shown.
     */
    protected void loadOriginalImage () {
        if (procedure != null) {
            originalBitmap = procedure.getOriginalImage().getImage();
            imageLoaded = true;
            final Message msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * True only while the bitmap is not yet shown and both other flags are set: loaded=true,
     * ready=true, shown=false gives true, but shown=true gives false until message 5 clears it.
     */
    protected boolean needsBitmapUpdate () {
        if (!bitmapShown && imageLoaded && previewReady) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAutoCloseActivity () {
        return true;
    }

    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type extra gives -1, which is Activity.RESULT_OK.
        resultCode = getIntent().getIntExtra("type", -1);
        procedure = createProcedure(savedInstanceState);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        if (procedure != null) {
            // isFinishing tells the procedure whether the activity is going away for good or only
            // being recreated, as on a configuration change.
            procedure.destroy(isFinishing());
        }
    }

    @Override
    protected void onSaveInstanceState (final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (procedure != null) {
            procedure.saveInstanceState(outState);
        }
    }

    @Override
    protected void onStart () {
        super.onStart();
        // A negative value means storage is unavailable and a value under 20 * 1024 means too
        // little; each case shows its own toast and posts message 7 after 2000 ms.
        final long available = AppStateUtil.getAvailableStorage();
        if (available < 0) {
            ToastUtil.show(getString(R.string.img_storage_unavailable));
            final Message msg = Message.obtain();
            msg.what = 7;
            handler.sendMessageDelayed(msg, 2000);
        } else if (available < 20 * 1024) {
            ToastUtil.show(getString(R.string.img_storage_notenough));
            final Message msg = Message.obtain();
            msg.what = 7;
            handler.sendMessageDelayed(msg, 2000);
        }

        // Without a shared current image there is nothing to edit, so the screen closes and the
        // app-level missing-image handling runs.
        if (ImageHolder.currentImage == null) {
            ToastUtil.show(getString(R.string.cant_load_pic));
            finish();
            AppStateUtil.handleMissingImage();
        }
    }

    @Override
    public void setContentView (final int layoutResID) {
        super.setContentView(layoutResID);

        previewView = createPreview();
        previewView.setOnPreviewListener(this);
        loadOriginalImage();
    }

    @Override
    public void setContentView (final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        previewView = createPreview();
        previewView.setOnPreviewListener(this);
        loadOriginalImage();
    }
}
