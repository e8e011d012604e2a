/*
 * Receives the result of the watermark file download. On finish it decodes the file at
 * CloudFilterPaths.watermarkBitmapPath into the fragment's watermark bitmap. An error is only
 * logged, and start and progress events do nothing.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;

/**
 * Callback for the watermark download.
 */
class WatermarkDownloadCallback extends FileDownloadCallback {
  final CloudFilterFragment fragment;

  WatermarkDownloadCallback(CloudFilterFragment fragment, String path) {
    // path goes to the download base as the file target, and onFinish never reads it.
    super(path);
    this.fragment = fragment;
  }
  
  @Override
  public void onError(HttpRequest request, int code, Exception exception)
  {
    // A failure is only logged, so the watermark bitmap keeps its previous value.
    CloudFilterLogger.log("下载水印失败");
  }
  
  @Override
  public void onFinish(long first, long second, long third)
  {
    CloudFilterLogger.log("下载水印成功");
    // Decodes the downloaded file from watermarkBitmapPath, the fixed path, and not from the path
    // given to the constructor.
    CloudFilterFragment.setWaterMarkBitmap(fragment, BitmapUtil.decodeFileFull(CloudFilterPaths.watermarkBitmapPath));
  }
  
  @Override
  public void onProgress(long first, long second, long third) {}
  
  @Override
  public void onStart(long first, long second) {}
}
