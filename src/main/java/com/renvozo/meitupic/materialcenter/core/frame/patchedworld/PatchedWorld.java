/*
 * Owns a root patch sized to the world and an ordered list of layered patches; changing the world
 * width or height resizes the root patch to cover the new size. Patches enter through addPatch,
 * which puts BOTTOM patches first and by default stable-sorts the list by layer, with BOTTOM
 * before and TOP after every numbered layer. Finding the lowest patch, bringing a patch to the
 * end, finding a poster photo by patch index and filling location or weather content all lock the
 * list while walking it. Bitmaps are loaded and released for the root and all layered patches
 * together, while clearLayeredPatches also empties the list.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.renvozo.library.uxkit.util.weather.Weather;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 贴片世界:一块给定宽高的画布,根贴片覆盖整块画布并负责背景,其余贴片按层叠放在上面。
 */
public class PatchedWorld {
    protected VisualPatch mRootPatch;
    /**
     * After sorting, list order is layer order; getLayeredPatches hands out this live list, so
     * changes made through it affect the world directly.
     */
    protected final LinkedList<VisualPatch> mLayeredPatches = new LinkedList<>();
    private final int margin;

    /**
     * The margin is fixed here; the root patch is built from the builder's width and height.
     */
    public PatchedWorld(PatchedWorldBuilder builder) {
        margin = builder.getMargin();
        mRootPatch = new VisualPatchBuilder(builder.getWidth(), builder.getHeight()).build();
    }

    /**
     * 只有一张照片、没有其他贴片的世界。
     */
    public PatchedWorld(int width, int height) {
        this(new PatchedWorldBuilder().setWidth(width).setHeight(height));
    }

    public VisualPatch getRootPatch() {
        return mRootPatch;
    }

    public LinkedList<VisualPatch> getLayeredPatches() {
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
        // Must follow setWorldSize because it reads the new world size to stretch the root patch
        // to (0, 0, width, height); without it the root keeps its old bounds.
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
        // Without sorting, BOTTOM patches go to the front and all others are appended in call
        // order.
        if (patch.getLayerPolicy() == LayerPolicy.BOTTOM) {
            mLayeredPatches.add(0, patch);
        } else {
            mLayeredPatches.add(patch);
        }
        if (sortByLayerIndex) {
            // Collections.sort is stable, so equal layers keep insertion order: patches with
            // layers 2, 1, 2 added in that order become 1, 2, 2, with the two 2s in their original
            // order.
            Collections.sort(mLayeredPatches, new Comparator<VisualPatch>() {
                @Override
                public int compare(VisualPatch a, VisualPatch b) {
                    return Integer.compare(layerOf(a), layerOf(b));
                }
            });
        }
    }

    /**
     * BOTTOM and TOP map to the extreme int values, so they sort before and after every layer
     * index, the default -1 included.
     */
    private static int layerOf(VisualPatch patch) {
        if (patch.getLayerPolicy() == LayerPolicy.BOTTOM) {
            return Integer.MIN_VALUE;
        }
        if (patch.getLayerPolicy() == LayerPolicy.TOP) {
            return Integer.MAX_VALUE;
        }
        return patch.getLayerIndex();
    }

    /**
     * Releases each patch's bitmaps before dropping it; the root patch is not touched.
     */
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

    /**
     * 世界在视图中的放置方式:0、1 居中适配,3 按宽度适配、高度由最下面的贴片决定。
     * 海报与边框都居中适配。
     */
    public int getWorldExtendMode() {
        return 0;
    }

    /**
     * 贴片不能被拖出根贴片的范围。
     */
    public boolean allowPatchMoveOutsideRootPatchBound() {
        return false;
    }

