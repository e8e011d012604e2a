/*
 * Shows or hides a view; hiding uses GONE, so the view takes no layout space.
 */
package com.renvozo.meitupic.framework.media;

import android.view.View;

public class ViewUtils {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
