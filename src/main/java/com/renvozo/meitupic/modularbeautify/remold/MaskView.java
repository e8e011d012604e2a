/*
 * Draws each rectangle from setRects with a CLEAR transfer mode, erasing those areas of what the
 * canvas already holds. FaceChooseDialog passes it the face rectangles.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaskView
  extends View
{
  private Paint paint = new Paint();
  private List<RectF> rects = new ArrayList<RectF>();
  
  public MaskView(Context context)
  {
    this(context, null);
  }
  
  public MaskView(Context context, @Nullable AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }
  
  public MaskView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr)
  {
    super(context, attributeSet, defStyleAttr);
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // setRects accepts null, which leaves nothing to clear.
    if (this.rects == null) {
      return;
    }
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // Under CLEAR the paint colour has no effect on the result.
    this.paint.setColor(-256);
    for (RectF rect : this.rects)
    {
      canvas.drawRect(rect, this.paint);
    }
    // Resetting the mode keeps later uses of this paint drawing normally.
    this.paint.setXfermode(null);
  }
  
  public void setRects(List<RectF> rects)
  {
    // The caller's list is kept rather than copied, and the view redraws.
    this.rects = rects;
    invalidate();
  }
}
