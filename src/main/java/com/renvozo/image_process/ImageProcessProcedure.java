/*
 * Drives one editing session over an ImageProcessPipeline: start loads a source into ORIGINAL and
 * copies it to PROCESSED, and every step goes through run, which makes the target state current,
 * hands the pipeline to a PipelineCallback and may refresh face data. Before a step changes
 * PROCESSED, recordUndo writes the current image to a new cache file under cacheDir and pushes it
 * on the UndoRedoCacheIndexStack. Undo and redo trade cache files with that stack, and restore
 * deletes each file it loads. The preview states exist only after generatePreview. INTERMEDIATE
 * groups a series of temporary steps into one undo entry.
 */
package com.renvozo.image_process;

import android.os.Bundle;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;

import java.io.File;
import java.util.UUID;

/**
 * The image an editor works on, from its source to its result: the original, the processed image
 * built by appending steps, a small preview of both, and the undo and redo history kept as cache
 * files under the procedure's cache folder.
 */
public class ImageProcessProcedure {

    /** Find the faces of the source when it comes without face data. */
    public static final int FLAG_DETECT_FACE = 0x04;
    /** The editor works on a preview that fits the screen. */
    public static final int FLAG_PROCESS_ON_PREVIEW = 0x20;
    /** The source is loaded on a worker thread. */
    public static final int FLAG_ASYNC_INITIALIZE = 0x80;
    /** The editor takes the image classification from its source. */
    public static final int FLAG_NEED_IMAGE_CLASSIFICATION = 0x400;

    /** Result extra holding the processed-state flags; bit 0 means the image was processed. */
    public static final String KEY_PROCESSED_STATE = "extra_processed_state_flag_as_original";

    /**
     * Prefix of every key saveInstanceState writes, so its entries do not clash with others in the
     * same Bundle; restoreInstanceState reads the same keys back.
     */
    private static final String KEY_STATE = "image_process_procedure__";

    /**
     * Called once the pipeline has reached the requested state, before any handling by the owner.
     */
    public interface PipelineCallback {
        /**
         * Called from run after the target state was made current; an exception thrown here makes
         * the step return false.
         */
        void onPipelineReady(ImageProcessPipeline pipeline);
    }

    /** A step handed around before the pipeline is ready. */
    public interface PipelineReadyCallback extends PipelineCallback {
    }

    /** Told about the processed image after a step. */
    public interface ProcessedCallback {
        void onProcessed(NativeBitmap processed);

        /**
         * Called instead of onProcessed only when face data was asked for and the pipeline has
         * some.
         */
        void onProcessedWithFaceData(NativeBitmap processed, FaceData faceData);
    }

    /**
     * Shared with ProcessedNotifyRunnable, which reads processed() and getFaceData() straight from
     * it.
     */
    public final ImageProcessPipeline mProcessPipeline;

    /**
     * Random for each instance; restoreInstanceState replaces it with the saved id, so a recreated
     * editor keeps the id it had.
     */
    private String id = UUID.randomUUID().toString();
    private final String name;
    private final String cacheRoot;
    private final String cacheDir;
    private final int flags;
    private final int undoCapacity;
    private final boolean redoEnabled;
    /**
     * Null when undoCapacity is 0; restoreInstanceState may swap in the saved stack.
     */
    private UndoRedoCacheIndexStack undoStack;
    private final Bundle extraData = new Bundle();
    /**
     * Bit flags that only grow by OR through appendImageProcessedState; only restoreInstanceState
     * overwrites them.
     */
    private int processedState;
    /**
     * Set by every step on PROCESSED and by accept and redo, cleared by resetProcess, recomputed
     * by undo.
     */
    private boolean processedFromOriginal;
    private boolean processedFromPreview;
    private boolean autoUpdateFaceData = true;
    private boolean needPresupposedInitialFaceCount;
    private int presupposedInitialFaceCount;
    /**
     * Original width divided by preview width, set by generatePreview; stays 1 until then.
     */
    private float previewScale = 1f;
    private ImageStateListener errorCallback;
    private ProcessedCallback processedCallback;
    private boolean processedCallbackWithFaceData;

