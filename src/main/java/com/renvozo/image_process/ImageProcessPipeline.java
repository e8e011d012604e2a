package com.renvozo.image_process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.processor.EyeBrightProcessor;
import com.renvozo.core.processor.EyeZoomProcessor;
import com.renvozo.core.processor.FaceShapeBeautyProcessor;
import com.renvozo.core.processor.FaceSlimProcessor;
import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.processor.RemoveBlackEyeProcessor;
import com.renvozo.core.processor.RemoveSpotsProcessor;
import com.renvozo.core.processor.WrinkleSmoothProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.MixingUtil;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Holds one image per {@link ImageState} and the faces found in it. One state is current: the
 * pipeline_ steps work on its image in place and return the pipeline, so steps can be chained.
 * Images handed in become the pipeline's; images handed out by fetch stay the pipeline's.
 */
public class ImageProcessPipeline {

    private static final String TAG = "ImageProcessPipeline";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final String cacheDir;
    private final Map<ImageState, NativeBitmap> images = new EnumMap<>(ImageState.class);
    private final Map<String, NativeBitmap> stash = new HashMap<>();
    private ImageState currentState = ImageState.ORIGINAL;
    private FaceData faceData;
    private InterPoint interPoint;
    private boolean faceDataDirty;
    private boolean autoUpdateFaceData = true;
    private int imageClassification = -1;
    private int tag;

