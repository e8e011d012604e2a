/*
 * Runs the save and share flow for the effect selected in the fragment. All bookkeeping is kept in
 * fragment maps keyed by the effect's jointId: saved paths, saved flags, origin paths and mask
 * paths. execute2 asks ModuleLauncher for a target path and reuses the earlier saved file when its
 * flag is true. Otherwise it reloads the original image into the result bitmap, may draw the
 * watermark, writes the file and marks it saved. Either way it then builds a ShareEntity and
 * passes it with the path to the fragment's shareResult.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.cloudfilter.CloudFilterStatistics;
import com.renvozo.meitupic.cloudfilter.ShareEntity;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.framework.media.BitmapUtils;
import com.renvozo.meitupic.modularcloudfilter.R;
import com.renvozo.meitupic.modularcloudfilter.model.SaveModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils;
import com.renvozo.mtxx.global.config.AppSettings;

import java.io.File;

/**
 * Save dialog. It reuses an earlier saved file for the same effect when that file still exists,
 * otherwise it renders, watermarks and saves again, and then shares.
 */
class SaveShareDialog extends BaseDialog {
  /**
   * The request from the page: only its watermark text is read here, and it is passed on to
   * shareResult.
   */
  final SaveModel saveModel;
  final CloudFilterFragment fragment;

  SaveShareDialog(CloudFilterFragment fragment, Context context, boolean cancelable, SaveModel saveModel) {
    super(context, cancelable);
    this.fragment = fragment;
    this.saveModel = saveModel;
  }
  
