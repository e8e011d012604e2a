/*
 * Holds one pushed step's position, set by pushCacheImage, and a statistics mode fixed at
 * construction, MODE_NULL for pushes made without a model.
 */
package com.renvozo.meitupic.modularbeautify.buffing.stack;

import java.io.Serializable;

public class ImageStackModel implements Serializable {

  public static final int MODE_NULL = -1;
  private int mIndex;
  private int mStatisticsMode = MODE_NULL;

  public ImageStackModel(int statisticsMode) {
    mStatisticsMode = statisticsMode;
  }

  public int getIndex() {
    return mIndex;
  }

  public int getStatisticsMode() {
    return mStatisticsMode;
  }

  public void setIndex(int index) {
    mIndex = index;
  }
}