    /**
     * @param name         names the cache folder under cacheRoot
     * @param flags        FLAG_ bits
     * @param undoCapacity steps that can be undone; 0 keeps no history
     * @param redoEnabled  whether undone steps can be redone
     */
    public ImageProcessProcedure(String name, String cacheRoot, int flags, int undoCapacity, boolean redoEnabled) {
        this.name = name;
        this.cacheRoot = cacheRoot;
        // Joins cacheRoot and name with the platform separator, for example /data/cache and edit
        // give /data/cache/edit; the pipeline and the undo stack are both given this folder.
        this.cacheDir = cacheRoot + File.separator + name;
        this.flags = flags;
        this.undoCapacity = undoCapacity;
        this.redoEnabled = redoEnabled;
        this.mProcessPipeline = new ImageProcessPipeline(cacheDir);
        // With a capacity of 0 there is no stack, so canUndo is false and undo, redo and
        // recordUndo do nothing.
        if (undoCapacity > 0) {
            undoStack = new UndoRedoCacheIndexStack(undoCapacity, cacheDir, redoEnabled);
        }
    }

    /**
     * Package-level accessors so ProcessedNotifyRunnable can read the private callback fields.
     */
    static boolean isCallbackWithFaceData(ImageProcessProcedure procedure) {
        return procedure.processedCallbackWithFaceData;
    }

    static ProcessedCallback getProcessedCallback(ImageProcessProcedure procedure) {
        return procedure.processedCallback;
    }

    public String getId() {
        return id;
    }

    public boolean isModeAsyncInitialize() {
        return (flags & FLAG_ASYNC_INITIALIZE) != 0;
    }

    public boolean isModeProcessOnPreview() {
        return (flags & FLAG_PROCESS_ON_PREVIEW) != 0;
    }

    public boolean isNeedPresupposedImageClassification() {
        return (flags & FLAG_NEED_IMAGE_CLASSIFICATION) != 0;
    }

    public boolean isNeedPresupposedInitialFaceCount() {
        return needPresupposedInitialFaceCount;
    }

    public ImageProcessProcedure setNeedPresupposedInitialFaceCount(boolean need) {
        needPresupposedInitialFaceCount = need;
        return this;
    }

    public void setPresupposedInitialFaceCount(int faceCount) {
        presupposedInitialFaceCount = faceCount;
    }

    /** Takes the face count from the face data cached next to the index. */
    public void setPresupposedInitialFaceCount(CacheIndex index) {
        FaceData faces = index == null ? null : index.getFaceData();
        // A null index, or one without cached faces, gives a count of 0.
        presupposedInitialFaceCount = faces == null ? 0 : faces.getFaceCount();
    }

    public int getPresupposedInitialFaceCount() {
        return presupposedInitialFaceCount;
    }

    public void setPresupposedImageClassification(int classification) {
        // Stored on the pipeline, not here, so startFromProcedure can read it back from a source
        // procedure's pipeline.
        mProcessPipeline.setImageClassification(classification);
    }

    /** Whether each step finds the faces again afterwards (on by default). */
    public void setPipelineAutoUpdateFaceData(boolean autoUpdate) {
        // Kept here as the default for the overloads without an updateFaceData argument, and also
        // pushed to the pipeline.
        autoUpdateFaceData = autoUpdate;
        mProcessPipeline.setAutoUpdateFaceData(autoUpdate);
    }

    public void setErrorCallback(ImageStateListener callback) {
        errorCallback = callback;
    }

    public boolean isCleanJobDelegatedToOtherObject() {
        return false;
    }

    // ---- start ----

    /** Starts from the image and faces cached at the index. */
    public synchronized void startFromCacheIndex(CacheIndex index) {
        // index must not be null; a missing or invalid cached bitmap ends in start's error path.
        start(index.getBitmap(), index.getFaceData());
    }

