/*
 * Loads list thumbnails with Glide for fragments built around a vertical RecyclerView, and pauses
 * those loads while the list flings. Subclasses supply getFetcherType, which picks between a
 * local-file request and a network request, and getListType, which picks the placeholder. The
 * local-file request skips the disk cache and is resized to the thumbnail dimension. Subclasses
 * can override getCornerRadius to turn on rounded corners. onCreate reads the thumbnail size and
 * onViewCreated wires up the RecyclerView, so loadImage and getRecyclerView rely on those
 * lifecycle steps having run. Every loadImage and loadImageSimple overload ends in the
 * six-argument loadImage, which fills in true for createImageType and fade and -1 for the
 * placeholder.
 */
package com.renvozo.meitupic.modularmaterialcenter.common;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.glide.GlideRequest2;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.view.animator.ListItemAnimator;

public abstract class RecycleViewCacheFragment extends Fragment {

    /**
     * Placeholder chosen by the latest loadImage call; it is shown both while loading and on
     * error.
     */
    private int placeholderResId;
    /**
     * Built in loadImage from getCornerRadius when rounding is asked for and the radius is
     * positive; whether it is non-null decides which request branch loadImage takes.
     */
    private RoundedCorners cornerTransform;
    private RecyclerView recyclerView;
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Shared 150 ms cross-fade, applied only when a load asks for fading.
     */
    private final DrawableTransitionOptions fadeTransition = new DrawableTransitionOptions().crossFade(150);


    /**
     * Width and height both come from the same square dimension; until onCreate runs, both stay 0.
     */
    private void initThumbnailSize() {
        thumbnailWidth = getResources().getDimensionPixelSize(MaterialCenterResources.DimenRes.image_thumbnail_size);
        thumbnailHeight = getResources().getDimensionPixelSize(MaterialCenterResources.DimenRes.image_thumbnail_size);
    }

    //获取列表对应的占位图
    public int getPlaceholderForType(ListType type) {
        // Maps each column layout to its transparent preview background. CATEGORIES returns 0
        // rather than a drawable id, and any other value falls back to the four-column background.
        switch (type) {
            case MATERIALS_4C:
                return MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_four_column;
            case MATERIALS_3C:
                return MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_three_column;
            case MATERIALS_2C:
                return MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_two_column;
            case MATERIALS_1C:
                return MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column;
            case CATEGORIES:
                return 0;
            default:
                return MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_four_column;
        }
    }

    /**
     * Read on each loadImage call to decide between the local and the network request shape.
     */
    protected abstract FetcherType getFetcherType();

    /**
     * Drops the command instead of posting it when getAliveActivity reports no usable activity, so
     * callbacks that arrive after the fragment detaches or the activity dies do nothing.
     */
    protected void runOnUiThreadSafely(Runnable command) {
        Activity activity = getAliveActivity();
        if (activity != null) {
            activity.runOnUiThread(command);
        }
    }

    /**
     * Defaults to the list-type placeholder with fading on; for example loadImage(p, v, false)
     * runs as loadImage(p, v, false, true, true, -1).
     */
    public void loadImage(final String path, ImageView view, boolean shouldCorner) {
        loadImage(path, view, shouldCorner, true);
    }

    /**
     * Uses an explicit placeholder, with createImageType and fade both defaulted to true.
     */
    public void loadImage(final String path, ImageView view, boolean shouldCorner, int placeholderResId) {
        loadImage(path, view, shouldCorner, true, placeholderResId);
    }

    /**
     * Passing createImageType as false swaps the list-type placeholder for the CATEGORIES one.
     */
    public void loadImage(final String path, ImageView view, final boolean shouldCorner, boolean createImageType) {
        loadImage(path, view, shouldCorner, createImageType, true);
    }

    public void loadImage(final String path, ImageView view, final boolean shouldCorner, boolean createImageType, int placeholderResId) {
        loadImage(path, view, shouldCorner, createImageType, true, placeholderResId);
    }

    /**
     * Passing -1 tells the full overload to derive the placeholder from the list type.
     */
    public void loadImage(final String path, ImageView view, final boolean shouldCorner, boolean createImageType, boolean fade) {
        loadImage(path, view, shouldCorner, createImageType, fade, -1);
    }

