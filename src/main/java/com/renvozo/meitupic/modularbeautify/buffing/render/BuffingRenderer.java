/*
 * Drives a brush-based skin-smoothing edit on a GL scrawl presenter and keeps a mixed undo history
 * of cached bitmaps and GL brush steps. Subclasses supply the presenter and the bitmap effect.
 * Call init first, then setSource, then setOperateMode, which builds a MixImageStack seeded with
 * the source and attaches the presenter's FBO stack. applyStrength loads a full-strength effect
 * and sets the presenter's scrawl value. commit either saves the current render as a bitmap step
 * or shows the latest step again, and undo pops from whichever stack holds the latest step. The
 * flags hasStrength, glSnapshotTaken and committed carry state between these calls.
 */
package com.renvozo.meitupic.modularbeautify.buffing.render;

import android.content.Context;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.presenter.ScrawlPresenter;
import com.renvozo.library.opengl.MTGLRenderer.RenderListener;
import com.renvozo.library.opengl.callback.StrokeListener;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.modularbeautify.OperateMode;
import com.renvozo.meitupic.modularbeautify.buffing.stack.MixImageStack;

public abstract class BuffingRenderer {

  private static final String TAG = BuffingRenderer.class.getSimpleName();
  protected MixImageStack imageStack;
  protected RenderConfig glConfig;

  protected NativeBitmap sourceBitmap;
  protected boolean dirty = false;
  private ScrawlPresenter processor;

  /**
   * True when the last setStrength value was non-zero; commit only captures and saves a new bitmap
   * step while it is true.
   */
  private boolean hasStrength = false;
  /**
   * Set when applyStrength captured the GL render because the latest step was a GL step; commit,
   * applyLastStep, startEditing and finishEditing branch on it.
   */
  private boolean glSnapshotTaken = false;
  /**
   * Holds either that captured render or the image cached at the native stack's current step;
   * releaseSnapshot recycles it.
   */
  private NativeBitmap cachedBitmap;
  /**
   * Cleared by commit, applyLastStep and MANUAL setOperateMode, and set by applyStrength and the
   * other modes; finishEditing previews the latest native image only while it is false.
   */
  private volatile boolean committed = true;

  /**
   * 接受usr操作的监听
   */
  private ScrawlPresenter.ScrawlStepListener processorListener = new ScrawlPresenter.ScrawlStepListener() {
    @Override
    public void onStepReset() {
      Debug.log(TAG, "addSteps");
      // Each new brush step reported by the presenter is recorded in the mixed history under the
      // current scrawl mode, so undo knows the FBO stack holds it.
      imageStack.addOpenGLStep(processor.getScrawlMode());
      processor.enableUndoRecording();
    }

    @Override
    public void onStepChanged() {
      Debug.log(TAG, "prepareNextFbo");
      // Brushing is turned off while the latest step is a GL step and turned back on once it is
      // not.
      processor.setScrawlEnabled(!imageStack.isLastStepOpenGL());
    }
  };

  protected abstract void processBitmap(NativeBitmap nativeBitmap);

  protected abstract void processBitmapWithStrength(NativeBitmap nativeBitmap, float strength);

  protected abstract ScrawlPresenter createProcessor(Context context, MTGLSurfaceView surfaceView,
      UpShowView upShowView);

  /**
   * Loads the latest cached native image with the full effect without changing the preview, and
   * shows the brush mask only if the latest step is GL.
   */
  private void applyNativeStep() {
    NativeBitmap displayBitmap = imageStack.getLastNativeBitmap();
    processBitmap(displayBitmap);
    processor.loadBitmapWithoutRecycle(displayBitmap);
    if (imageStack.isLastStepOpenGL()) {
      processor.showScrawlMask();
    } else {
      processor.hideScrawlMask();
    }
    processor.requestRender();
  }

