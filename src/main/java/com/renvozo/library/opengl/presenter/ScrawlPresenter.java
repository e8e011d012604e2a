/*
 * Turns single-touch gestures into scrawl strokes on an AbsBaseScrawlGroup, records each stroke
 * start as an undo step in an FboStack, and keeps the up-show and magnifier views in step. During
 * the base constructor, onSetupExtra prepares the tunes and applyConfig creates the FboStack. The
 * constructor then loads the cover texture and routes touches to the up-show view when one is
 * given. A gesture flows as onOperateStart, which begins a step and switches to a scrawl show
 * mode, then onOperateMove, which draws, then onOperateEnd, which switches back to redraw. Every
 * operation callback does nothing until an image has been loaded.
 */
package com.renvozo.library.opengl.presenter;

import android.content.Context;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.callback.StrokeListener;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.listener.SingleTouchListener;
import com.renvozo.library.opengl.listener.TouchPoint;
import com.renvozo.library.opengl.stack.FboStack;
import com.renvozo.library.opengl.tune.AbsBaseScrawlGroup;
import com.renvozo.library.opengl.tune.BaseTuneGroup;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.library.util.display.DensityUtils;

/**
 * presenter of scrawl
 *
 * @param <Tune> type of the scrawl group
 */
public abstract class ScrawlPresenter<Tune extends AbsBaseScrawlGroup> extends BaseTunePresenter {

    /**
     * the mode recorded with each new step
     */
    protected AbsBaseScrawlGroup.ScrawlMode scrawlMode = AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE;
    /**
     * the view which takes the touches and shows the current touch point
     */
    protected UpShowView upShowView;

    /**
     * the stack of cached steps used for undo
     */
    protected FboStack fboStack;

    /**
     * indicate if image is set
     */
    protected boolean imageLoaded = false;

    /**
     * notified about touch and stroke events
     */
    private StrokeListener tuneCallback;

    /**
     * indicate whether show blur area and strokes while drawing
     */
    private boolean blurAreaEnabled = false;

    /**
     * Read only by isScrawlAllowed, where it gates the eraser.
     */
    private boolean undoEnabled = true;
    private MagnifierFrameView magnifierView;
    private ScrawlStepListener stepListener;

    /*================================constructor===========================*/

    public ScrawlPresenter(Context context, MTGLSurfaceView mSurfaceView, UpShowView upShowView, RenderConfig config) {
        // By the time this returns, applyConfig has already created fboStack, and fields with
        // initializers in this class have been reset to those values.
        super(context, mSurfaceView, config);
        this.upShowView = upShowView;
        ((AbsBaseScrawlGroup) tuneGroup).loadCoverTexture(context);
        // Must run here rather than from the base constructor, because touchListener is assigned
        // only after the super constructor returns.
        restoreGestureListener();
    }

    /*================================undo related===========================*/

    /**
     * withdraw one step
     *
     * @return false if there is no step to undo
     */
    public boolean undo() {
        // Without this check, fboStack.undo would be called with nothing to withdraw.
        if (!canUndo()) {
            return false;
        }
        fboStack.undo();
        // With steps left, the newest cached step is shown. With none left, only the magnifier
        // frame is drawn, which clears the scrawl display.
        if (fboStack.hasProcess()) {
            ((AbsBaseScrawlGroup) tuneGroup).renderCurrentFbo();
        } else {
            ((AbsBaseScrawlGroup) tuneGroup).drawMagnifierFrame();
        }
        surfaceView.requestRender();
        return true;
    }

    /**
     * check whether the stack has steps to repeal
     *
     * @return true if we can still repeal
     */
    public boolean hasSteps() {
        // fboStack is created by applyConfig in both of its branches, so it is non-null after
        // construction.
        return fboStack.hasProcess();
    }

    /*================================public method===========================*/

    public void showScrawlMask() {
        ((AbsBaseScrawlGroup) tuneGroup).renderCurrentFbo();
    }

    /**
     * Draws only the magnifier frame, so the scrawl mask is hidden until showScrawlMask renders
     * the current fbo again.
     */
    public void hideScrawlMask() {
        ((AbsBaseScrawlGroup) tuneGroup).drawMagnifierFrame();
    }


    /**
     * The casts to SingleTouchListener elsewhere in this class hold because this method's return
     * type guarantees that listener type.
     */
    protected SingleTouchListener createGestureListener() {
        return new SingleTouchListener(surfaceView);
    }

