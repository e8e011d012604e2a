/*
 * Radio button that reads up to four icon strings from the Icons styleable attributes and shows
 * each non-empty one as a compound drawable on its own side. The constructors chain down to the
 * three-argument one, which reads the attributes once, during construction. Every icon built there
 * shares the one color, the one width and height, and the typeface from IconFontProvider.
 */
package com.renvozo.library.uxkit.widget.icon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;
import com.renvozo.res.AppResources;

public class IconRadioButton extends RadioButton {
  public IconRadioButton(Context context) {
    this(context, null);
  }

  public IconRadioButton(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IconRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    loadIconDrawables(attrs);

    if (isInEditMode()) {
    }
  }

  private void loadIconDrawables(AttributeSet attrs) {
    // Every value is copied into locals before recycle, because a TypedArray must not be read
    // after it is returned.
    TypedArray array = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.Icons);
    String[] iconsText = new String[4];
    IconDrawable[] iconsDrawable = new IconDrawable[4];
    // Slots 0 to 3 hold left, top, right and bottom, the same argument order setCompoundDrawables
    // takes.
    iconsText[0] = array.getString(AppResources.Styleable.Icons_drawableLeft);
    iconsText[1] = array.getString(AppResources.Styleable.Icons_drawableTop);
    iconsText[2] = array.getString(AppResources.Styleable.Icons_drawableRight);
    iconsText[3] = array.getString(AppResources.Styleable.Icons_drawableBottom);
    ColorStateList colorStateList = array.getColorStateList(AppResources.Styleable.Icons_icon_color);
    // Width and height fall back to 0 when the attribute is not set.
    int width = array.getDimensionPixelSize(AppResources.Styleable.Icons_icon_width, 0);
    int height = array.getDimensionPixelSize(AppResources.Styleable.Icons_icon_height, 0);
    array.recycle();

    for (int i = 0; i < iconsText.length; i++) {
      // A null or empty string leaves its slot null, so that side shows no drawable.
      if (!TextUtils.isEmpty(iconsText[i])) {
        IconDrawable iconDrawable = new IconDrawable(getContext(), iconsText[i]);
        // The color is passed as read, which is null when icon_color is not set.
        iconDrawable.setColor(colorStateList);
        iconDrawable.setTypeface(IconFontProvider.getInstance().getTypeface());
        iconDrawable.setSize(width, height);
        iconsDrawable[i] = iconDrawable;
      }
    }

    setCompoundDrawables(iconsDrawable[0], iconsDrawable[1], iconsDrawable[2], iconsDrawable[3]);
  }
}