  /**
   * Like applyNativeStep, but first makes the latest native image the preview and reapplies the
   * tune.
   */
  private void applyOpenGlStep() {
    NativeBitmap displayBitmap = imageStack.getLastNativeBitmap();
    processor.setPreviewBitmap(displayBitmap);
    processor.applyTune();
    processBitmap(displayBitmap);
    processor.loadBitmapWithoutRecycle(displayBitmap);
    if (imageStack.isLastStepOpenGL()) {
      processor.showScrawlMask();
    } else {
      processor.hideScrawlMask();
    }
    processor.requestRender();
  }

  public MTGLBaseListener getListener() {
    if (processor != null) {
      return processor.getListener();
    }
    return null;

  }

  public void setStrength(float strength) {
    processor.setScrawlValue(strength);
    processor.requestRender();
    // Example: 0.5 sets hasStrength, 0 clears it, so a commit after strength 0 saves no new step.
    hasStrength = strength != 0;
  }

  public void applyStrength(float strength, Callback callback) {
    processor.clearTouchListener();
    if (imageStack.isLastStepOpenGL()) {
      //上一步是opengl步骤时，先截取当前渲染结果
      cachedBitmap = processor.captureBitmap();
      processor.setPreviewBitmap(cachedBitmap);
      processor.applyTune();
      glSnapshotTaken = true;
    } else {
      // Otherwise the base is the image cached at the native stack's current step.
      cachedBitmap = imageStack.getLastNativeBitmap();
    }

    // The effect runs on a copy so that cachedBitmap keeps the unprocessed base; the copy is
    // recycled once loaded.
    NativeBitmap copy = cachedBitmap.copy();
    processBitmapWithStrength(copy, 1f);
    processor.loadBitmapWithoutRecycle(copy);
    copy.recycle();
    setStrength(strength);
    committed = true;
    if (callback != null) {
      callback.onFinished();
    }
  }


  public void init(Context context, MTGLSurfaceView surfaceView, UpShowView upShowView,
      MagnifierFrameView magnifier, StrokeListener listener) {
    glConfig = new RenderConfig();
    glConfig.historySize = 5;
    glConfig.enableTranslate = false;
    glConfig.useBlur = true;
    glConfig.release();
    // glConfig has to exist before this call, since SkinBuffingRenderer passes it to its
    // presenter.
    processor = createProcessor(context, surfaceView, upShowView);
    processor.setStepListener(processorListener);
    processor.updateProjection();
    processor.setMagnifierView(magnifier);
    processor.setPenMetrics(120, 0, 45, 2);
    processor.setPenSize(DensityUtils.dip2px(15));

    processor.setStrokeListener(listener);
  }

  /**
   * 更新原图，这里是原图数据引用，不要修改
   */
  public void setSource(NativeBitmap source, RenderListener listener) {
    sourceBitmap = source;
    processor.updateImage(source);
    processor.requestRender();
    processor.setRenderListener(listener);
  }

  public void setListener(MTGLBaseListener.LongPressCallback listener) {
    if (processor != null) {
      processor.setLongPressCallback(listener);
    }
  }

  public void setOperateMode(OperateMode operateMode) {
    // Each call replaces the history with a new one whose first step, position 1, is the source.
    imageStack = new MixImageStack(sourceBitmap);
    // This has to follow construction, because addOpenGLStep and openGLUndo use the FBO stack.
    imageStack.setOpenGLStack(processor.getFboStack());

    NativeBitmap displayBitmap = sourceBitmap.copy();

    // MANUAL shows the full effect and leaves committed false; any other mode renders full
    // strength, clears the touch listener and starts at strength 0.5, which sets hasStrength.
    if (operateMode == OperateMode.MANUAL) {
      processBitmap(displayBitmap);
      committed = false;
    } else {
      processor.clearTouchListener();
      processBitmapWithStrength(displayBitmap, 1f);
      setStrength(0.5f);
      committed = true;
    }
    processor.loadBitmapWithoutRecycle(displayBitmap);
    processor.requestRender();
  }