    /** Starts from a copy of the processed image and faces of another procedure. */
    public synchronized void startFromProcedure(ImageProcessProcedure source) {
        NativeBitmap image = source.mProcessPipeline.processed();
        FaceData faces = source.mProcessPipeline.getFaceData();
        mProcessPipeline.setImageClassification(source.mProcessPipeline.getImageClassification());
        // Passes copy() results rather than the source's own image and faces; an invalid source
        // image goes in as null, and start then reports the error.
        start(BitmapUtils.isValid(image) ? image.copy() : null, faces == null ? null : faces.copy());
    }

    private void start(NativeBitmap image, FaceData faces) {
        // Without a valid image this logs, reports ORIGINAL to errorCallback and returns with the
        // pipeline as it was.
        if (!BitmapUtils.isValid(image)) {
            NDebug.e(NDebug.TAG, "procedure " + name + " has no source image");
            if (errorCallback != null) {
                errorCallback.onImageState(ImageState.ORIGINAL);
            }
            return;
        }
        // Detection runs only when no faces came with the source and FLAG_DETECT_FACE is set.
        if (faces == null && (flags & FLAG_DETECT_FACE) != 0) {
            faces = FaceDetectBridge.detectFaces(image);
        }
        // ORIGINAL keeps the source and PROCESSED starts as its copy and becomes current, so steps
        // work on the duplicate while resetProcess and adjustProcess can go back to ORIGINAL.
        mProcessPipeline.pipeline_start(image, faces, ImageState.ORIGINAL)
                .pipeline_copyTo(ImageState.PROCESSED)
                .pipeline_to_state__fast(ImageState.PROCESSED);
    }

    /** Builds the preview of the original and of the processed image at the given size. */
    public synchronized void generatePreview(int width, int height) {
        NativeBitmap original = mProcessPipeline.fetch(ImageState.ORIGINAL);
        // Does nothing until start has set a valid original, or when either size is zero or
        // negative.
        if (!BitmapUtils.isValid(original) || width <= 0 || height <= 0) {
            return;
        }
        NativeBitmap processed = mProcessPipeline.processed();
        // Both previews are scaled to exactly width by height from the full-size images;
        // PREVIEW_PROCESSED falls back to the original while nothing valid has been processed.
        mProcessPipeline.pipeline_append(ImageState.FIT_PREVIEW, original.scale(width, height));
        mProcessPipeline.pipeline_append(ImageState.PREVIEW_PROCESSED,
                (BitmapUtils.isValid(processed) ? processed : original).scale(width, height));
        // Only the width ratio is kept: a 4000-pixel-wide original with a 1000-pixel preview gives
        // 4.0, so a preview x of 250 maps to an original x of 1000.
        previewScale = (float) original.getWidth() / width;
    }

    public float getScaleBetweenOriginalAndPreview() {
        return previewScale;
    }

    public NativeBitmap getOriginalImage() {
        return mProcessPipeline.fetch(ImageState.ORIGINAL);
    }

    public NativeBitmap getProcessedImage() {
        return mProcessPipeline.processed();
    }

    public NativeBitmap getPreviewProcessedImage() {
        return mProcessPipeline.fetch(ImageState.PREVIEW_PROCESSED);
    }

    // ---- steps on the processed image ----

    public boolean appendProcess(PipelineCallback callback) {
        return appendProcess(callback, autoUpdateFaceData);
    }

    /** Applies the step to the processed image; the image before it can be undone to. */
    public synchronized boolean appendProcess(PipelineCallback callback, boolean updateFaceData) {
        // Dropping INTERMEDIATE ends any series of temporary steps, so the next
        // appendProcessOnIntermediate starts a new series with its own undo entry.
        mProcessPipeline.drop(ImageState.INTERMEDIATE);
        // The image from before this step is cached and pushed on the undo stack before run
        // changes it.
        recordUndo();
        processedFromOriginal = true;
        return run(ImageState.PROCESSED, callback, updateFaceData);
    }

