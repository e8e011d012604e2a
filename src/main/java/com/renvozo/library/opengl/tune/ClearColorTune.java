/*
 * Runs the clear_color shader over a quad, with no textures or uniforms of its own.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;

public class ClearColorTune extends BaseTune {

    public ClearColorTune(Context context) {
        super(context, "base/common_v", "base/clear_color_f");
    }
}
