/*
 * Stand-in for the GL preview engine's configuration (not in the first commit, served by no
 * registry). It only creates the stand-in renderer.
 */
package com.renvozo.library.camera.component.previewmanager;

import android.content.Context;

public class PreviewConfig {

    public PreviewRenderer createRenderer(Context context) {
        return new PreviewRenderer(context);
    }
}
