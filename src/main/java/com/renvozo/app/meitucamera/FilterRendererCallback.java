/*
 * Listens for filter renderer errors, reported as an integer code plus a message, on behalf of a
 * CameraSettings owner kept in a field.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.library.camera.component.effectrenderer.MTFilterRendererProxy;

class FilterRendererCallback implements MTFilterRendererProxy.FilterErrorListener {
    final CameraSettings owner;

    private FilterRendererCallback(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int what, String message) {
    }
}
