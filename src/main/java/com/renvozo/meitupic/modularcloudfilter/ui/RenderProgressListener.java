/*
 * onError splits renderer error types into a retry path and an error path, onSuccess swaps the
 * fragment's stored result bitmap and shows it, and onProgress only writes a log line. All the
 * state it touches lives in the fragment and is reached through CloudFilterFragment's static
 * accessors.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.meitupic.modularcloudfilter.engine.CloudFilterRenderer;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;

/**
 * Listens to the local renderer and sends its result or failure back to the fragment.
 */
class RenderProgressListener implements CloudFilterRenderer.ProgressListener {
  final CloudFilterFragment fragment;

  RenderProgressListener(CloudFilterFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onError(int errorType) {
    CloudFilterLogger.log("底层处理失败" + errorType);
    // Error types 2, 6, 7 and 8 start a retry with argument 1 and show no error. Every other type
    // shows the error.
    if ((errorType == 6) || (errorType == 7) || (errorType == 2) || (errorType == 8)) {
      // For example, errorType 7 calls retryProcessing(fragment, 1) and returns without clearing
      // the mask cache.
      CloudFilterFragment.retryProcessing(fragment, 1);
    }
    else
    {
      // Types 1, 3, 4 and 5 also clear the mask cache before the error is shown. Any type not
      // named here only shows the error.
      if ((errorType == 1) || (errorType == 3) || (errorType == 4) || (errorType == 5)) {
        CloudFilterFragment.clearMaskCache(fragment);
      }
      // For example, errorType 4 clears the mask cache first and then shows the error, while
      // errorType 0 goes straight to showError.
      CloudFilterFragment.showError(fragment);
    }
  }
  
  @Override
  public boolean onProgress(long costTime, int type) {
    String typeName = "";
    // Unknown type values leave typeName empty. The value is only used for the log line.
    switch (type) {
      case 3: 
        typeName = "background draw ";
        break;
      case 2: 
        typeName = "filterOnline ";
        break;
      case 0: 
        typeName = "hair draw ";
        break;
      case 1: 
        typeName = "makeup ";
        break;
      case 4: 
        typeName = "line draw ";
    }
    // For example, type 2 logs with the text filterOnline, and type 4, as the last case, needs no
    // break.
    CloudFilterLogger.log("底层处理  " + typeName);
    // Always returns true.
    return true;
  }
  
  @Override
  public void onSuccess(NativeBitmap bitmap) {
    CloudFilterLogger.log("底层处理成功");
    // A null or already recycled result is treated as a failure.
    if ((bitmap == null) || (bitmap.isRecycled())) {
      CloudFilterFragment.showError(fragment);
    } else {
      // The previous native bitmap is recycled before it is replaced, so its native memory is
      // freed. The new bitmap must not be the same object as the old one.
      if ((CloudFilterFragment.getResultBitmap(fragment) != null) && (!CloudFilterFragment.getResultBitmap(fragment).isRecycled())) {
        CloudFilterFragment.getResultBitmap(fragment).recycle();
      }
      CloudFilterFragment.setResultBitmap(fragment, bitmap);
      // showResultBitmap takes only the fragment, so the bitmap must already be stored by
      // setResultBitmap when it is called.
      CloudFilterFragment.showResultBitmap(fragment);
    }
  }
}
