/*
 * Text view that turns up to four icon strings from the Icons styleable attributes into compound
 * drawables placed left, top, right and bottom. The three-argument constructor, which the other
 * constructors call, reads the attributes once. Each icon gets the shared typeface from
 * IconFontProvider, one width and height, and the icon color only when that attribute is present.
 */
package com.renvozo.library.uxkit.widget.icon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import com.renvozo.res.AppResources;

public class IconTextView extends AppCompatTextView {

  public IconTextView(Context context) {
    this(context, null);
  }

  public IconTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    loadIconDrawables(attrs);

    if (isInEditMode()) {
    }
  }

  private void loadIconDrawables(AttributeSet attrs) {
    // Strings, color and sizes are all read before recycle, since the TypedArray may not be used
    // afterwards.
    TypedArray array = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.Icons);

    String[] iconsText = new String[4];
    IconDrawable[] iconsDrawable = new IconDrawable[4];

    // Array indexes line up with the left, top, right, bottom parameters of setCompoundDrawables
    // below.
    iconsText[0] = array.getString(AppResources.Styleable.Icons_drawableLeft);
    iconsText[1] = array.getString(AppResources.Styleable.Icons_drawableTop);
    iconsText[2] = array.getString(AppResources.Styleable.Icons_drawableRight);
    iconsText[3] = array.getString(AppResources.Styleable.Icons_drawableBottom);
    ColorStateList colorStateList = array.getColorStateList(AppResources.Styleable.Icons_icon_color);
    int width = array.getDimensionPixelSize(AppResources.Styleable.Icons_icon_width, 0);
    // A missing width or height attribute yields 0.
    int height = array.getDimensionPixelSize(AppResources.Styleable.Icons_icon_height, 0);
    array.recycle();

    for (int i = 0; i < iconsText.length; i++) {
      // Null or empty entries are skipped and stay null in iconsDrawable.
      if (!TextUtils.isEmpty(iconsText[i])) {
        IconDrawable iconDrawable = new IconDrawable(getContext(), iconsText[i]);
        // With icon_color unset the color is left as IconDrawable has it.
        if (colorStateList != null) {
          iconDrawable.setColor(colorStateList);
        }
        iconDrawable.setTypeface(IconFontProvider.getInstance().getTypeface());
        iconDrawable.setSize(width, height);
        iconsDrawable[i] = iconDrawable;
      }
    }

    // Null entries give no drawable on that side; for example, setting only drawableTop puts one
    // icon above the text.
    setCompoundDrawables(iconsDrawable[0], iconsDrawable[1], iconsDrawable[2], iconsDrawable[3]);
  }
}
