/*
 * Opens the material manager through the bridge with an empty intent, so the manager gets no
 * extras.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.meitupic.bridge.MaterialLauncher;

/**
 * Opens the material manager, where the downloaded materials of the editors are edited, from an
 * editor's material picker.
 */
public final class MaterialEditorLauncher {

    public static final class Builder {
        private final Intent intent = new Intent();

        /** False when the material center module is not there. */
        public boolean launch(Activity activity) {
            // The bridge's result is returned as is; a caller can fall back on false.
            return MaterialLauncher.startMaterialManagerForResult(activity, intent, -1);
        }
    }
}
