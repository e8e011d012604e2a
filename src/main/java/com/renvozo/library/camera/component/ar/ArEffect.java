/*
 * Describes something the AR renderer can draw: an effect reports whether the current camera can
 * show it and turns itself into makeup data for the given facing and aspect ratio.
 */
package com.renvozo.library.camera.component.ar;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.makeup.parse.MakeupData;

/**
 * An effect the AR renderer draws, turned into the renderer's makeup data for the current facing
 * and aspect ratio. NONE is supported by no camera, so a batch holding only NONE clears the
 * renderer.
 */
public abstract class ArEffect {

    public static final ArEffect NONE = new ArEffect() {
        @Override
        public boolean isSupported() {
            // Answering false marks NONE as not drawable, so a caller that checks support first
            // never asks it for data.
            return false;
        }

        @Override
        public MakeupData toMakeupData(MTCamera.Facing facing, MTCamera.AspectRatio aspectRatio) {
            return null;
        }
    };

    public abstract boolean isSupported();

    public abstract MakeupData toMakeupData(MTCamera.Facing facing, MTCamera.AspectRatio aspectRatio);
}
