/*
 * Renders a hotspot element as an empty transparent View at its position; having no canBuild
 * override, it is always built, and it responds only through the link touch listener ViewBuilder
 * attaches.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import android.graphics.Color;
import android.view.View;

public class PlainViewBuilder extends ViewBuilder<View> {
    @Override
    protected View createView(BuildParams params) {
        return new View(params.getGroup().getContext());
    }

    @Override
    protected void bindView(View view, BuildParams params) {
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