    public void loadImage(final String path, ImageView view, final boolean shouldCorner, boolean createImageType, boolean fade, int inPlaceholderResId) {
        // A null target returns before any field is touched.
        if (view == null) {
            return;
        }

        FetcherType type = getFetcherType();

        // Any id other than -1 wins, including 0. Otherwise the placeholder follows getListType,
        // which is overridden to CATEGORIES when createImageType is false, so such a load gets 0
        // from getPlaceholderForType.
        if (inPlaceholderResId != -1) {
            placeholderResId = inPlaceholderResId;
        } else {
            ListType listType = getListType();
            if (!createImageType) {
                listType = ListType.CATEGORIES;
            }
            placeholderResId = getPlaceholderForType(listType);
        }

        // With the base getCornerRadius of 0, no transform is built; a subclass returning, say, 12
        // gets RoundedCorners(12).
        if (shouldCorner) {
            int radius = getCornerRadius();
            if (radius > 0) {
                cornerTransform = new RoundedCorners(radius);
            }
        }

        switch (type) {
            // Local paths skip Glide's disk cache and are decoded at thumbnailWidth by
            // thumbnailHeight; rounding and fading are added on top when requested.
            case SD_FETCHER: {
                if (cornerTransform != null) {
                    GlideRequest2 glideRequest2 = GlideHelper.withRetriever(getContext()).loadString(path).applyPlaceholderRes(placeholderResId).
                            applyErrorRes(placeholderResId).applyTransformation(cornerTransform).
                            applyDiskCacheStrategy(DiskCacheStrategy.NONE).applyOverrideSize(thumbnailWidth, thumbnailHeight);
                    if (fade) {
                        glideRequest2 = glideRequest2.loadTransitionOptions(fadeTransition);
                    }
                    glideRequest2.into(view);
                } else {
                    GlideRequest2 glideRequest2 =  GlideHelper.withRetriever(getContext()).loadString(path).applyPlaceholderRes(placeholderResId)
                            .applyErrorRes(placeholderResId).applyDiskCacheStrategy(DiskCacheStrategy.NONE).applyOverrideSize(thumbnailWidth, thumbnailHeight);
                    if (fade) {
                        glideRequest2 = glideRequest2.loadTransitionOptions(fadeTransition);
                    }
                    glideRequest2.into(view);
                }
                break;
            }
            // Network images keep Glide's default disk caching and sizing, unlike the SD branch;
            // rounding and fading are applied the same way.
            case NET_FETCHER: {
                if (cornerTransform != null) {
                    GlideRequest2 glideRequest2 = GlideHelper.withRetriever(getContext()).loadString(path).applyPlaceholderRes(placeholderResId)
                            .applyErrorRes(placeholderResId).applyTransformation(cornerTransform);
                    if (fade) {
                        glideRequest2 = glideRequest2.loadTransitionOptions(fadeTransition);
                    }
                    glideRequest2.into(view);
                } else {
                    GlideRequest2 glideRequest2 = GlideHelper.withRetriever(getContext()).loadString(path).applyPlaceholderRes(placeholderResId)
                            .applyErrorRes(placeholderResId);
                    if (fade) {
                        glideRequest2 = glideRequest2.loadTransitionOptions(fadeTransition);
                    }
                    glideRequest2.into(view);
                }
                break;
            }
        }
    }

    //获取列表类型,不同列表类型设置不同占位图.
    protected abstract ListType getListType();

    /**
     * Convenience entry that ends in the same loadImage chain, with fading on and a list-type
     * placeholder.
     */
    public void loadImageSimple(final String path, ImageView view, boolean shouldCorner) {
        loadImageSimple(path, view, shouldCorner, true);
    }

    public void loadImageSimple(final String path, ImageView view, boolean shouldCorner, boolean createImageType) {
        loadImage(path, view, shouldCorner, createImageType);
    }

    /**
     * The base value of 0 means no rounding; override it with a positive pixel radius to enable
     * rounding.
     */
    protected int getCornerRadius() {
        return 0;
    }


    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Returns null when not attached, when finishing, or when already destroyed. The destroyed
     * check runs only on API 17 and above, where isDestroyed exists.
     */
    protected Activity getAliveActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return null;
            }
        }
        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are read here, once the fragment has resources, so they are ready before any
        // thumbnail request.
        initThumbnailSize();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a RecyclerView with the id android.R.id.list; otherwise the cast
        // or the following calls throw.
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setItemAnimator(new ListItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scroll events that arrive after the activity is finishing or destroyed are
                // ignored, so Glide is not called with a dead context.
                if (getAliveActivity() == null) {
                    return;
                }
                // Requests resume when the list rests or follows a finger, and pause while it
                // settles after a fling. Thumbnails for rows flying past are therefore held back
                // until scrolling slows.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideHelper.withRetriever(getContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideHelper.withRetriever(getContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideHelper.withRetriever(getContext()).pauseRequests();
                        break;
                }
            }
        });
    }

    /**
     * Returned by getFetcherType to choose between the SD and the network request shapes in
     * loadImage.
     */
    public enum FetcherType {SD_FETCHER, NET_FETCHER}

    /**
     * 列表展示样式
     * CATEGORIES : 列表为分类list
     * MATERIALS_1C : 单列素材list
     * MATERIALS_2C : 两列素材list
     * MATERIALS_3C : 三列素材list
     * MATERIALS_4C : 四列素材list
     */
    public enum ListType {CATEGORIES, MATERIALS_1C, MATERIALS_2C, MATERIALS_3C, MATERIALS_4C}
}
