/*
 * Feeds the fragment's list of filter packages into a RecyclerView. It reads that list through
 * FilterListFragment.getSubCategories on every count and bind, so the adapter keeps no copy of its
 * own. Each bind sizes the row to a fixed ratio, loads a rounded cover with the fragment's
 * thumbnail request, shows the name only in two Chinese locales, marks fully downloaded packages
 * and picks at most one tag. Tapping a row clears its new flag and opens ActivityMaterialsView for
 * that sub-category through the fragment, so the result returns to the fragment.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.mtxx.common.locale.LocaleUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter;

import java.util.List;
import java.util.Locale;

public class FilterMaterialAdapter extends RecyclerView.Adapter<FilterMaterialAdapter.FilterViewHolder> {
    private int itemHeight;
    private Context context;
    private RoundedCorners cornerTransform;
    final FilterListFragment fragment;

    public FilterMaterialAdapter(FilterListFragment fragment, Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        int padding = BaseApplication.getApplication().getResources().getDimensionPixelSize(MaterialCenterResources.DimenRes.meitu_material_center__filter_material_padding);
    	// The row height keeps a 367:180 ratio to the screen width minus padding on both sides.
    	// With a 1080px screen and 30px padding, (1080 - 60) / 367 * 180 = 500.27, which is
    	// truncated to 500px. It is computed once, in the constructor.
    	this.itemHeight = (int) (((DensityUtils.getScreenWidth() - (padding * 2)) / 367f) * 180);
        // Glide's RoundedCorners takes its radius in pixels, so the corners are 8px at any
        // density.
        cornerTransform = new RoundedCorners(8);
	}

    /**
     * Returns true unless some non-null material has a download status other than 2. Null entries
     * are skipped, and a null or empty list also yields true.
     */
    private Boolean allMaterialsDownloaded(SubCategoryEntity subCategoryEntity) {
        List<MaterialEntity> materialEntities = subCategoryEntity.getMaterials();
        if (materialEntities != null) {
            for(int i = 0; i < materialEntities.size(); i++) {
                MaterialEntity material = materialEntities.get(i);
                if (material != null && material.getDownloadStatus() != 2) {
                    return false;
                }
            }
        }

        return true;
    }

    private void applyItemHeight(FilterViewHolder holder) {
        // The height is only applied when the view already has layout params; inflating with a
        // parent, as createFilterViewHolder does, supplies them.
        if (holder.itemView.getLayoutParams() != null) {
            holder.itemView.getLayoutParams().height = itemHeight;
            holder.itemView.invalidate();
        }
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(MaterialCenterResources.LayoutIds.meitu_material_center__filter_sub_category_item_layout, parent, false);
        return new FilterViewHolder(view);
    }

    public void bindItem(FilterViewHolder holder, int position) {
        applyItemHeight(holder);
        // The position indexes straight into the fragment's list, so that list must not change
        // without the adapter being notified.
        SubCategoryEntity subCategory = FilterListFragment.getSubCategories(fragment).get(position);

        holder.subCategory = subCategory;
        GlideHelper.withRetriever(context)
                .loadString(subCategory.getListImageUrl())
                .applyPlaceholderRes(MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column)
                .applyErrorRes(MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column)
                .applyTransformation(cornerTransform)
                .loadRequestBuilder(FilterListFragment.getThumbnailRequest(fragment))
                .into(holder.coverView);

        Locale local = LocaleUtil.getLocale();
        // Locale.equals needs an exact match, so only zh_CN and zh_TW show the name. Any other
        // locale, including other Chinese regions, clears the name and hides the divider.
        if (local.equals(Locale.SIMPLIFIED_CHINESE) || local.equals(Locale.TRADITIONAL_CHINESE)) {
            holder.nameView.setText(subCategory.getName());
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setText(null);
            holder.divider.setVisibility(View.GONE);
        }

        // 有没有下载过
        if (allMaterialsDownloaded(subCategory)) {
            holder.downloadedTip.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedTip.setVisibility(View.GONE);
        }

        // 标签
        switch (((SubCategoryFilter) subCategory).getType()) {
            // Types 0 and 2 show their fixed tags and return, so they never show NEW. Other types
            // fall through to the new-material check.
            case 0:
                holder.tagView.setText(fragment.getString(MaterialCenterResources.StringRes.meitu_material_center__filter_material_recommended));
                holder.tagView.setVisibility(View.VISIBLE);
                return;
            case 2:
                holder.tagView.setText(fragment.getString(MaterialCenterResources.StringRes.meitu_material_center__filter_material_time_limited));
                holder.tagView.setVisibility(View.VISIBLE);
                return;
            default:
                break;
        }
        if (subCategory.hasNewMaterial()) {
            // The click listener compares against this literal and hides the tag only while it
            // reads NEW.
            holder.tagView.setText("NEW");
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return FilterListFragment.getSubCategories(fragment).size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public SubCategoryEntity subCategory;
        public ImageView coverView;
        public TextView nameView;
        public View divider;
        public TextView downloadedTip;
        public TextView tagView;

        private class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // A holder that has not been bound yet has no sub-category, so the tap is ignored.
                if (FilterViewHolder.this.subCategory != null) {
                    // Clearing the flag on the shared entity keeps the NEW tag hidden on later
                    // binds. Recommended and time-limited tags stay visible because their text is
                    // not NEW.
                    if (FilterViewHolder.this.subCategory.hasNewMaterial()) {
                        FilterViewHolder.this.subCategory.setHasNewMaterial(false);
                        if (FilterViewHolder.this.tagView != null && FilterViewHolder.this.tagView.getText().equals("NEW")) {
                            FilterViewHolder.this.tagView.setVisibility(View.GONE);
                        }
                    }
                    Intent intent = new Intent(context, ActivityMaterialsView.class);
                    intent.putExtra("extra_title", FilterViewHolder.this.subCategory.getName());
                    intent.putExtra("intent_extra_sub_module_id", SubModule.FILTER.getSubModuleId());
                    intent.putExtra("intent_extra_sub_category_id", FilterViewHolder.this.subCategory.getSubCategoryId());
                    // Enter-from 0 gets show type 0 and statistics value 65536; any other value
                    // gets 1 and 65537.
                    if (FilterListFragment.getEnterFrom(FilterMaterialAdapter.this.fragment) == 0) {
                        intent.putExtra("key_enter_from_value_for_show_type", 0);
                        intent.putExtra("key_enter_from_value_for_statistics", 65536);
                    } else {
                        intent.putExtra("key_enter_from_value_for_show_type", 1);
                        intent.putExtra("key_enter_from_value_for_statistics", 65537);
                    }
                    // Launching through the fragment with request code 123 routes the result to
                    // the fragment's onActivityResult.
                    FilterMaterialAdapter.this.fragment.startActivityForResult(intent, 123);
                }
            }
        }

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ImageView) itemView.findViewById(MaterialCenterResources.IdRes.filter_cover);
            this.nameView = (TextView) itemView.findViewById(MaterialCenterResources.IdRes.filter_name_cn_tw);
            this.divider = itemView.findViewById(MaterialCenterResources.IdRes.divider);
            this.downloadedTip = (TextView) itemView.findViewById(MaterialCenterResources.IdRes.downloaded_tip);
            this.tagView = (TextView) itemView.findViewById(MaterialCenterResources.IdRes.filter_tig);
            // Each holder has one listener that reads holder.subCategory at click time, so
            // rebinding a recycled holder sends its taps to the new item.
            itemView.setOnClickListener(new ItemClickListener());
        }
    }
}
