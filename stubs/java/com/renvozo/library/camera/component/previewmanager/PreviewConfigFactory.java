/*
 * Stand-in for the GL preview engine's configuration factory (not in the first commit). The
 * default configuration is the only one.
 */
package com.renvozo.library.camera.component.previewmanager;

public final class PreviewConfigFactory {

    private PreviewConfigFactory() {
    }

    public static PreviewConfig createDefault() {
        return new PreviewConfig();
    }
}
