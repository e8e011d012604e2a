/*
 * Lists the filter packs of a material catalog in a vertical RecyclerView. setCatalog gathers the
 * filter category's shown sub-categories into a SparseArray and posts a DeferredLoadTask built
 * from them to the main looper. applyLoadedItems replaces subCategories with a SparseArray's
 * values and notifies the adapter once it exists. The static accessors expose the list, the
 * placeholder image request and the show type argument. When a result for request code 123
 * arrives, every listed material gets its download status read again from
 * MaterialCenterDataManager.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter material center's page: one card a filter pack of the loaded catalog
 * ({@link FilterMaterialAdapter}); a card opens the filter materials, and on return from them the
 * cards read their filters' stored download state again.
 */
public class FilterListFragment extends Fragment {

    /**
     * The same list object is always kept and only cleared and refilled, so the reference returned
     * by getSubCategories stays current across loads.
     */
    private final List<SubCategoryEntity> subCategories = new ArrayList<>();
    private FilterMaterialAdapter adapter;

    static List<SubCategoryEntity> getSubCategories(FilterListFragment fragment) {
        return fragment.subCategories;
    }

    /** Shown in a cover's place until the cover is loaded. */
    static RequestBuilder<Drawable> getThumbnailRequest(FilterListFragment fragment) {
        return GlideHelper.withRetriever(fragment.getContext())
                .loadResourceId(MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column);
    }

    /** The show type the page was opened with: 0 from the material center, 1 from an editor. */
    static int getEnterFrom(FilterListFragment fragment) {
        // The fragment must have arguments set, or this call throws. A missing key gives 0.
        return fragment.getArguments().getInt("key_enter_from_value_for_show_type", 0);
    }

    static void applyLoadedItems(FilterListFragment fragment, SparseArray items) {
        // The list is cleared first, so a second load replaces the packs rather than appending to
        // them. Every value must be a SubCategoryEntity, or the cast throws.
        fragment.subCategories.clear();
        for (int i = 0; i < items.size(); i++) {
            fragment.subCategories.add((SubCategoryEntity) items.valueAt(i));
        }
        // The adapter is null until onCreateView runs, so items that arrive earlier are only
        // stored.
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /** The packs of the catalog's filter category, none for no catalog. */
    public void setCatalog(MaterialCatalog catalog) {
        SparseArray<SubCategoryEntity> items = new SparseArray<>();
        // A null catalog, or one with no filter category, leaves items empty. The empty array is
        // still posted like any other result.
        CategoryEntity filters = catalog == null ? null : catalog.getCategoryEntityByCategory(Category.FILTER);
        if (filters != null) {
            for (SubCategoryEntity each : filters.getShowCategoryMaterials()) {
                // Each key is the current size, so three packs get keys 0, 1 and 2, and valueAt
                // order matches the catalog's order.
                items.append(items.size(), each);
            }
        }
        // Posting to the main looper makes the task run on the main thread, even when setCatalog
        // is called from another thread.
        new Handler(Looper.getMainLooper()).post(DeferredLoadTask.create(this, items));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        // A fixed id lets the framework save and restore this view's state.
        list.setId(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new FilterMaterialAdapter(this, inflater.getContext());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is handled. The result code and the data are not read.
        if (requestCode == 123) {
            // Materials are keyed by id, so an id that appears in several packs keeps the last
            // entity put. Every copy of it is then updated from that one entry.
            LongSparseArray<MaterialEntity> stored = new LongSparseArray<>();
            for (SubCategoryEntity each : subCategories) {
                for (MaterialEntity material : each.getMaterials()) {
                    stored.put(material.getMaterialId(), material);
                }
            }
            // The map goes to fillMaterialsById. The loop below reads each status from whatever
            // entity the map then holds for that id.
            MaterialCenterDataManager.fillMaterialsById(0, stored);
            for (SubCategoryEntity each : subCategories) {
                for (MaterialEntity material : each.getMaterials()) {
                    // The status is written onto the entity the adapter already shows, so the
                    // objects stay the same and only their status changes.
                    material.setDownloadStatus(stored.get(material.getMaterialId()).getDownloadStatus());
                }
            }
            // A full rebind is done because any card's status may have changed.
            adapter.notifyDataSetChanged();
        }
    }
}