    public void setMagnifierView(MagnifierFrameView magnifierView) {
        this.magnifierView = magnifierView;
        ((AbsBaseScrawlGroup) tuneGroup).setMagnifierView(magnifierView);
    }

    /**
     * loads the image into the scrawl group and optionally recycles it afterwards
     *
     * @param previewImage  the image to load
     * @param shouldRecycle whether to recycle the image once loaded
     */
    public void loadBitmap(NativeBitmap previewImage, boolean shouldRecycle) {
        // A null or recycled image leaves imageLoaded unchanged, so touches stay ignored if
        // nothing was loaded before.
        if (previewImage == null || previewImage.isRecycled()) {
            return;
        }
        ((AbsBaseScrawlGroup) tuneGroup).loadBitmapTexture(previewImage.getImage(), true);
        // Enables every touch operation callback, which return early while this is false.
        imageLoaded = true;
        if (shouldRecycle) {
            // Recycled only after the texture upload above, so the caller must not use the bitmap
            // again when passing true.
            previewImage.recycle();
        }
    }

    /*================================callback related===========================*/

    public void setStrokeListener(StrokeListener tuneCallback) {
        this.tuneCallback = tuneCallback;
    }

    public void setStepListener(ScrawlStepListener listener) {
        stepListener = listener;
    }

    /**
     * start scrawl mode
     */
    protected void notifyListener(TouchPoint point) {
        // Begins a stroke and is reached only through handleStroke when the group is not in a
        // scrawl show mode, or from onOperateStart.
        if (tuneCallback != null) {
            tuneCallback.onStrokeBegin();
        }
        if (blurAreaEnabled) {
            ((AbsBaseScrawlGroup) tuneGroup).setShowMode(BaseTuneGroup.ShowMode.SHOW_BLUR_AREA_AND_SCRAWL);
        } else {
            ((AbsBaseScrawlGroup) tuneGroup).setShowMode(BaseTuneGroup.ShowMode.SHOW_SCRAWL);
        }

        // A step listener replaces the default recording: no frame is rendered and nothing is
        // pushed onto fboStack, so undo has no new step unless the listener records one.
        if (stepListener != null) {
            stepListener.onStepChanged();
            stepListener.onStepReset();
        } else {
            ((AbsBaseScrawlGroup) tuneGroup).renderFrame(false);
            fboStack.addSteps(scrawlMode);
        }
        // The show mode was just set to a scrawl mode, so handleStroke should take its drawing
        // branch rather than calling back into this method.
        handleStroke(point);
    }

    /*================================setter===========================*/

    public void setScrawlEnabled(boolean enabled) {
        ((AbsBaseScrawlGroup) tuneGroup).renderFrame(enabled);
    }

    public void setScrawlValue(float val) {
        ((AbsBaseScrawlGroup) tuneGroup).setScrawlSize(val);
    }

    /**
     * For example, cacheSize 5 requests 5 extra textures when hasEyes is true and 6 when it is
     * false.
     */
    public void createFboStack(int cacheSize, boolean hasEyes) {
        if (hasEyes) {
            ((AbsBaseScrawlGroup) tuneGroup).setExtraTextureCount(cacheSize);
        } else {
            ((AbsBaseScrawlGroup) tuneGroup).setExtraTextureCount(cacheSize + 1);
        }
        // The same stack object is shared with the tune group, so undo here and drawing there act
        // on one history.
        fboStack = new FboStack(cacheSize, ((AbsBaseScrawlGroup) tuneGroup).getGroupType(), hasEyes);
        ((AbsBaseScrawlGroup) tuneGroup).setFboStack(fboStack);
    }

    /**
     * refresh the frame parameters, all given in dip
     *
     * @param frameStrokeWidth also used as the magnifier frame's stroke width
     */
    public void setPenMetrics(int frameWidth, int frameHeight, int frameRadius, int frameStrokeWidth) {
        // Each value is converted from dip to pixels as a float before it reaches the views or the
        // group.
        if (magnifierView != null) {
            magnifierView.setFrameStrokeWidth(DensityUtils.dip2fpx(frameStrokeWidth));
        }
        ((AbsBaseScrawlGroup) tuneGroup).setFrameParams(DensityUtils.dip2fpx(frameWidth),
                DensityUtils.dip2fpx(frameHeight), DensityUtils.dip2fpx(frameRadius), DensityUtils.dip2fpx(frameStrokeWidth));
    }

