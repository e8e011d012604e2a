/*
 * View that draws one icon, taken from the Icons_icons attribute, through a single IconDrawable.
 * The constructor reads the icon text and optional color, then builds the drawable. The view's
 * drawable state is passed to it so color can follow states such as pressed. Each draw stretches
 * it over the area inside the padding. The public setters change the text or color and invalidate,
 * so the next draw shows the change.
 */
package com.renvozo.library.uxkit.widget.icon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import com.renvozo.res.AppResources;

public class IconView extends View {

  private String iconText;
  private IconDrawable iconDrawable;
  /**
   * Reused on every draw, so onDraw allocates no new Rect.
   */
  private Rect bounds = new Rect();
  private ColorStateList iconColor;

  public IconView(Context context) {
    this(context, null);
  }

  public IconView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.Icons);
    iconText = array.getString(AppResources.Styleable.Icons_icons);
    iconColor = array.getColorStateList(AppResources.Styleable.Icons_icon_color);
    array.recycle();

    createIconDrawable();

    if (!isInEditMode()) {
    }
  }

  private void createIconDrawable() {
    // Created in the constructor, so the other methods can use iconDrawable without a null check.
    iconDrawable = new IconDrawable(getContext());
    iconDrawable.setText(iconText, IconFontProvider.getInstance().getTypeface());
    if (iconColor != null) {
      iconDrawable.setColor(iconColor);
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Drawable.setState returns true only when the new state changes what the drawable shows, so a
    // redraw is requested only then.
    if (iconDrawable.setState(getDrawableState())) {
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The icon fills the content area: a 100 by 60 view with 10 px padding on each side gives the
    // rect (10, 10, 90, 50).
    bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
        getHeight() - getPaddingBottom());
    iconDrawable.setBounds(bounds);
    iconDrawable.draw(canvas);
  }

  public void setIcon(String iconText) {
    iconDrawable.setText(iconText);
    // Requests a redraw so the new text appears on the next onDraw.
    invalidate();
  }

  public void setIconColorRes(@ColorRes int color) {
    iconDrawable.setColorRes(color);
    invalidate();
  }

  public void setIconRes(@StringRes int iconText) {
    // The string resource is resolved to its text here, before it is handed to the drawable.
    iconDrawable.setText(getResources().getString(iconText));
    invalidate();
  }
}