    /** Same as {@link #appendProcess(PipelineCallback)}: the next step of the procedure. */
    public boolean nextStep(PipelineCallback step) {
        return appendProcess(step);
    }

    public boolean adjustProcess(PipelineCallback callback) {
        return adjustProcess(callback, autoUpdateFaceData);
    }

    /** Applies the step to a fresh copy of the original, replacing what was processed before. */
    public synchronized boolean adjustProcess(PipelineCallback callback, boolean updateFaceData) {
        // No undo entry is recorded here, so successive adjustments replace one another without
        // adding to the history.
        resetProcess();
        processedFromOriginal = true;
        return run(ImageState.PROCESSED, callback, updateFaceData);
    }

    /** The processed image becomes a copy of the original again. */
    public synchronized void resetProcess() {
        // Also ends a series of temporary steps; no undo entry is recorded, and PROCESSED stays as
        // it was when the original is not valid.
        mProcessPipeline.drop(ImageState.INTERMEDIATE);
        NativeBitmap original = mProcessPipeline.fetch(ImageState.ORIGINAL);
        if (BitmapUtils.isValid(original)) {
            mProcessPipeline.pipeline_append(ImageState.PROCESSED, original.copy());
        }
        processedFromOriginal = false;
    }

    /**
     * Applies the step on top of the temporary steps since the last committed image. The first
     * temporary step keeps the committed image as the intermediate one, which can be undone to.
     */
    public synchronized boolean appendProcessOnIntermediate(PipelineCallback callback, boolean updateFaceData) {
        // Only the first call of a series records undo and keeps the committed image; later calls
        // find INTERMEDIATE valid and skip both, so the whole series undoes as one step.
        keepIntermediate();
        processedFromOriginal = true;
        return run(ImageState.PROCESSED, callback, updateFaceData);
    }

    /** Drops the temporary steps: the processed image is the intermediate one again. */
    public synchronized void resetProcessOnTemp() {
        keepIntermediate();
        NativeBitmap intermediate = mProcessPipeline.fetch(ImageState.INTERMEDIATE);
        // When nothing could be kept because no processed image was valid, PROCESSED is left
        // unchanged.
        if (BitmapUtils.isValid(intermediate)) {
            mProcessPipeline.pipeline_append(ImageState.PROCESSED, intermediate.copy());
        }
    }

    /** Applies the step to a fresh copy of the intermediate image. */
    public synchronized boolean appendProcessOnTempSetImage(PipelineCallback callback, boolean updateFaceData) {
        // After this reset INTERMEDIATE is valid, so the keepIntermediate call inside
        // appendProcessOnIntermediate does nothing.
        resetProcessOnTemp();
        return appendProcessOnIntermediate(callback, updateFaceData);
    }

    private void keepIntermediate() {
        // Runs only when no intermediate exists yet and there is a valid processed image to keep.
        if (!BitmapUtils.isValid(mProcessPipeline.fetch(ImageState.INTERMEDIATE))
                && BitmapUtils.isValid(mProcessPipeline.processed())) {
            recordUndo();
            mProcessPipeline.pipeline_append(ImageState.INTERMEDIATE, mProcessPipeline.processed().copy());
        }
    }

    // ---- steps on the preview ----

    /** Applies the step to the processed preview. */
    public synchronized boolean appendProcessOnPreview(PipelineCallback callback) {
        processedFromPreview = true;
        // Preview steps never update face data and never record an undo entry.
        return run(ImageState.PREVIEW_PROCESSED, callback, false);
    }

    public boolean adjustProcessOnPreview(PipelineCallback callback) {
        return adjustProcessOnPreview(callback, autoUpdateFaceData);
    }

    /** Applies the step to a fresh copy of the original preview. */
    public synchronized boolean adjustProcessOnPreview(PipelineCallback callback, boolean updateFaceData) {
        resetProcessOnPreview();
        processedFromPreview = true;
        return run(ImageState.PREVIEW_PROCESSED, callback, updateFaceData);
    }