    /**
     * Pushes the same size to the up-show view, the magnifier and the brush, skipping whichever
     * views are not set.
     */
    public void setPenSize(float penSize) {
        if (upShowView != null) {
            upShowView.setPenSize(penSize);
        }
        if (magnifierView != null) {
            magnifierView.setPenSize(penSize);
        }
        ((AbsBaseScrawlGroup) tuneGroup).setBrushWidth(penSize);
    }


    public void loadBitmapWithoutRecycle(NativeBitmap nativeBitmap) {
        loadBitmap(nativeBitmap, false);
    }

    /*================================override===========================*/
    @Override
    protected MTGLBaseListener createListener() {
        return createGestureListener();
    }


    @Override
    protected void onSetupExtra() {
        super.onSetupExtra();
        // Runs inside the base constructor, before initRenderer and applyConfig. With a null
        // config, neither tune is set up here.
        if (config == null) {
            return;
        }
        if (config.isInitialized()) {
            ((AbsBaseScrawlGroup) tuneGroup).initBlurTune();
        }
        // This is not exclusive with the check above, so both tunes can be set up.
        if (config.isReleased()) {
            ((AbsBaseScrawlGroup) tuneGroup).initScrawlTune();
        }
    }

    @Override
    protected void applyConfig() {
        // The base part runs first, so its gesture changes are made before the stack is created.
        super.applyConfig();
        if (config == null) {
            // These defaults match RenderConfig's defaults of historySize 5 and enableTranslate
            // true.
            createFboStack(5, true);
        } else {
            // historySize becomes the stack's cache size, and enableTranslate becomes its hasEyes
            // flag, which also decides the extra texture count.
            createFboStack(config.historySize, config.enableTranslate);
            if (config.useBlur) {
                markProjectionDirty();
            }
        }
    }

    @Override
    public void updateProjection() {
        // Also rescales the brush, so the stroke width follows the surface's zoom.
        super.updateProjection();
        ((AbsBaseScrawlGroup) tuneGroup).setBrushScale(surfaceView.getScale());
    }

    @Override
    public void restoreGestureListener() {
        // The base version installs the listener on the surface view. When an up-show view exists,
        // that is undone and touches go only to the up-show view, so a touch is not handled twice.
        super.restoreGestureListener();
        if (upShowView != null) {
            surfaceView.setGestureListener(null);
            upShowView.setOnTouchListener(listener);
        } else {
            surfaceView.setGestureListener(listener);
        }
        // Rebinding also resyncs the brush scale with the surface's current scale.
        bindTouchListener();
    }

    @Override
    public void dispatchStop() {
        // The base version is replaced rather than extended, and the call goes through
        // SingleTouchListener.
        if (listener != null) {
            ((SingleTouchListener) listener).disableDoubleTap();
        }
    }

    protected void handleStroke(TouchPoint point) {
        // Any other show mode, such as the redraw mode set at the end of a gesture, starts a new
        // stroke through notifyListener, which records a new step.
        if (((AbsBaseScrawlGroup) tuneGroup).getShowMode() == BaseTuneGroup.ShowMode.SHOW_SCRAWL
                || ((AbsBaseScrawlGroup) tuneGroup).getShowMode() == BaseTuneGroup.ShowMode.SHOW_BLUR_AREA_AND_SCRAWL) {
            ((AbsBaseScrawlGroup) tuneGroup).onTouchDraw(point, surfaceView);
        } else {
            notifyListener(point);
        }
    }

    /**
     * when set, the up-show view's clip area is refreshed at each stroke start;
     * left without an initializer so that a value set during the super constructor is kept
     */
    private boolean needsProjectionUpdate;

    public void markProjectionDirty() {
        needsProjectionUpdate = true;
    }

    /*================================getter===========================*/


