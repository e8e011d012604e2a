/*
 * An ImageView with only the Context constructor, so it can be built in code but not inflated from
 * XML.
 */
package com.renvozo.album2.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * The album's full-size preview page.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }
}