    public ImageProcessPipeline(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Takes the bitmap as the image of the state and makes that state current. */
    public synchronized ImageProcessPipeline pipeline_start(NativeBitmap bitmap, FaceData faceData, ImageState state) {
        put(state, bitmap);
        currentState = state;
        setFaceData(faceData);
        return this;
    }

    /** Makes the state current; a state without an image starts as a copy of the current image. */
    public synchronized ImageProcessPipeline pipeline_to_state(ImageState state) {
        if (!BitmapUtils.isValid(images.get(state)) && BitmapUtils.isValid(current())) {
            put(state, current().copy());
        }
        currentState = state;
        return this;
    }

    /** Makes the state current as it is. */
    public synchronized ImageProcessPipeline pipeline_to_state__fast(ImageState state) {
        currentState = state;
        return this;
    }

    /** Copies the current image into the state; the current state stays. */
    public synchronized ImageProcessPipeline pipeline_copyTo(ImageState state) {
        if (BitmapUtils.isValid(current()) && state != currentState) {
            put(state, current().copy());
        }
        return this;
    }

    /** Takes the bitmap as the image of the state. */
    public synchronized ImageProcessPipeline pipeline_append(ImageState state, NativeBitmap bitmap) {
        put(state, bitmap);
        return this;
    }

    /** Takes the bitmap as the current image, and the face data when one is given. */
    public synchronized ImageProcessPipeline pipeline_replace(NativeBitmap bitmap, FaceData faceData) {
        put(currentState, bitmap);
        if (faceData != null) {
            setFaceData(faceData);
        } else {
            interPoint = null;
        }
        return this;
    }

    /** Recycles the image of the state. */
    synchronized void drop(ImageState state) {
        NativeBitmap old = images.remove(state);
        if (old != null && !images.containsValue(old)) {
            BitmapUtils.recycle(old);
        }
    }

    public synchronized NativeBitmap fetch(ImageState state) {
        return images.get(state);
    }

    public synchronized NativeBitmap current() {
        return images.get(currentState);
    }

    public synchronized NativeBitmap processed() {
        return images.get(ImageState.PROCESSED);
    }

    public synchronized boolean hasImage() {
        return !images.isEmpty();
    }

    /** Recycles every image and stash the pipeline holds. */
    public synchronized void flush() {
        for (NativeBitmap bitmap : images.values()) {
            BitmapUtils.recycle(bitmap);
        }
        images.clear();
        for (NativeBitmap bitmap : stash.values()) {
            BitmapUtils.recycle(bitmap);
        }
        stash.clear();
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * Builds the image of state to from a copy of the image of state from on a worker thread: the
     * callback runs on a pipeline of its own, whose result then becomes this pipeline's image of
     * state to. {@link #wait(ImageState, long)} waits for it.
     */
    public void branch(ImageState from, ImageState to, ImageProcessProcedure.PipelineCallback callback) {
        NativeBitmap source;
        FaceData faces;
        synchronized (this) {
            source = images.get(from);
            if (!BitmapUtils.isValid(source)) {
                return;
            }
            source = source.copy();
            faces = faceData == null ? null : faceData.copy();
        }
        ImageProcessPipeline branch = new ImageProcessPipeline(cacheDir);
        branch.autoUpdateFaceData = autoUpdateFaceData;
        EXECUTOR.execute(new BranchProcessRunnable(this, branch, source, faces, to, callback));
    }

    /** Hands the image of the state from the branch pipeline over to the owner. */
    static void appendBranchImage(ImageProcessPipeline owner, ImageState state, ImageProcessPipeline branch) {
        NativeBitmap result;
        synchronized (branch) {
            result = branch.images.remove(state);
        }
        if (BitmapUtils.isValid(result)) {
            owner.pipeline_append(state, result);
        }
    }

    /** Waits up to timeout ms for the image of the state; null when it did not come. */
    public NativeBitmap wait(ImageState state, long timeout) {
        Future<NativeBitmap> future = EXECUTOR.submit(new ImageWaitCallable(this, state));
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            NDebug.e(TAG, "wait for " + state + " failed: " + e);
            return null;
        }
    }

    /** Keeps a copy of the current image under the tag. */
    public synchronized ImageProcessPipeline pipeline_stash_apply(String tag) {
        if (BitmapUtils.isValid(current())) {
            BitmapUtils.recycle(stash.put(tag, current().copy()));
        }
        return this;
    }

    public synchronized NativeBitmap fetchStash(String tag) {
        return stash.get(tag);
    }

    /** Replaces the current image with a copy of the stash; false when there is none. */
    public synchronized boolean fromStash(String tag) {
        return fromStash(tag, currentState);
    }

    /** Sets a copy of the stash as the image of the state and makes it current. */
    public synchronized boolean fromStash(String tag, ImageState state) {
        NativeBitmap stashed = stash.get(tag);
        if (!BitmapUtils.isValid(stashed)) {
            return false;
        }
        put(state, stashed.copy());
        currentState = state;
        return true;
    }

    /** Saves the current image and faces to a cache file at path, overwriting an old one if asked. */
    public CacheIndex cacheCurrent(String path, boolean overwrite) {
        if (overwrite) {
            CacheIndex.fromPath(path).deleteCache();
        }
        CacheIndex index = CacheIndex.fromPath(path);
        NativeBitmap image;
        FaceData faces;
        synchronized (this) {
            image = current();
            faces = faceData;
            index.save(image, faces);
        }
        return index;
    }

    /** Notes the image of the processed state as the one on show. */
    public synchronized void setPiplineTag() {
        NativeBitmap bitmap = processed();
        tag = bitmap == null ? 0 : bitmap.hashCode();
    }

    synchronized void setAutoUpdateFaceData(boolean autoUpdate) {
        autoUpdateFaceData = autoUpdate;
    }

    synchronized void setImageClassification(int classification) {
        imageClassification = classification;
    }

    public synchronized int getImageClassification() {
        return imageClassification;
    }

    synchronized void setFaceData(FaceData faceData) {
        if (this.faceData != null && this.faceData != faceData) {
            this.faceData.clear();
        }
        this.faceData = faceData;
        interPoint = null;
        faceDataDirty = false;
    }

    /** The pixels changed in a way that may move the faces: they are found again when next asked for. */
    public synchronized void markFaceDataCouldBeDirty() {
        faceDataDirty = true;
        interPoint = null;
    }

    public synchronized FaceData getFaceData() {
        if (faceDataDirty && autoUpdateFaceData && BitmapUtils.isValid(current())) {
            setFaceData(FaceDetectBridge.detectFaces(current()));
        }
        return faceData;
    }

    public synchronized int getFaceCount() {
        FaceData faces = getFaceData();
        return faces == null ? 0 : faces.getFaceCount();
    }

    /** Landmark points of the faces in the current image, worked out once per face data. */
    public synchronized InterPoint getInterPoint() {
        FaceData faces = getFaceData();
        if (interPoint == null && faces != null && faces.getFaceCount() > 0 && BitmapUtils.isValid(current())) {
            InterPoint points = new InterPoint();
            if (points.run(current(), faces)) {
                interPoint = points;
            }
        }
        return interPoint;
    }

    /** Finds the faces again in the current image, starting from where they were. */
    synchronized void updateFaceData() {
        if (faceData == null || faceData.getFaceCount() == 0 || !BitmapUtils.isValid(current())) {
            return;
        }
        ArrayList<Rect> rects = new ArrayList<>();
        for (int i = 0; i < faceData.getFaceCount(); i++) {
            rects.add(faceData.getFaceRect(i, current().getWidth(), current().getHeight()));
        }
        FaceDetector detector = FaceDetectBridge.getDetector();
        if (detector != null) {
            setFaceData(detector.faceDetect_NativeBitmap_withFace(current(), rects));
        }
    }

    private void put(ImageState state, NativeBitmap bitmap) {
        NativeBitmap old = images.put(state, bitmap);
        if (old != null && old != bitmap && !images.containsValue(old)) {
            BitmapUtils.recycle(old);
        }
    }

    /** Face data and landmarks of one face, or of all faces for a negative index. */
    private FaceData faces(int faceIndex) {
        FaceData faces = getFaceData();
        return faces == null || faceIndex < 0 ? faces : faces.copy(faceIndex);
    }

    private InterPoint points(FaceData faces) {
        if (faces == null) {
            return null;
        }
        if (faces == faceData) {
            return getInterPoint();
        }
        InterPoint points = new InterPoint();
        return points.run(current(), faces) ? points : null;
    }

    private boolean hasFace() {
        return getFaceCount() > 0;
    }

    // ---- processing steps on the current image ----

    public synchronized ImageProcessPipeline pipeline_autoZoomEye(MteDict dict, float strength) {
        return pipeline_autoZoomEye(dict, strength, -1);
    }

    public synchronized ImageProcessPipeline pipeline_autoZoomEye(MteDict dict, float strength, int faceIndex) {
        if (hasFace()) {
            EyeZoomProcessor.autoZoomEye(current(), points(faces(faceIndex)), dict, strength);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_manualZoomEye(PointF center, float radius, int strength) {
        EyeZoomProcessor.renderProc(current(), center, radius, strength);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoBrightEye(MteDict dict, float strength) {
        return pipeline_autoBrightEye(dict, strength, -1);
    }

    public synchronized ImageProcessPipeline pipeline_autoBrightEye(MteDict dict, float strength, int faceIndex) {
        if (hasFace()) {
            FaceData faces = faces(faceIndex);
            EyeBrightProcessor.autoBrightEye(current(), faces, points(faces), dict, strength);
        }
        return this;
    }

    /** Brightens the whole image, then keeps the result only where the mask is painted. */
    public synchronized ImageProcessPipeline pipeline_manualBrightEye(MteDict dict, Bitmap mask) {
        NativeBitmap bright = current().copy();
        try {
            if (EyeBrightProcessor.brightProc(bright, dict)) {
                MixingUtil.mixingWidthMask(bright, current(), mask, 1.0f);
            }
        } catch (Exception e) {
            NDebug.e(TAG, "manualBrightEye failed: " + e);
        }
        bright.recycle();
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveSpots(MteDict dict) {
        return pipeline_autoRemoveSpots(dict, -1);
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveSpots(MteDict dict, int faceIndex) {
        if (hasFace()) {
            FaceData faces = faces(faceIndex);
            RemoveSpotsProcessor.autoRemoveSpots2(current(), faces, points(faces), dict, 1.0f);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_manualRemoveSpots(Bitmap mask, int radiusFirst, int radiusLater) {
        RemoveSpotsProcessor.removeSpots(current(), mask, radiusFirst, radiusLater);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveBlackEye(MteDict dict, float strength) {
        return pipeline_autoRemoveBlackEye(dict, strength, -1);
    }

    public synchronized ImageProcessPipeline pipeline_autoRemoveBlackEye(MteDict dict, float strength, int faceIndex) {
        if (hasFace()) {
            FaceData faces = faces(faceIndex);
            RemoveBlackEyeProcessor.autoRemoveBlackEyeOpt(current(), faces, points(faces), dict, strength);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_manualRemoveBlackEye(Bitmap mask) {
        RemoveBlackEyeProcessor.removeBlackEye(current(), mask);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_autoSlimFace(MteDict dict, float strength) {
        return pipeline_autoSlimFace(dict, strength, -1);
    }

    public synchronized ImageProcessPipeline pipeline_autoSlimFace(MteDict dict, float strength, int faceIndex) {
        if (hasFace()) {
            FaceSlimProcessor.autoSlimFace(current(), points(faces(faceIndex)), dict, strength);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_manualSlimFace(PointF start, PointF end, float size, float strength) {
        FaceSlimProcessor.renderProc(current(), start, end, strength, size);
        return this;
    }

    /** Stretches the band between top and bottom (fractions of the height) by factor. */
    public synchronized ImageProcessPipeline pipeline_stretchVertical(float top, float bottom, float factor) {
        ImageEditProcessor.stretchVerticle(current(), factor, top, bottom);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_removeWrinkle(Bitmap mask, int level) {
        WrinkleSmoothProcessor.wrinkleSmooth(current(), mask, level);
        return this;
    }

    /** Fills the parts painted in the mask from their surroundings. */
    public synchronized ImageProcessPipeline pipeline_remover(Bitmap mask) {
        RemoveSpotsProcessor.removeSpots2(current(), mask);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_skinWhitening(float level) {
        BeautyProcessor.skinWhitening(current(), level);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_skinColorAdjust(float level) {
        BeautyProcessor.skinColorAdjust(current(), level);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_skinBeauty(MteDict dict, float level) {
        return pipeline_skinBeauty(dict, level, false);
    }

    /** With faceMask, the smoothing keeps to the skin of the faces found. */
    public synchronized ImageProcessPipeline pipeline_skinBeauty(MteDict dict, float level, boolean faceMask) {
        FaceData faces = getFaceData();
        if (faceMask) {
            BeautyProcessor.skinBeauty(current(), faces, points(faces), false, level, true);
        } else {
            BeautyProcessor.skinBeauty(current(), faces, points(faces), dict, level);
        }
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_scenarioBeautify(int scenario, float alpha) {
        FaceData faces = getFaceData();
        BeautyProcessor.scenarioBeautify(current(), faces, points(faces), scenario, alpha);
        return this;
    }

    public synchronized ImageProcessPipeline pipeline_renderProc(int filterIndex, float alpha) {
        FilterProcessor.renderProc(current(), getFaceData(), filterIndex, alpha);
        return this;
    }

    /** Mixes alpha parts of the given image with the rest of the current image. */
    public synchronized ImageProcessPipeline pipeline_alphaMix(NativeBitmap image, float alpha) {
        try {
            MixingUtil.alphaMix(image, current(), alpha);
        } catch (Exception e) {
            NDebug.e(TAG, "alphaMix failed: " + e);
        }
        return this;
    }

    /** Shapes the faces of the bitmap in place. */
    public static boolean scenarioBeautyShape(Bitmap bitmap, FaceData faceData, InterPoint interPoint) {
        if (bitmap == null || faceData == null || faceData.getFaceCount() == 0) {
            return false;
        }
        NativeBitmap image = NativeBitmap.createBitmap(bitmap);
        boolean done = FaceShapeBeautyProcessor.faceShapeBeauty(image, faceData);
        if (done) {
            Bitmap shaped = image.getImage();
            bitmap.eraseColor(0);
            new Canvas(bitmap).drawBitmap(shaped, 0, 0, null);
            shaped.recycle();
        }
        image.recycle();
        return done;
    }

}
