/*
 * Creates a title bar style and binds it to views. MtbAdSetting decides between the default and
 * Material styles. Under the given root, the stub id is then looked up; if the view is still a
 * ViewStub, it is inflated with the chosen style's layout. The result is passed to bindViews.
 */
package com.renvozo.business.ads.meitu.ui.widget.titlebar;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;

import com.renvozo.business.ads.meitu.MtbAdSetting;

public final class TitleBarFactory {

    /**
     * Returns null for a null container or a missing id. A view already inflated under that id is
     * returned as is and keeps its existing layout, whatever layoutResId is.
     */
    private static View findOrInflate(View container, int stubId, int layoutResId) {
        View v = container != null ? container.findViewById(stubId) : null;
        if (v instanceof ViewStub) {
            if (layoutResId != 0) {
                ViewStub viewStub = (ViewStub) v;
                viewStub.setLayoutResource(layoutResId);
                v = viewStub.inflate();
            } else {
                // A layout id of 0 cannot be inflated, so the stub is left in place and no views
                // are bound.
                return null;
            }
        }

        return v;
    }

    public static TitleBarStyle createFromActivity(Activity activity, @IdRes int rootId, @IdRes int stubId) {
        if (activity != null) {
            // If rootId is not found, createStyle still runs with a null root. bindViews then
            // fails inside its try block and the returned style has no views, so its setters do
            // nothing.
            return createStyle(activity.findViewById(rootId), stubId);
        }
        return null;
    }

    public static TitleBarStyle createFromView(View root, @IdRes int stubId) {
        if (root != null) {
            return createStyle(root, stubId);
        }

        return null;
    }

    @NonNull
    private static TitleBarStyle createStyle(View root, int stubId) {
        TitleBarStyle style;
        if (!MtbAdSetting.getInstance().isTitleBarMaterialStyle()) {
            style = new DefaultTitleBarStyle();
        } else {
            style = new MaterialTitleBarStyle();
        }

        style.bindViews(findOrInflate(root, stubId, style.getLayoutResId()));
        return style;
    }
}
