/*
 * Merges two undo histories into one ordered list: native steps stored as cached bitmaps in an
 * ImageStack, and GL brush steps in an FboStack. Each step adds a MixImageStackModel naming the
 * stack that holds it. mStatePosition counts steps, and position 1 is the source pushed by the
 * constructor. setOpenGLStack must be called before addOpenGLStep or openGLUndo, since both use
 * the FBO stack.
 */
package com.renvozo.meitupic.modularbeautify.buffing.stack;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.stack.FboStack;
import com.renvozo.library.opengl.tune.AbsBaseScrawlGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixImageStack implements Serializable {

  public static final int MAX_STEPS = 5;
  private ImageStack mImageStack;
  private FboStack mFboStack;
  /**
   * 操作步骤状态列表
   */
  private List<MixImageStackModel> mStepQueue = new ArrayList<MixImageStackModel>();
  /**
   * 当前位置
   */
  private int mStatePosition = 0;
  /**
   * 可撤销到的最早位置
   */
  private int mBeginPosition = 0;


  public MixImageStack(NativeBitmap sourceBitmap) {
    mImageStack = new ImageStack();
    mImageStack.initStackData(".OpenGL", MAX_STEPS);
    addNativeStep(sourceBitmap);
  }

  public void addOpenGLStep(AbsBaseScrawlGroup.ScrawlMode mode) {
    mStatePosition++;
    // Undo reaches only the last MAX_STEPS steps: at position 8, begin becomes max(3,1)=3, so
    // canUndo stops at 3.
    int maxOffset = Math.max(mStatePosition - MAX_STEPS, 1);
    if (maxOffset > mBeginPosition) {
      mBeginPosition = maxOffset;
    }
    mFboStack.addSteps(mode);
    mStepQueue.add(new MixImageStackModel(true, mFboStack.getCurrentStep()));
  }

  public void addNativeStep(NativeBitmap lastNativeBitmap) {
    mStatePosition++;
    int maxOffset = Math.max(mStatePosition - MAX_STEPS, 1);
    if (maxOffset > mBeginPosition) {
      mBeginPosition = maxOffset;
    }
    mImageStack.pushCacheImage(lastNativeBitmap, null);
    mStepQueue.add(new MixImageStackModel(false, mImageStack.getCurrentStatePosition()));
  }


  public boolean canUndo() {
    return mStatePosition > mBeginPosition;
  }


  public void openGLUndo() {
    // The list entry is removed only if the FBO stack actually undid a step.
    if (mFboStack.canUndo() && mFboStack.undo()) {
      mStepQueue.remove(mStatePosition - 1);
      mStatePosition--;
    }
  }

  public boolean nativeUndo() {
    if (mImageStack.canUndo() && mImageStack.undo()) {
      mStepQueue.remove(mStatePosition - 1);
      mStatePosition--;
      return true;
    }
    return false;
  }

  public boolean nativeUndo(NativeBitmap display) {
    // Reads the previous cached image into display; on failure neither position moves.
    if (mImageStack.canUndo() && mImageStack.undo(display, null)) {
      mStepQueue.remove(mStatePosition - 1);
      mStatePosition--;
      return true;
    }
    return false;
  }

  public boolean replaceNativeStep(NativeBitmap displayBmp) {
    if (!mImageStack.canUndo()) {
      return false;
    } else {
      return mImageStack.replaceCacheImage(displayBmp, null);
    }
  }


  public boolean isOpenGLStackOri() {
    return !mFboStack.hasProcess();
  }

  /**
   * True while the native stack sits on its first step, the source.
   */
  public boolean isNativeStackOri() {
    return mImageStack.getCurrentStatePosition() == 1;
  }

  public boolean isLastStepOpenGL() {
    // An empty list, or a position beyond the list, counts as not GL.
    if (mStepQueue.isEmpty() || mStatePosition > mStepQueue.size()) {
      return false;
    }
    return mStepQueue.get(mStatePosition - 1).isGLStep();
  }

  public NativeBitmap getLastNativeBitmap() {
    return mImageStack.getCurrentRealCacheImage();
  }

  public void setOpenGLStack(FboStack stack) {
    mFboStack = stack;
  }

  public boolean isCurrentStepOri() {
    // Position 1 is the source step added by the constructor.
    return (mStatePosition == 1);
  }
}