    /** The processed preview becomes a copy of the original preview again. */
    public synchronized void resetProcessOnPreview() {
        // Falls back to the full-size original when generatePreview has not run; with neither
        // valid, the preview stays as it was.
        NativeBitmap base = mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
        if (!BitmapUtils.isValid(base)) {
            base = mProcessPipeline.fetch(ImageState.ORIGINAL);
        }
        if (BitmapUtils.isValid(base)) {
            mProcessPipeline.pipeline_append(ImageState.PREVIEW_PROCESSED, base.copy());
        }
        processedFromPreview = false;
    }

    /** Makes the processed image current, with the preview following it if there is one. */
    public synchronized void ensureProcess() {
        mProcessPipeline.pipeline_to_state__fast(ImageState.PROCESSED);
        NativeBitmap preview = mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
        NativeBitmap processed = mProcessPipeline.processed();
        if (BitmapUtils.isValid(preview) && BitmapUtils.isValid(processed)) {
            // Rebuilds PREVIEW_PROCESSED from the processed image at the size
            // calculateBitmapFitSize returns for the preview's width and height, so changes made
            // only on the preview are replaced.
            int[] size = BitmapUtils.calculateBitmapFitSize(processed, preview.getWidth(), preview.getHeight());
            mProcessPipeline.pipeline_append(ImageState.PREVIEW_PROCESSED, processed.scale(size[0], size[1]));
        }
    }

    private boolean run(ImageState state, PipelineCallback callback, boolean updateFaceData) {
        mProcessPipeline.pipeline_to_state__fast(state);
        try {
            callback.onPipelineReady(mProcessPipeline);
        } catch (Exception e) {
            NDebug.e(NDebug.TAG, "procedure " + name + " step failed: " + e);
            return false;
        }
        if (updateFaceData) {
            mProcessPipeline.updateFaceData();
        }
        if (processedCallback != null) {
            // Runs on the calling thread before run returns, and always reports the full processed
            // image, after preview steps too.
            new ProcessedNotifyRunnable(this).run();
        }
        // True only when the target state holds a valid image after the step.
        return BitmapUtils.isValid(mProcessPipeline.fetch(state));
    }

    public boolean hasValidProcessFromOriginal() {
        // Needs both the flag and a valid image, so a flag still set after the image was freed
        // reads false.
        return processedFromOriginal && BitmapUtils.isValid(mProcessPipeline.processed());
    }

    public boolean hasValidProcessFromPreview() {
        return processedFromPreview && BitmapUtils.isValid(getPreviewProcessedImage());
    }

    /** Marks the processed image (or the processed preview) as holding a process or not. */
    public synchronized void setImageProcessed(boolean processed, boolean onPreview) {
        if (onPreview) {
            processedFromPreview = processed;
        } else {
            processedFromOriginal = processed;
        }
    }

    // ---- results of other editors ----

    public boolean accept(NativeBitmap image) {
        return accept(image, null, null);
    }

    /** Takes the image (and faces) another editor made from this one as the processed image. */
    public synchronized boolean accept(NativeBitmap image, FaceData faces, Bundle extra) {
        // An invalid image is refused before anything changes, so no undo entry is recorded.
        if (!BitmapUtils.isValid(image)) {
            return false;
        }
        mProcessPipeline.drop(ImageState.INTERMEDIATE);
        recordUndo();
        // The given image object itself is appended as PROCESSED, not a copy as in the other
        // paths.
        mProcessPipeline.pipeline_append(ImageState.PROCESSED, image).pipeline_to_state__fast(ImageState.PROCESSED);
        // Faces are copied; with none, the pipeline is told its face data may no longer match the
        // image.
        if (faces != null) {
            mProcessPipeline.setFaceData(faces.copy());
        } else {
            mProcessPipeline.markFaceDataCouldBeDirty();
        }
        if (extra != null) {
            appendExtraData(extra);
        }
        processedFromOriginal = true;
        return true;
    }

