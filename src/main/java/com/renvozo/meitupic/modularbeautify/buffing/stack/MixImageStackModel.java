/*
 * Records whether a history step is a GL brush step, along with its index: the FBO step index for
 * GL steps, otherwise the ImageStack position. The constructor sets only the field that matches
 * the flag, leaving the other at 0.
 */
package com.renvozo.meitupic.modularbeautify.buffing.stack;

import java.io.Serializable;

public class MixImageStackModel implements Serializable {

  private boolean mIsGLStep;
  private int mFboIndex;
  private int mBmpIndex;

  public MixImageStackModel(boolean isGLStep, int index) {
    mIsGLStep = isGLStep;
    if (isGLStep) {
      mFboIndex = index;
    } else {
      mBmpIndex = index;
    }
  }

  public boolean isGLStep() {
    return mIsGLStep;
  }

  public int getBmpIndex() {
    return mBmpIndex;
  }

  public int getFboIndex() {
    return mFboIndex;
  }

  public void setIsGLImg(boolean isGLStep) {
    mIsGLStep = isGLStep;
  }

  public void setBmpIndex(int bmpIndex) {
    mBmpIndex = bmpIndex;
  }

  public void setFboIndex(int fboIndex) {
    mFboIndex = fboIndex;
  }
}
