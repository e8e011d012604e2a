/*
 * Draws a frame bitmap from PlayerFrameUtils behind the view's own image, scaled to cover the
 * padded content area. The bitmap and frame mode are read once at construction. When there is no
 * bitmap the view is hidden, and onDraw rebuilds the shared matrix from the current size on each
 * pass.
 */
package com.renvozo.business.ads.meitu.ui.widget.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvozo.business.ads.core.utils.PlayerFrameUtils;

public class FrameImageView extends ImageView {

  private int frameMode;
  private Bitmap bitmap;
  private Matrix matrix = new Matrix();

  public FrameImageView(Context context) {
    this(context, null);
  }

  public FrameImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FrameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setScaleType(ScaleType.MATRIX);
    // Read once here, so a frame set in PlayerFrameUtils after construction is not picked up by
    // this view.
    bitmap = PlayerFrameUtils.getFrameBitmap();
    frameMode = PlayerFrameUtils.getFrameMode();
    if(bitmap==null){
        // INVISIBLE rather than GONE, so the view still takes its layout space.
        setVisibility(INVISIBLE);
    }
  }

  @Override protected void onDraw(Canvas canvas) {

    if (bitmap != null) {
      int nWidth = bitmap.getWidth();
      int nHeight = bitmap.getHeight();
      int nVWidth = getWidth() - getPaddingLeft() - getPaddingRight();
      int nVHeight = getHeight() - getPaddingTop() - getPaddingBottom();
      float scaleX = (float) nVWidth / nWidth;
      float scaleY = (float) nVHeight / nHeight;
      // Scale so the bitmap fills the view
      float scale = scaleY < scaleX ? scaleX : scaleY;
      // Centres horizontally. For example, a 100x200 bitmap in a 300x300 area gives scaleX 3 and
      // scaleY 1.5, so scale is 3 and dx = round((300 - 300) * 0.5) = 0.
      float dx = Math.round((nVWidth - nWidth * scale) * 0.5f);
      float dy = 0;
      // Only mode 2 also centres vertically, giving dy = round((300 - 600) * 0.5) = -150 in the
      // example above; other modes keep the top edge aligned.
      if (frameMode == 2) {
        dy = Math.round((nVHeight - nHeight * scale) * 0.5f);
      }
      matrix.setScale(scale, scale);
      matrix.postTranslate(dx, dy);
      canvas.drawBitmap(bitmap, matrix, null);
    }
    // Called after drawing the bitmap, so the ImageView's own drawable paints on top of the frame.
    super.onDraw(canvas);
  }
}
