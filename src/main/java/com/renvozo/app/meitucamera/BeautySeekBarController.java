/*
 * Supplies an empty FrameLayout as the tab's view, and updateTheme recolours that view's
 * background from the current photo ratio setting.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.meitupic.camera.settings.CameraSettings;

/**
 * The beauty-shape tab of the effect menu, which the menu creates only on the preview page with the
 * ratio locked. Its bar follows the photo ratio as the other tabs do: clear over 1:1 and 4:3,
 * dimmed over 16:9.
 */
public class BeautySeekBarController extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A bare container made in code; no layout is inflated.
        return new FrameLayout(inflater.getContext());
    }

    public void updateTheme() {
        View view = getView();
        if (view != null) {
            // The ratio is compared exactly to 1.7777778f (16/9), so only that value gets the
            // dimmed background; 1 or 4/3 leaves it transparent, and before onCreateView nothing
            // changes.
            view.setBackgroundColor(CameraSettings.photoRatio.getValue() == 1.7777778f ? Color.parseColor("#80000000") : Color.TRANSPARENT);
        }
    }
}