  /**
   * 点确定，保存当前结果
   */
  public void commit(Callback callback) {
    processor.bindTouchListener();
    // With a non-zero strength the current render is captured and pushed as a native step; a GL
    // snapshot taken earlier is recycled once the new capture has replaced it in cachedBitmap.
    if (hasStrength) {
      NativeBitmap snapshot = glSnapshotTaken ? cachedBitmap : null;
      cachedBitmap = processor.captureBitmap();
      imageStack.addNativeStep(cachedBitmap);
      processor.disableUndoRecording();
      renderBitmap(cachedBitmap);
      if (snapshot != null && !snapshot.isRecycled()) {
        snapshot.recycle();
      }
      processor.requestRender();
    } else if (glSnapshotTaken) {
      applyOpenGlStep();
    } else {
      applyNativeStep();
    }
    // releaseSnapshot then recycles cachedBitmap, which the stack has already written out, and
    // clears both flags.
    releaseSnapshot();
    committed = false;
    if (callback != null) {
      callback.onFinished();
    }
  }

  /**
   * Makes bitmap the preview, reapplies the tune, applies the full effect to bitmap in place and
   * loads it.
   */
  private void renderBitmap(NativeBitmap bitmap) {
    processor.setPreviewBitmap(bitmap);
    processor.applyTune();
    processBitmap(bitmap);
    processor.loadBitmapWithoutRecycle(bitmap);
  }

  public NativeBitmap getResultBitmap() {
    return processor.captureBitmap();
  }

  public void updateStrength(float px) {
    if (processor != null) {
      processor.setPenSize(px);
    }
  }

  /**
   * Drops a pending strength result by showing the latest step again, as commit does when it saves
   * nothing.
   */
  public void applyLastStep(Callback callback) {
    processor.bindTouchListener();
    if (glSnapshotTaken) {
      applyOpenGlStep();
    } else {
      applyNativeStep();
    }
    releaseSnapshot();
    committed = false;
    if (callback != null) {
      callback.onFinished();
    }
  }

  public void resetToSource() {
    if (!imageStack.isNativeStackOri()) {
      processor.setPreviewBitmap(sourceBitmap);
      processor.applyTune();
    }
  }

  public boolean hasPendingChanges() {
    return processor.isImageLoaded();
  }

  public void undo() {
    // GL steps are undone in the FBO stack, and the mask then follows whichever step is now the
    // latest.
    if (imageStack.isLastStepOpenGL()) {
      imageStack.openGLUndo();
      if (imageStack.isLastStepOpenGL()) {
        processor.showScrawlMask();
      } else {
        processor.hideScrawlMask();
      }
    } else {
      NativeBitmap bitmap = NativeBitmap
          .createBitmap();
      // nativeUndo reads the previous cached image into bitmap; if it cannot step back, a copy of
      // the source is shown instead.
      if (!imageStack.nativeUndo(bitmap)) {
        bitmap = sourceBitmap.copy();// undo到初始状态
      }
      renderBitmap(bitmap);
      if (imageStack.isLastStepOpenGL()) {
        processor.showScrawlMask();//当撤销后上一步还是是opengl操作，showScrawlMask
      }
      bitmap.recycle();
    }
    processor.requestRender();
  }

  public boolean canUndo() {
    return imageStack.canUndo();
  }

  public boolean isModified() {
    return !imageStack.isCurrentStepOri();
  }

  public boolean isStrengthApplied() {
    return hasStrength;
  }

  public void startEditing() {
    // The source becomes the preview only when the native stack has moved past its first step or a
    // GL snapshot is the preview.
    if (!imageStack.isNativeStackOri() || glSnapshotTaken) {
      processor.setPreviewBitmap(sourceBitmap);
    }
    processor.showOriginal();
  }

  public void finishEditing() {
    // Restores the preview that startEditing replaced: the latest native image while uncommitted,
    // otherwise the GL snapshot.
    if (!imageStack.isNativeStackOri() && !committed) {
      processor.setPreviewBitmap(imageStack.getLastNativeBitmap());
    } else if (glSnapshotTaken) {
      processor.setPreviewBitmap(cachedBitmap);
    }
    processor.showRedraw();
  }

  public void releaseSnapshot() {
    if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
      cachedBitmap.recycle();
      cachedBitmap = null;
    }
    hasStrength = false;
    glSnapshotTaken = false;
  }

  public interface Callback {

    void onFinished();
  }
}
