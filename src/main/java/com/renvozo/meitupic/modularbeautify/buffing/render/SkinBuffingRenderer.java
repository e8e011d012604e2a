/*
 * Implements the buffing renderer with a DefaultScrawlPresenter over the shared glConfig. Both
 * effect hooks go through one helper that runs BeautyProcessor.skinBeautyInternational on the
 * bitmap, using face data from the FaceInfoManager singleton.
 */
package com.renvozo.meitupic.modularbeautify.buffing.render;

import android.content.Context;

import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.presenter.DefaultScrawlPresenter;
import com.renvozo.library.opengl.presenter.ScrawlPresenter;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.meitupic.modularbeautify.FaceInfoManager;

public class SkinBuffingRenderer extends BuffingRenderer {

  @Override
  protected ScrawlPresenter createProcessor(Context context, MTGLSurfaceView surfaceView,
      UpShowView upShowView) {
    DefaultScrawlPresenter presenter = new DefaultScrawlPresenter(context, surfaceView, upShowView,
        glConfig);
    return presenter;
  }

  @Override
  protected void processBitmapWithStrength(NativeBitmap bitmap, float strength) {
    applySkinBeauty(bitmap, strength);
  }


  @Override
  public void processBitmap(NativeBitmap bitmap) {
    // The full effect is the strength variant fixed at 1.
    applySkinBeauty(bitmap, 1f);
  }

  private void applySkinBeauty(NativeBitmap bitmap, float value) {
    // Face data and the getInterPoint result are read on each call, so they reflect whatever
    // FaceInfoManager holds at that moment.
    BeautyProcessor.skinBeautyInternational(
        bitmap,
        FaceInfoManager.getInstance().getFaceData(),
        FaceInfoManager.getInstance().getInterPoint(),
        0, value);
  }
}