    /** A copy of the processed image for the procedure this one was started from. */
    public synchronized NativeBitmap commitImage() {
        NativeBitmap processed = mProcessPipeline.processed();
        // Returns null rather than an invalid image; this procedure keeps its own processed image
        // for further steps.
        return BitmapUtils.isValid(processed) ? processed.copy() : null;
    }

    /** Saves the processed image (and its faces if asked) to a new cache file. */
    public synchronized CacheIndex commitCacheIndex(boolean withFaceData) {
        CacheIndex index = CacheIndex.fromPath(newCachePath());
        // Faces are saved only when withFaceData is true.
        index.save(mProcessPipeline.processed(), withFaceData ? mProcessPipeline.getFaceData() : null);
        return index;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    public void appendExtraData(Bundle extra) {
        if (extra != null) {
            // putAll overwrites keys already present, so the later extra wins.
            extraData.putAll(extra);
        }
    }

    public Bundle getImageProcessedState() {
        Bundle state = new Bundle();
        // A new Bundle on each call, so changing it does not change processedState.
        state.putInt(KEY_PROCESSED_STATE, processedState);
        return state;
    }

    public void appendImageProcessedState(int state) {
        // Bits only add up: 1 then 2 gives 3, and nothing here clears a bit.
        processedState |= state;
    }

    public void appendImageProcessedState(Bundle state) {
        if (state != null) {
            processedState |= state.getInt(KEY_PROCESSED_STATE);
        }
    }

    // ---- undo and redo ----

    public boolean canUndo() {
        return undoStack != null && undoStack.canUndo();
    }

    /** True while every step back to the original is still kept. */
    public boolean canUndoToOriginal() {
        // False as well when no history is kept at all.
        return undoStack != null && !undoStack.isTrimmed();
    }

    /** The processed image goes back to before the last step. */
    public synchronized boolean undo() {
        if (!canUndo()) {
            return false;
        }
        // The current image is cached first and handed to undoStack.undo as the present state;
        // undo gives up when that cache cannot be written.
        CacheIndex present = cacheProcessed();
        if (present == null) {
            return false;
        }
        boolean restored = restore(undoStack.undo(present));
        // Worked case: one step then undo leaves nothing to undo and an untrimmed stack, so the
        // flag becomes false because the image is back to the original; if older steps were
        // trimmed away, the flag stays true.
        processedFromOriginal = canUndo() || !canUndoToOriginal();
        return restored;
    }

    /** The processed image goes forward to after the last undone step. */
    public synchronized boolean redo() {
        if (undoStack == null || !undoStack.canRedo()) {
            return false;
        }
        CacheIndex present = cacheProcessed();
        if (present == null) {
            return false;
        }
        boolean restored = restore(undoStack.redo(present));
        processedFromOriginal = true;
        return restored;
    }

    private void recordUndo() {
        // Without a stack, or when the processed image is invalid or cannot be saved, nothing is
        // recorded and the step still goes ahead.
        if (undoStack != null) {
            CacheIndex index = cacheProcessed();
            if (index != null) {
                undoStack.record(index);
            }
        }
    }

    private CacheIndex cacheProcessed() {
        NativeBitmap processed = mProcessPipeline.processed();
        if (!BitmapUtils.isValid(processed)) {
            return null;
        }
        CacheIndex index = CacheIndex.fromPath(newCachePath());
        // Writes a new file each call; null when the image is invalid or the save fails.
        return index.save(processed, mProcessPipeline.getFaceData()) ? index : null;
    }

    private boolean restore(CacheIndex index) {
        if (index == null) {
            return false;
        }
        NativeBitmap image = index.getBitmap();
        FaceData faces = index.getFaceData();
        // The cache file is deleted right after loading, even when the image turns out invalid, so
        // each index passed here is used up.
        index.deleteCache();
        if (!BitmapUtils.isValid(image)) {
            return false;
        }
        // Restoring ends any series of temporary steps; faces are set only when cached, otherwise
        // the pipeline keeps its previous face data.
        mProcessPipeline.drop(ImageState.INTERMEDIATE);
        mProcessPipeline.pipeline_append(ImageState.PROCESSED, image).pipeline_to_state__fast(ImageState.PROCESSED);
        if (faces != null) {
            mProcessPipeline.setFaceData(faces);
        }
        return true;
    }

    /** A cache file path under the procedure's folder that no file has yet. */
    private String newCachePath() {
        String path = CacheIndex.createCachePath(cacheDir);
        // Retries after a 1 ms sleep while the path is taken; an interrupt ends the loop and
        // returns the last path tried.
        while (new File(path).exists()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
            path = CacheIndex.createCachePath(cacheDir);
        }
        return path;
    }

    // ---- life cycle ----

    public synchronized void saveInstanceState(Bundle out) {
        out.putString(KEY_STATE + "id", id);
        CacheIndex original = CacheIndex.fromPath(newCachePath());
        // The original goes to its own cache file with the current face data; the processed image
        // goes through cacheProcessed and is null when invalid.
        original.save(mProcessPipeline.fetch(ImageState.ORIGINAL), mProcessPipeline.getFaceData());
        out.putParcelable(KEY_STATE + "original", original);
        out.putParcelable(KEY_STATE + "processed", cacheProcessed());
        if (undoStack != null) {
            out.putParcelable(KEY_STATE + "history", undoStack);
        }
        out.putBundle(KEY_STATE + "extra", extraData);
        out.putInt(KEY_STATE + "state", processedState);
        // processedFromPreview and the preview states are not saved, so previews need
        // generatePreview again after a restore.
        out.putBoolean(KEY_STATE + "processed_from_original", processedFromOriginal);
    }

    public synchronized void restoreInstanceState(Bundle in) {
        // Lets getParcelable rebuild CacheIndex and the undo stack from the Bundle.
        in.setClassLoader(CacheIndex.class.getClassLoader());
        id = in.getString(KEY_STATE + "id", id);
        CacheIndex original = in.getParcelable(KEY_STATE + "original");
        if (original != null) {
            // start must come first: it resets PROCESSED to a copy of the original, which restore
            // then replaces with the saved processed image; each loaded cache file is then
            // deleted.
            start(original.getBitmap(), original.getFaceData());
            original.deleteCache();
        }
        CacheIndex processed = in.getParcelable(KEY_STATE + "processed");
        if (processed != null) {
            restore(processed);
        }
        UndoRedoCacheIndexStack history = in.getParcelable(KEY_STATE + "history");
        // The saved history is taken only when this procedure keeps history, that is when
        // undoCapacity is above 0.
        if (history != null && undoStack != null) {
            undoStack = history;
        }
        appendExtraData(in.getBundle(KEY_STATE + "extra"));
        // Overwrites the flags, unlike the extras, which are merged into the present ones.
        processedState = in.getInt(KEY_STATE + "state");
        processedFromOriginal = in.getBoolean(KEY_STATE + "processed_from_original");
    }

    /** A new procedure of the same kind that starts from this one's processed image. */
    @Override
    public ImageProcessProcedure clone() {
        // Builds a new instance instead of calling Object.clone, so the copy has a fresh id and an
        // empty undo stack but shares cacheDir; newCachePath keeps their files apart.
        ImageProcessProcedure copy = new ImageProcessProcedure(name, cacheRoot, flags, undoCapacity, redoEnabled);
        copy.setPipelineAutoUpdateFaceData(autoUpdateFaceData);
        copy.startFromProcedure(this);
        copy.appendExtraData(extraData);
        copy.processedState = processedState;
        return copy;
    }

    /**
     * Frees the images. When the editor is finishing, the undo history is deleted from disk too;
     * otherwise it stays for the editor that comes back.
     */
    public synchronized void destroy(boolean finishing) {
        mProcessPipeline.flush();
        if (finishing && undoStack != null) {
            undoStack.clear();
        }
    }
}
