/*
 * A single shared do-nothing click listener; PictureNormalView installs it so that its click calls
 * are consumed without any effect.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.view.View;

final class PlaceholderClickListener implements View.OnClickListener {
    private static final PlaceholderClickListener INSTANCE = new PlaceholderClickListener();

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    private PlaceholderClickListener() {
    }

    @Override
    public void onClick(View v) {
        // 仅消费点击事件，不做任何处理
    }
}
