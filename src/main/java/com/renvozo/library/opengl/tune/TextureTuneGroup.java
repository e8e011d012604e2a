/*
 * Group on the texture_v and texture_f shaders with one texture unless a count is given;
 * drawWithShowMode draws the original for SHOW_ORI and the result for any other mode.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;

public class TextureTuneGroup extends BaseTuneGroup {

    public TextureTuneGroup(Context context) {
        this(context, 1);
    }

    public TextureTuneGroup(Context context, int textureCount) {
        super(context, "texture_v", "texture_f", textureCount, 0);
        initGroup();
    }

    protected void drawWithShowMode() {
        if (showMode == ShowMode.SHOW_ORI) {
            drawOriginal();
        } else {
            drawResult();
        }
    }
}
