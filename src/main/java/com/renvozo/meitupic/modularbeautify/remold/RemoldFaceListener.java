/*
 * Receives the face detection result for the reshape screen and writes straight into its fields,
 * always on the UI thread. With faces, it shows the picture and shares the faces with
 * FaceInfoManager and the tune effect. It then either sets single-face mode or opens the chooser
 * with one effect slot per face, and it builds one parameter set per face. With no face, it closes
 * the loading dialog and the screen after a tip.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import com.renvozo.core.openglEffect.MTTuneEffect;
import com.renvozo.core.openglEffect.MTTuneEffectParam;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.bitmapUtil.FaceBitmapProcessor;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.modularbeautify.FaceInfoManager;
import com.renvozo.meitupic.modularbeautify.R;

class RemoldFaceListener
  implements FaceBitmapProcessor.FaceListener
{
  final ActivityRemold activity;
  /**
   * The picture that was checked for faces; it is shown once faces are found.
   */
  final NativeBitmap bitmap;

  RemoldFaceListener(ActivityRemold activity, NativeBitmap bitmap)
  {
    this.activity = activity;
    this.bitmap = bitmap;
  }
  
  @Override
  public void onFaceDetected(int faceCount)
  {
    // Face detection may report on a worker thread, so every view and activity field is touched
    // only inside this UI-thread runnable.
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The callback passes only a count, so the faces are read from FaceBitmapProcessor's
        // shared state.
        activity.faceData = FaceBitmapProcessor.getInstance().getFaceData();
        activity.glSurfaceView.setBitmap(bitmap.getImage(), null);
        // The same faces go to FaceInfoManager and to the renderer's tune effect, so both work on
        // one set.
        FaceInfoManager.getInstance().setFaceData(activity.faceData);
        ((MTTuneEffect)activity.glSurfaceView.mProcessor).setFaceData(activity.faceData);
        activity.loadingDialog.dismiss();
        // A single face needs no per-face effect array; with several faces the array is sized to
        // the detected count before the chooser is shown.
        if (activity.faceData.getFaceCount() == 1) {
          activity.singleFace = true;
        } else {
          activity.faceEffectParams = new MTTuneEffectParam[activity.faceData.getFaceCount()];
          activity.showFaceChooser();
        }
        // One FaceTuneParams per detected face, with index i as its face ID, so list position
        // matches face index.
        int i = 0;
        while (i < activity.faceData.getFaceCount())
        {
          activity.faceStates.add(new FaceTuneParams(i));
          i += 1;
        }
        // The contrast button is updated only after the per-face states exist.
        activity.updateContrastButton();
        if ((activity.loadingDialog != null) && (activity.loadingDialog.isShowing())) {
          activity.loadingDialog.dismiss();
        }
      }
    });
  }
  
  @Override
  public void onNoFace()
  {
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The dialog may be absent or already closed, so both cases are checked before dismissing.
        if ((activity.loadingDialog != null) && (activity.loadingDialog.isShowing())) {
          activity.loadingDialog.dismiss();
        }
        // With no face there is nothing to reshape, so the screen closes after the tip.
        ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.meitu_beauty__remold_no_face_tips));
        activity.finish();
      }
    });
  }
}
