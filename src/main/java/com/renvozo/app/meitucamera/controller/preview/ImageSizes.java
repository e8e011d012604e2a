/*
 * Shrinks a bitmap's dimensions so that its longer side fits within the screen width, capped at
 * 960 pixels, and keeps the aspect ratio. A bitmap already within that limit keeps its size.
 */
package com.renvozo.app.meitucamera.controller.preview;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;

public class ImageSizes {

  public static int[] computeScaledSize(NativeBitmap originalBitmap) {
    final int MIN_WIDTH_HEIGHT = DisplayUtil.getInstance().getScreenWidth() > 960 ? 960 : DisplayUtil.getInstance()
        .getScreenWidth();
    float scale = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight()) / (float) MIN_WIDTH_HEIGHT;
    int rawWidth = originalBitmap.getWidth();
    int rawHeight = originalBitmap.getHeight();
    if (scale > 1) {
      // Adding 0.5 before the int cast rounds to nearest. Example: on a 1080-wide screen the limit
      // is 960, so 3000x4000 gives scale 4000/960 ≈ 4.17 and becomes 720x960.
      rawWidth = (int) ((rawWidth) / scale + 0.5f);
      rawHeight = (int) ((rawHeight) / scale + 0.5f);
    }
    return new int[] {rawWidth, rawHeight};
  }
}
