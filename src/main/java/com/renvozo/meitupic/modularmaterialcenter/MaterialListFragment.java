/*
 * Shows material-center modules and special topics in a RecyclerView, in one or two columns, and
 * sends taps to the materials or filter screens. A host sets the column mode, an optional ad
 * layout and the data, and onViewCreated then builds the adapter from them; later setData calls
 * push new lists into that adapter. Package exposures, whether reported by the adapter or found
 * among visible rows during throttled scrolling, collect in a set. onPause sends that set as one
 * analytics event per distinct topic/package pair and then clears it.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter.MaterialItemListener;
import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.scrollable.ScrollableContainer;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MaterialListFragment extends RecycleViewCacheFragment implements ScrollableContainer
{
    private RecyclerView recyclerView;
    /**
     * Must be chosen before the view is built, because it fixes the background, the adapter mode,
     * whether the ad is used, the list type and the image loading path.
     */
    private boolean twoColumn;
    private MaterialCenterAdapter adapter;
    private List<ModuleEntity> categories;
    private List<SpecialTopicEntity> specialTopics;
    /**
     * Distinct pairs exposed since the last pause; duplicates collapse through StatPair.equals and
     * hashCode.
     */
    private HashSet<StatPair> exposedKeys;
    /**
     * Time of the last visible-row scan; it starts at 0, so the first scroll always scans.
     */
    private long lastScrollTime;
    /**
     * Attached to the adapter only in single-column mode, and only if it is set before setupList
     * runs.
     */
    @Nullable
    private MtbBaseLayout adLayout;
    
    public MaterialListFragment() {
        this.twoColumn = false;
        this.exposedKeys = new HashSet<StatPair>();
        this.lastScrollTime = 0L;
    }
    
    /**
     * Opens the materials screen for a tapped special-topic package, flagged as a VIP special
     * topic with show type 2; the subcategory id is sent under both id extras. A null entity is
     * ignored.
     */
    private void openCategory(final SubCategoryEntity subCategoryEntity) {
        if (subCategoryEntity == null) {
            return;
        }
        final Intent intent = new Intent(this.getActivity(), ActivityMaterialsView.class);
        intent.putExtra("extra_title", subCategoryEntity.getName());
        intent.putExtra("intent_extra_sub_module_id", subCategoryEntity.getSubCategoryId());
        intent.putExtra("intent_extra_sub_category_id", subCategoryEntity.getSubCategoryId());
        intent.putExtra("key_enter_from_value_for_show_type", 2);
        intent.putExtra("intent_extra_is_vip_special_topic", true);
        this.startActivity(intent);
    }
    
    /**
     * The FILTER sub module opens the filter material center and every other one opens the generic
     * materials screen. In both cases the item's new badge is cleared and the list redrawn, but
     * only FILTER also persists the cleared flag through MaterialCenterDataManager.
     */
    private void openSubModule(final SubModuleEntity subModuleEntity, final boolean fromClick) {
        if (subModuleEntity == null) {
            return;
        }
        if (subModuleEntity.getSubModuleId() == SubModule.FILTER.getSubModuleId()) {
            final Intent intent = new Intent(this.getActivity(), ActivityFilterMaterialCenter.class);
            intent.putExtra("key_enter_from_value_for_show_type", 0);
            this.startActivity(intent);
            MaterialCenterDataManager.updateSubModuleNew(subModuleEntity.getSubModuleId(), false);
            subModuleEntity.setNew(false);
            this.adapter.notifyDataSetChanged();
            return;
        }
        subModuleEntity.setNew(false);
        this.adapter.notifyDataSetChanged();
        final Intent intent2 = new Intent(this.getActivity(), ActivityMaterialsView.class);
        // Only the NEW_PUZZLE_POSTER sub module asks the materials screen for scrollable tabs.
        if (subModuleEntity.getSubModuleId() == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
            intent2.putExtra("intent_extra_use_scrollable_tab", true);
        }
        intent2.putExtra("extra_title", subModuleEntity.getName());
        intent2.putExtra("intent_extra_sub_module_id", subModuleEntity.getSubModuleId());
        intent2.putExtra("key_enter_from_value_for_show_type", 0);
        this.startActivity(intent2);
    }
    
    /**
     * Runs from onViewCreated, so it uses whatever column mode, ad layout and data were set before
     * then. The layout manager comes from the adapter, and item positions are refreshed after
     * setData and before the adapter is attached.
     */
    private void setupList() {
        this.recyclerView = this.getRecyclerView();
        if (this.twoColumn) {
            this.recyclerView.setBackgroundColor(Color.WHITE);
        }
        this.adapter = new MaterialCenterAdapter(this.getContext(), this.twoColumn);
        if (!this.twoColumn && this.adLayout != null) {
            this.adapter.setAdLayout(this.adLayout);
        }
        this.recyclerView.setLayoutManager(this.adapter.createLayoutManager());
        this.adapter.setData(this.categories, this.specialTopics);
        this.adapter.refreshItemPositions();
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setItemListener(new MaterialItemListener() {
            @Override
            public void onPackageClick(final SubCategoryEntity subCategoryEntity) {
                MaterialListFragment.this.openCategory(subCategoryEntity);
            }
            
            @Override
            public void onSubModuleClick(final SubModuleEntity subModuleEntity) {
                EventLogger.logEvent(AnalyticsConfig.MATERIAL_CENTER_CATEGORY_CLICK, "\u5206\u7c7b\u70b9\u51fb", String.valueOf(subModuleEntity.getSubModuleId()));
                MaterialListFragment.this.openSubModule(subModuleEntity, true);
            }
            
            @Override
            public void onPackageExposed(final StatPair statPair) {
                if (statPair != null) {
                    MaterialListFragment.this.exposedKeys.add(statPair);
                }
            }
            
            // Two-column lists use the base loader's shorter overload and drop defaultResId;
            // single-column lists pass it through.
            @Override
            public void loadImage(final String path, final ImageView imageView, final boolean showDefaultPic, final int defaultResId) {
                if (MaterialListFragment.this.twoColumn) {
                    MaterialListFragment.this.loadImage(path, imageView, showDefaultPic);
                }
                else {
                    MaterialListFragment.this.loadImage(path, imageView, showDefaultPic, false, defaultResId);
                }
            }
        });
        this.recyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Collect visible items at most once every 300 ms while scrolling.
                final long currentTimeMillis = System.currentTimeMillis();
                // After a scan at t=1000, an event at 1200 returns here, while one at 1310 scans
                // and becomes the new reference time.
                if (currentTimeMillis - MaterialListFragment.this.lastScrollTime < 300L) {
                    return;
                }
                MaterialListFragment.this.lastScrollTime = currentTimeMillis;
                MaterialListFragment.this.collectVisibleKeys();
            }
        });
    }
    
    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }
    
    public void setAdLayout(final MtbBaseLayout adLayout) {
        this.adLayout = adLayout;
    }
    
    /**
     * Before the view exists this only stores the lists for setupList. Afterwards it rebinds the
     * adapter and posts a visible-row scan, so the scan runs after the next layout pass with the
     * new items.
     */
    public void setData(final List<ModuleEntity> categories, final List<SpecialTopicEntity> specialTopics) {
        this.categories = categories;
        this.specialTopics = specialTopics;
        if (this.adapter != null) {
            this.adapter.setData(this.categories, this.specialTopics);
            this.adapter.notifyDataSetChanged();
            this.adapter.refreshItemPositions();
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    MaterialListFragment.this.collectVisibleKeys();
                }
            });
        }
    }
    
    /**
     * Once the adapter exists, only its special-topic mode follows the flag; the background, ad
     * layout and layout manager were already fixed by setupList.
     */
    public void setTwoColumn(final boolean twoColumn) {
        this.twoColumn = twoColumn;
        if (this.adapter != null) {
            this.adapter.setSpecialTopicMode(twoColumn);
        }
    }
    
    @Override
    protected ListType getListType() {
        if (this.twoColumn) {
            return ListType.MATERIALS_2C;
        }
        return ListType.MATERIALS_1C;
    }
    
    @Override
    protected int getCornerRadius() {
        return 6;
    }
    
    /**
     * Adds a StatPair for each visible row the adapter maps to a package; other rows yield null
     * and are skipped. It does nothing before the view is built or when the layout manager is not
     * a grid, and any exception during the scan is printed and ends the scan.
     */
    public void collectVisibleKeys() {
        if (this.recyclerView != null) {
            final LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                try {
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
                    final int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    // NO_POSITION means no row is laid out, for example in an empty list.
                    if (firstPosition != RecyclerView.NO_POSITION) {
                        final int lastPosition = gridLayoutManager.findLastVisibleItemPosition();
                        for (int i = firstPosition; i <= lastPosition; ++i) {
                            final StatPair statPair = this.adapter.getPackageStatParams(this.recyclerView.findViewHolderForAdapterPosition(i));
                            if (statPair != null) {
                                this.exposedKeys.add(statPair);
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }
    
    /**
     * Gives ScrollableContainer hosts the list; it is null until onViewCreated runs.
     */
    @Override
    public View getScrollableView() {
        return this.recyclerView;
    }
    
    /**
     * Redraws only in two-column mode; single-column lists ignore the call.
     */
    public void notifyItemsChanged() {
        if (this.adapter != null && this.twoColumn) {
            this.adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public View onCreateView(@NonNull final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.meitu_material_center__material_list, viewGroup, false);
    }
    
    /**
     * Sends one exposure event per distinct pair gathered since the last pause, then clears the
     * set so rows seen after resuming are counted again.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (final StatPair statPair : this.exposedKeys) {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("\u4e13\u9898ID", statPair.getTopicId());
            hashMap.put("\u7d20\u6750\u5305ID", statPair.getPackageId());
            EventLogger.logEventWithParams(AnalyticsConfig.SPECIAL_TOPIC_PACKAGE_EXPOSURE, hashMap);
        }
        this.exposedKeys.clear();
    }
    
    @Override
    public void onViewCreated(@NonNull final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.setupList();
    }
}
