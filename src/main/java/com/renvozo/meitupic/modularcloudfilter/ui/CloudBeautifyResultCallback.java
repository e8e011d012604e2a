/*
 * Receives the cloud beautify service's answer for one effect and routes it by mode. The returned
 * picture either goes into the fragment's resultBitmap and is shown, or is handed to the
 * fragment's local renderer as a mask. All fragment state is read and written through
 * CloudFilterFragment's static accessors. A failure either reports an error or reloads the effect
 * list. A canceled result changes nothing. A result that arrives after the fragment was cancelled
 * only sets state 4.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.graphics.RectF;

import com.renvozo.core.imageloader.ImageInfo;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.cloudbeautify.BeautifyCallback;
import com.renvozo.library.cloudbeautify.BeautifyResult;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the cloud beautify result. mode decides how the output file is used.
 */
class CloudBeautifyResultCallback implements BeautifyCallback {
  // 0: final image, 1: mask only, 2: mask and image stacked vertically
  final int mode;
  /**
   * The fragment whose state the result updates. mode comes from the effect's extra in
   * onEffectsReady.
   */
  final CloudFilterFragment fragment;

  CloudBeautifyResultCallback(CloudFilterFragment fragment, int mode) {
    this.fragment = fragment;
    this.mode = mode;
  }
  
  @Override
  public void onProgress(int status) {
    // Progress is only logged and is not forwarded to the page.
    CloudFilterLogger.log("云特效sdk处理 status:" + status);
  }
  
  @Override
  public void onResult(BeautifyResult result) {
    // A canceled result returns without touching the fragment, so switching stays as it was.
    if (result.isCanceled()) {
      CloudFilterLogger.logWarning("已经被取消 result 取消");
    }
    else {
      // State 4 is set before the success check, so it holds for failures and late results alike.
      CloudFilterFragment.setState(fragment, 4);
      CloudFilterLogger.log("云特效sdk处理完成 是否成功？" + result.isSuccess());
      // A success with no output path or no task key counts as a failure.
      if ((!result.isSuccess()) || (result.getOutputPath() == null) || (result.getTaskKey() == null)) {
        if (!result.isCanceled()) {
          CloudFilterLogger.log("失败原因 " + result.getMessage() + "   " + result.getCode() + "  " + result.getProgress());
          // Progress 5 clears the current effect and reloads the effect list instead of showing an
          // error.
          if (result.getProgress() == 5) {
            CloudFilterFragment.clearCurrentEffect(fragment);
            CloudFilterFragment.reloadEffectList(fragment);
          } else {
            CloudFilterFragment.showError(fragment);
          }
        }
      } else if (CloudFilterFragment.isCancelled(fragment)) {
        CloudFilterLogger.logWarning("已经被取消（请求云美化后）");
      } else {
        try {
          JSONObject json = result.getJson();
          // If the JSON parse fails, only the stack trace is printed and the result is still
          // shown.
          String material = json.getString("data");
          // The data string is kept for showResultBitmap, which passes it to the page inside the
          // result script.
          CloudFilterFragment.setScriptData(fragment, material);
        }
        catch (JSONException e) {
          e.printStackTrace();
        }
        if (mode == 0) {
          // Modes 0 and 2 record the action under the current jointId. Mode 1 does not.
          CloudFilterFragment.getActionMap(fragment).put(CloudFilterFragment.getCurrentEffect(fragment).getJointId(), result.getAction());
          CloudFilterLogger.log("云特效sdk返回的是最终效果图，直接展示");
          // The old picture is recycled before the field is overwritten, since nothing else
          // reaches it afterwards; onDestroy recycles only the last one.
          if ((CloudFilterFragment.getResultBitmap(fragment) != null) && (!CloudFilterFragment.getResultBitmap(fragment).isRecycled())) {
            CloudFilterFragment.getResultBitmap(fragment).recycle();
          }
          // If the load gives null, showResultBitmap reports an error instead of showing it.
          CloudFilterFragment.setResultBitmap(fragment, MteImageLoader.loadImageFromFileToNativeBitmap(result.getOutputPath(), -1));
          CloudFilterFragment.showResultBitmap(fragment);
        } else if (mode == 1) {
          CloudFilterLogger.log("云特效sdk返回的是mask图，进入底层处理");
          // Local processing starts only if applyMask returns true.
          if (CloudFilterFragment.applyMask(fragment, result.getOutputPath())) {
            // startCloudProcessing then draws the effect's material with the prepared mask,
            // downloading the material first when needed.
            CloudFilterFragment.startCloudProcessing(fragment);
          }
        } else if (mode == 2) {
          CloudFilterFragment.getActionMap(fragment).put(CloudFilterFragment.getCurrentEffect(fragment).getJointId(), result.getAction());
          CloudFilterLogger.log("云特效sdk返回的是mask图 + 原图，需要截取一部分展示");
          if ((CloudFilterFragment.getResultBitmap(fragment) != null) && (!CloudFilterFragment.getResultBitmap(fragment).isRecycled())) {
            CloudFilterFragment.getResultBitmap(fragment).recycle();
          }
          CloudFilterFragment.setResultBitmap(fragment, MteImageLoader.loadImageFromFileToNativeBitmap(result.getOutputPath(), -1));
          // The copy is taken before the cut, so both halves come from the same full image.
          NativeBitmap previewBitmap = CloudFilterFragment.getResultBitmap(fragment).copy();
          // upper half is the effect image, lower half is the mask
          ImageEditProcessor.cut(CloudFilterFragment.getResultBitmap(fragment), new RectF(0.0F, 0.0F, 1.0F, 0.5F));
          // The cache directory is created first because the mask file is written into it below.
          File cacheDirFile = new File(CloudFilterPaths.cacheDir);
          if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
          }
          
          // The lower half becomes the mask, for example a 1000x2000 output gives two 1000x1000
          // halves.
          ImageEditProcessor.cut(previewBitmap, new RectF(0.0F, 0.5F, 1.0F, 1.0F));
          // One mask file exists per jointId, and a later result for the same effect overwrites
          // it.
          String spareHairMaskSavePath = CloudFilterPaths.cacheDir + File.separator + CloudFilterFragment.getCurrentEffect(fragment).getJointId() + "_mask.png";
          // PNG keeps the mask lossless.
          MteImageLoader.saveImageToDisk(previewBitmap, spareHairMaskSavePath, 100, ImageInfo.ImageFormat.PNG);
          // Recording the path lets clearMaskCache delete this file later for the current effect.
          CloudFilterFragment.getMaskPathMap(fragment).put(CloudFilterFragment.getCurrentEffect(fragment).getJointId(), spareHairMaskSavePath);
          // From here on only the saved file is needed, so the copy is freed before the result is
          // shown.
          if (!previewBitmap.isRecycled()) {
            previewBitmap.recycle();
          }
          // Shows resultBitmap, which now holds only the upper, effect half.
          CloudFilterFragment.showResultBitmap(fragment);
        }
      }
    }
  }
}
