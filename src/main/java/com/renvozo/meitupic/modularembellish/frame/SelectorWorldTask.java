/*
 * Runnable that defers a switchEntity call on the controller, passing the PatchedWorld and
 * PatchedWorldEntity captured by create; both are held by reference until run, so changes made to
 * them in between are seen by the call.
 */
package com.renvozo.meitupic.modularembellish.frame;

import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;

final class SelectorWorldTask implements Runnable {

    private final FramePreviewController callback;
    private final PatchedWorld world;
    private final PatchedWorldEntity entity;

    private SelectorWorldTask(FramePreviewController callback, PatchedWorld world, PatchedWorldEntity entity) {
        this.callback = callback;
        this.world = world;
        this.entity = entity;
    }

    public static Runnable create(FramePreviewController callback, PatchedWorld world, PatchedWorldEntity entity) {
        return new SelectorWorldTask(callback, world, entity);
    }

    @Override
    public void run() {
        callback.switchEntity(world, entity);
    }
}
