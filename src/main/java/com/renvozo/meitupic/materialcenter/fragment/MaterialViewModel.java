/*
 * Holds shared references and flags for one material picker screen: the recycler views and their
 * adapters, per-id adapter maps and launch options. It also drives the quick scroll entry, which
 * shows while scrolling and hides 1.5 s after the list goes idle.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.uxkit.util.anim.AnimationHelper;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;

/**
 * 素材选择界面的视图、适配器与启动参数,由 {@link MaterialBaseFragment} 与 {@link MaterialSelector} 共用。
 * 子类在 onViewCreated 之前给出 materialRecyclerView / subCategoryRecyclerView。
 */
public class MaterialViewModel {

    public interface ErrorCallback {
        void onError(int messageRes);
    }

    public View rootView;
    public RecyclerView materialRecyclerView;
    public RecyclerView subCategoryRecyclerView;
    public View quickScrollView;

    public MaterialAdapter materialAdapter;
    public CategoryListAdapter categoryAdapter;
    public final LongSparseArray<MaterialListAdapter> materialAdapters = new LongSparseArray<>();
    public final LongSparseArray<CategoryListAdapter> categories = new LongSparseArray<>();

    public ErrorCallback errorCallback;
    /** 宿主界面的提示条,选择受限等消息显示在这里 */
    public AnimatedTextTip messageView;
    public AnimationHelper.Callback animationCallback;

    /** 所有子分类的素材放在一个列表里 */
    public boolean combinedMode;
    /** 滚动素材列表时按 0 不跟随 / 1 第一个 / 2 最后一个完整可见项选中子分类 */
    public int selectionSource;
    /** 0 静止,1 正向,2 反向 */
    public int scrollDirection;

    public String materialStoreCaseId;
    public boolean autoApply;
    public boolean fetchSilently;
    public boolean useSingleList;
    public boolean resolveInitialLazy;
    public boolean downloadOnNonWifi;
    public boolean supportQuickScrollEnd;
    public boolean animateMaterialsPrepared;
    public boolean initialVisibilityIndependent;
    public boolean hasMaterialListUi;
    public boolean hasSubCategoryListUi;

    /**
     * Kept as one instance so removeCallbacks can cancel exactly the hide that onScrollIdle
     * posted.
     */
    public final Runnable hideQuickScrollRunnable = () -> {
        if (quickScrollView != null) {
            quickScrollView.setVisibility(View.INVISIBLE);
        }
    };

    /** 子分类列表显示当前分类的适配器 */
    public void refreshCategoryList() {
        // The adapter is set only when it differs from the current one, since setAdapter makes the
        // RecyclerView drop and rebind its views.
        if (subCategoryRecyclerView != null && subCategoryRecyclerView.getAdapter() != categoryAdapter) {
            subCategoryRecyclerView.setAdapter(categoryAdapter);
        }
    }

    /** 滚动时显示快速滑动到尾部的入口 */
    public void onScrollStarted() {
        if (supportQuickScrollEnd && quickScrollView != null) {
            // Cancelling the pending hide first keeps a hide posted by an earlier idle from hiding
            // the entry during the new scroll.
            quickScrollView.removeCallbacks(hideQuickScrollRunnable);
            quickScrollView.setVisibility(View.VISIBLE);
        }
    }

    /** 停止滚动一会儿后隐藏它 */
    public void onScrollIdle() {
        if (supportQuickScrollEnd && quickScrollView != null) {
            // Hides after 1500 ms unless a new scroll starts first and cancels it.
            quickScrollView.postDelayed(hideQuickScrollRunnable, 1500);
        }
    }
}