    /**
     * 下边最靠下的贴片,没有其他贴片时为根贴片。
     */
    public VisualPatch getWorldBottomPatch() {
        // Starts from the root, so a layered patch wins only with a strictly lower bottom edge,
        // and on a tie the earlier candidate stays.
        VisualPatch bottom = mRootPatch;
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                if (patch.getIntrinsicBound().bottom > bottom.getIntrinsicBound().bottom) {
                    bottom = patch;
                }
            }
        }
        return bottom;
    }

    /**
     * 宽度为 worldWidth 的世界缩放到 targetWidth 宽,内容高到 bottomPatch 的下边;放置区域写入 out。
     */
    public static float calculateAndScaleRectToMatchWidthInRect(int worldWidth, int targetWidth, VisualPatch bottomPatch, Rect out) {
        // Example: worldWidth 1000, targetWidth 500 and a bottom patch ending at 1500 give scale
        // 0.5 and out (0, 0, 500, 750); the height follows that patch, not the world height.
        float scale = (float) targetWidth / worldWidth;
        out.set(0, 0, targetWidth, Math.round(bottomPatch.getIntrinsicBound().bottom * scale));
        return scale;
    }

    public void bringLayeredPatchToFront(VisualPatch patch) {
        synchronized (mLayeredPatches) {
            // A patch not in the list is not added; one that is moves to the end.
            if (mLayeredPatches.remove(patch)) {
                mLayeredPatches.addLast(patch);
            }
        }
    }

    public PosterPhotoPatch getPhotoPatchByPatchIndex(int patchIndex) {
        synchronized (mLayeredPatches) {
            // Returns the first PosterPhotoPatch with that patch index, or null when none matches.
            for (VisualPatch patch : mLayeredPatches) {
                if (patch instanceof PosterPhotoPatch && patch.getPatchIndex() == patchIndex) {
                    return (PosterPhotoPatch) patch;
                }
            }
        }
        return null;
    }

    /**
     * 用户没改过的地点、天气类文字换成当地的信息。
     */
    public void updateTextPatchByLocationInfo(Activity context, Weather weather) {
        if (weather == null) {
            return;
        }
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                if (patch instanceof TextPatch) {
                    TextPatch textPatch = (TextPatch) patch;
                    // Only place, weather and temperature patches that the user has not edited are
                    // changed, so typed text is never replaced.
                    if (textPatch.isTextMayContainsLocationInfo() && !textPatch.hasEdit()) {
                        String text = textPatch.parseLocationInfoToText(context, weather);
                        // A null or empty answer keeps the current text; otherwise the patch's
                        // case rule is applied before the text is stored.
                        if (!TextUtils.isEmpty(text)) {
                            textPatch.setText(textPatch.getCaseStringIfNeed(text));
                        }
                    }
                }
            }
        }
    }

    public void updateImagePatchByLocationInfo(Activity context, Weather weather) {
        synchronized (mLayeredPatches) {
            for (VisualPatch patch : mLayeredPatches) {
                // Only image patches of the dynamic weather icon type are updated from the
                // weather.
                if (patch instanceof ImagePatch
                        && ((ImagePatch) patch).getImageType() == ImagePatch.ImageType.DYNAMIC_WEATHER_ICON) {
                    ((ImagePatch) patch).parseLocationInfoAndSetImage(context, weather);
                }
            }
        }
    }

    public void loadAndChildPatchManagedBitmapAndDrawables(Context context) {
        // Root first, then each layered patch in list order.
        mRootPatch.loadManagedBitmapAndDrawables(context);
        for (VisualPatch patch : mLayeredPatches) {
            patch.loadManagedBitmapAndDrawables(context);
        }
    }

    public void unloadChildPatchManagedBitmapAndDrawables() {
        // Releases the same set that loadAndChildPatchManagedBitmapAndDrawables loads but keeps
        // every patch in the list, so loading again brings the bitmaps back.
        mRootPatch.releaseManagedBitmapAndDrawables();
        for (VisualPatch patch : mLayeredPatches) {
            patch.releaseManagedBitmapAndDrawables();
        }
    }
}