    public FboStack getFboStack() {
        return fboStack;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    /**
     * Evaluates as (undoEnabled && has steps) || not eraser. Non-eraser modes are always allowed.
     * For example, in ERASER mode with undo recording on but an empty stack, the result is false
     * and the stroke is ignored.
     */
    protected boolean isScrawlAllowed() {
        return undoEnabled && fboStack.hasProcess() || scrawlMode != AbsBaseScrawlGroup.ScrawlMode.ERASER;
    }

    public AbsBaseScrawlGroup.ScrawlMode getScrawlMode() {
        return scrawlMode;
    }


    public void clearTouchListener() {
        if (listener != null) {
            ((SingleTouchListener) listener).setTouchCallback(null);
        }
    }

    /**
     * Also called from restoreGestureListener, after touches have been rerouted.
     */
    public void bindTouchListener() {
        if (listener != null) {
            ((SingleTouchListener) listener).setTouchCallback(touchListener);
        }
        ((AbsBaseScrawlGroup) tuneGroup).setBrushScale(surfaceView.getScale());
    }

    /**
     * Assigned only after the super constructor returns, so a bindTouchListener call made during
     * it would bind null.
     */
    private SingleTouchListener.TouchCallback touchListener = new SingleTouchListener.TouchCallback() {
        @Override
        public void onOutsideMove(TouchPoint point) {
            ((AbsBaseScrawlGroup) tuneGroup).onTouchDraw(point, surfaceView);
        }

        @Override
        public void onScaleChanged(float scale) {
            ((AbsBaseScrawlGroup) tuneGroup).setBrushScale(scale);
        }

        @Override
        public void onTouchDown(TouchPoint point) {
            // Stored touch points are cleared before the first point is drawn, so a new press does
            // not join the previous gesture's points.
            if (tuneCallback != null) {
                tuneCallback.onPress();
            }
            ((AbsBaseScrawlGroup) tuneGroup).clearTouchPoints();
            ((AbsBaseScrawlGroup) tuneGroup).onTouchDraw(point, surfaceView);
        }

        @Override
        public void onTouchUp() {
            // The up-show view is hidden after each release, and onOperateStart positions it again
            // on the next gesture.
            if (upShowView != null) {
                upShowView.hide();
            }
            if (magnifierView != null) {
                ((AbsBaseScrawlGroup) tuneGroup).updateMagnifier(surfaceView);
            }
            if (tuneCallback != null) {
                tuneCallback.onRelease();
            }
        }

        @Override
        public void onOperateStart(TouchPoint point) {
            if (!isImageLoaded()) {
                return;
            }
            if (upShowView != null) {
                // The clip rect is taken from the renderer's vertex coordinates and the current
                // projection, once per gesture start while the flag is set.
                if (needsProjectionUpdate) {
                    upShowView.updateClipRect(renderer.getVertexCoords(), surfaceView.getProjectionMatrix());
                }
                upShowView.setPoint(point.getScreenX(), point.getScreenY());
            }
            // A start that is not allowed records no step, and the later move and end callbacks
            // are refused by the same check.
            if (isScrawlAllowed()) {
                notifyListener(point);
            }
        }

        @Override
        public void onOperating(TouchPoint point) {
            // Moves the preview point and redraws without adding stroke points. The magnifier is
            // updated only if one is attached.
            if (!isImageLoaded()) {
                return;
            }
            if (upShowView != null) {
                upShowView.setPoint(point.getScreenX(), point.getScreenY());
            }
            if (isScrawlAllowed()) {
                if (magnifierView != null) {
                    ((AbsBaseScrawlGroup) tuneGroup).onTouchMove(point, surfaceView);
                }
                surfaceView.requestRender();
            }
        }

        @Override
        public void onOperateMove(TouchPoint point) {
            if (!isImageLoaded()) {
                return;
            }
            if (isScrawlAllowed()) {
                handleStroke(point);
            }
        }

        @Override
        public void onOperateEnd() {
            // Only allowed strokes switch back to redraw mode and report onStrokeEnd, which
            // matches the starts that notifyListener handled.
            if (isImageLoaded()) {
                if (isScrawlAllowed()) {
                    ((AbsBaseScrawlGroup) tuneGroup).setShowMode(BaseTuneGroup.ShowMode.SHOW_REDRAW);
                    surfaceView.requestRender();
                    if (tuneCallback != null) {
                        tuneCallback.onStrokeEnd();
                    }
                }
            }
        }

        @Override
        public void onQuickZoom() {
            // Only reported to the stroke listener. No drawing state changes here.
            if (tuneCallback != null) {
                tuneCallback.onZoomGesture();
            }
        }
    };

    /**
     * Since only isScrawlAllowed reads the flag, turning it off blocks the eraser and leaves other
     * modes drawing.
     */
    public void disableUndoRecording() {
        undoEnabled = false;
    }

    public void enableUndoRecording() {
        undoEnabled = true;
    }

    /**
     * check whether the fbo stack has a step to undo
     *
     * @return true if a step can be undone
     */
    public boolean canUndo() {
        // Delegates to the stack, whose own rules decide whether a step can be withdrawn.
        return fboStack.canUndo();
    }

    /**
     * called when a new stroke starts; when set, it replaces the default step recording
     */
    public interface ScrawlStepListener {

        /**
         * Called before onStepReset at each stroke start.
         */
        void onStepChanged();

        void onStepReset();
    }
}
