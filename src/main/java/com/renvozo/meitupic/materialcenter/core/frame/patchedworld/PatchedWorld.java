package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 贴片世界:一块给定宽高的画布,根贴片覆盖整块画布并负责背景,其余贴片按层叠放在上面。
 */
public class PatchedWorld {
    protected VisualPatch mRootPatch;
    protected final List<VisualPatch> mLayeredPatches = new ArrayList<>();
    private final int margin;

    public PatchedWorld(PatchedWorldBuilder builder) {
        margin = builder.getMargin();
        mRootPatch = new VisualPatchBuilder(builder.getWidth(), builder.getHeight()).build();
    }

    public VisualPatch getRootPatch() {
        return mRootPatch;
    }

    public List<VisualPatch> getLayeredPatches() {
        return mLayeredPatches;
    }

    public int getMargin() {
        return margin;
    }

    public int getWorldWidth() {
        return mRootPatch.getWorldWidth();
    }

    public int getWorldHeight() {
        return mRootPatch.getWorldHeight();
    }

    public void setWorldWidth(int width) {
        mRootPatch.setWorldSize(width, mRootPatch.getWorldHeight());
        resetRootPatchToDefaultBound();
    }

    public void setWorldHeight(int height) {
        mRootPatch.setWorldSize(mRootPatch.getWorldWidth(), height);
        resetRootPatchToDefaultBound();
    }

    public void addPatch(VisualPatch patch) {
        addPatch(patch, true);
    }

    /**
     * 压在最底层(BOTTOM)的贴片插到最前,其余追加;sortByLayerIndex 时再按层号稳定排序。
     */
    public void addPatch(VisualPatch patch, boolean sortByLayerIndex) {
        if (patch.getLayerPolicy() == LayerPolicy.BOTTOM) {
            mLayeredPatches.add(0, patch);
        } else {
            mLayeredPatches.add(patch);
        }
        if (sortByLayerIndex) {
            Collections.sort(mLayeredPatches, new Comparator<VisualPatch>() {
                @Override
                public int compare(VisualPatch a, VisualPatch b) {
                    return Integer.compare(layerOf(a), layerOf(b));
                }
            });
        }
    }

    private static int layerOf(VisualPatch patch) {
        if (patch.getLayerPolicy() == LayerPolicy.BOTTOM) {
            return Integer.MIN_VALUE;
        }
        if (patch.getLayerPolicy() == LayerPolicy.TOP) {
            return Integer.MAX_VALUE;
        }
        return patch.getLayerIndex();
    }

    public void clearLayeredPatches() {
        for (VisualPatch patch : mLayeredPatches) {
            patch.releaseManagedBitmapAndDrawables();
        }
        mLayeredPatches.clear();
    }

    /**
     * 根贴片回到覆盖整个世界的大小。
     */
    public void resetRootPatchToDefaultBound() {
        mRootPatch.setBoundaryWithLinkedFieldsCorrected(0, 0, mRootPatch.getWorldWidth(), mRootPatch.getWorldHeight());
    }

    public void loadManagedBitmapAndDrawables(Context context) {
        mRootPatch.loadManagedBitmapAndDrawables(context);
        for (VisualPatch patch : mLayeredPatches) {
            patch.loadManagedBitmapAndDrawables(context);
        }
    }

    public void releaseManagedBitmapAndDrawables() {
        mRootPatch.releaseManagedBitmapAndDrawables();
        for (VisualPatch patch : mLayeredPatches) {
            patch.releaseManagedBitmapAndDrawables();
        }
    }
}