  /**
   * Decoding, drawing and the disk write all run on the calling thread, and only the success
   * report goes through runOnActivity.
   */
  @Override
  public void execute2()
  {
    // A null path means the save module is absent, and only a toast is shown.
    String path = ModuleLauncher.getSavePath(4);
    if (path != null) {
      // With no selected effect, the empty string is used as the key in every map.
      String jointId = CloudFilterFragment.getSelectedEffect(fragment) == null ? "" : CloudFilterFragment.getSelectedEffect(fragment).getJointId();
      // get returns null for a jointId not seen before, and TextUtils.isEmpty treats that as
      // empty, so a first save takes the reset branch.
      String url = CloudFilterFragment.getSavedPaths(fragment).get(jointId);
      // A missing or empty saved file resets the saved flag, so the image is rendered again.
      if ((TextUtils.isEmpty(url)) || (!new File(url).exists())) {
        CloudFilterFragment.getSavedFlags(fragment).put(jointId, Boolean.valueOf(false));
        CloudFilterFragment.getSavedPaths(fragment).put(jointId, "");
      }
      // A flag that is null or false means render again, and after the reset above a true flag
      // always has an existing file behind it.
      if ((CloudFilterFragment.getSavedFlags(fragment).get(jointId) != null) && (CloudFilterFragment.getSavedFlags(fragment).get(jointId).booleanValue())) {
        // The target path from ModuleLauncher is dropped here, and the old file is shared without
        // being written again.
        path = CloudFilterFragment.getSavedPaths(fragment).get(jointId);
      } else {
        // The shown result bitmap is recycled and replaced by the reloaded original, so the
        // on-screen result changes after saving.
        if ((CloudFilterFragment.getResultBitmap(fragment) != null) && (!CloudFilterFragment.getResultBitmap(fragment).isRecycled())) {
          CloudFilterFragment.getResultBitmap(fragment).recycle();
        }
        // Once any origin path exists, the path for this jointId is used. A jointId missing from a
        // non-empty map gives a null path.
        if (CloudFilterFragment.getOriginPaths(fragment).size() != 0) {
          CloudFilterFragment.setResultBitmap(fragment, MteImageLoader.loadImageFromFileToNativeBitmap(CloudFilterFragment.getOriginPaths(fragment).get(jointId), -1));
        } else {
          CloudFilterFragment.setResultBitmap(fragment, MteImageLoader.loadImageFromFileToNativeBitmap(CloudFilterPaths.originBitmapPath, -1));
        }
        if (CameraSettings.addWatermarkForAr.getBooleanValue())
        {
          // The downloaded watermark is dropped here, so the bundled drawable below is always
          // used.
          CloudFilterFragment.setWaterMarkBitmap(fragment, null);
          CloudFilterFragment.setWaterMarkText(fragment, saveModel.getWaterMark());
          if (CloudFilterFragment.getWaterMarkBitmap(fragment) == null) {
            // getDrawable by id gives the bundled mark, and the cast requires it to be a bitmap
            // drawable.
            BitmapDrawable drawable = (BitmapDrawable)fragment.getResources().getDrawable(R.drawable.meitu_cloud_filter__water_mark);
            if (drawable == null) {
              // Returning here ends the method, so nothing is saved or shared.
              return;
            }
            if (CloudFilterFragment.getWaterMarkBitmap(fragment) == null) {
              CloudFilterFragment.setWaterMarkBitmap(fragment, drawable.getBitmap());
            }
          }
          // scale the watermark to the image and draw it centered at the bottom-left
          Matrix matrix = new Matrix();
          // The scale comes from the result image's width and height and the mark's width, so the
          // same mark is resized for each picture.
          float scale = CloudFilterUtils.normalizeScale(CloudFilterFragment.getResultBitmap(fragment).getWidth(), CloudFilterFragment.getResultBitmap(fragment).getHeight(), CloudFilterFragment.getWaterMarkBitmap(fragment).getWidth());
          matrix.setScale(scale, scale);
          // createBitmap with the matrix gives a scaled copy, and filter false means no smoothing
          // during the resize.
          Bitmap scaleMarkBitmap = Bitmap.createBitmap(CloudFilterFragment.getWaterMarkBitmap(fragment), 0, 0, CloudFilterFragment.getWaterMarkBitmap(fragment).getWidth(), CloudFilterFragment.getWaterMarkBitmap(fragment).getHeight(), matrix, false);
          if (scaleMarkBitmap != null) {
            // The watermark center is placed half its size in from the left and bottom edges, so
            // it sits flush in the bottom-left corner. For example, a 200x80 mark on a 1080x1440
            // image is centered at 100, 1400.
            MteDrawTextProcessor.drawTextWithMultiply(CloudFilterFragment.getResultBitmap(fragment), scaleMarkBitmap, scaleMarkBitmap.getWidth() / 2, CloudFilterFragment.getResultBitmap(fragment).getHeight() - scaleMarkBitmap.getHeight() / 2, 1.0F, 0.0F);
          }
        }
        
        // The file is written at quality 100 to the path from ModuleLauncher. If this returns
        // false, nothing is posted, marked or scanned.
        if (MteImageLoader.saveImageToDisk(CloudFilterFragment.getResultBitmap(fragment), path, 100)) {
          fragment.runOnActivity(new Runnable() {
            @Override
            public void run() {
              // The saved flag and path are set after this is posted, not inside it.
              CloudFilterStatistics.reportFilterPhoto(jointId);
              AbsWebviewH5Activity context = fragment.getHostActivity();
              // The toast shows only while the host activity is alive and AppSettings.isAgreed()
              // is false.
              if ((context != null) && (!AppSettings.isAgreed())) {
                ToastUtil.show(context, fragment.getString(R.string.meitu_cloud_filter__save));
              }
            }
          });

          // Only a successful save is marked reusable. On failure the share below still uses the
          // new path.
          CloudFilterFragment.getSavedFlags(fragment).put(jointId, Boolean.valueOf(true));
          CloudFilterFragment.getSavedPaths(fragment).put(jointId, path);

          // Scanning the new file lets the media store and gallery apps list it.
          BitmapUtils.notifyMediaScanner(path, BaseApplication.getApplication());
        }
      }
      // Reached from both the reuse branch and the render branch.
      ShareEntity entity = new ShareEntity();
      // Falls back to the shared origin path when this jointId has no origin of its own.
      entity.originPath = (CloudFilterFragment.getOriginPaths(fragment).get(jointId) == null ? CloudFilterPaths.originBitmapPath : CloudFilterFragment.getOriginPaths(fragment).get(jointId));
      // May be null when no mask path was recorded for this jointId.
      entity.maskPath = CloudFilterFragment.getMaskPathMap(fragment).get(jointId);
      entity.jointId = jointId;
      CloudFilterFragment.shareResult(fragment, saveModel, path, entity);
    } else {
      AbsWebviewH5Activity context = fragment.getHostActivity();
      // Without a host activity the missing-module case ends silently.
      if (context != null) {
        Toast.makeText(context, "保存分享模块不存在", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
