/*
 * Shows material packages as one group: an empty placeholder group row followed by one child row
 * per package. Each row shows the package cover, name, item count and usage end date, and hands
 * clicks to a PackageActionListener, which also loads cover images. Clicks on the row and on its
 * delete button share one throttled handler and are told apart by view id. The package list is
 * held by reference and set without a change notification, so callers must refresh the adapter
 * themselves.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MaterialPackageAdapter extends BaseRecyclerAdapter {

	/**
	 * Null until setPackages is called; getContentGroupSize treats null as zero rows.
	 */
	private List<SubCategoryEntity> packages;
	private Context context;
	private PackageActionListener listener;

	public MaterialPackageAdapter(Context context) {
		this.context = context;
	}

	public interface PackageActionListener {
		/**
		 * selected is true for a click on the row and false for a click on its delete button.
		 */
		void onPackageSelected(SubCategoryEntity subCategory, boolean selected);

		void loadPreview(String coverUrl, ImageView imageView);
	}

	public class PackageViewHolder extends RecyclerView.ViewHolder {
		private ImageView coverView;
		private TextView nameText;
		private TextView countText;
		private ImageView deleteButton;
		private SubCategoryEntity subCategory;
		public PackageViewHolder(View itemView) {
			super(itemView);
			this.coverView = (ImageView) itemView.findViewById(MaterialCenterResources.IdRes2.material_package_frame);
			this.nameText = (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.material_package_name);
			this.countText = (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.category_count);
			this.deleteButton = (ImageView) itemView.findViewById(MaterialCenterResources.IdRes2.delete_material_package);
			// Both clickable views carry the holder as their tag, which is how the shared listener
			// finds the bound package.
			deleteButton.setTag(this);
			deleteButton.setOnClickListener(clickListener);
			itemView.setTag(this);
			itemView.setOnClickListener(clickListener);

		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Taps that ClickThrottle reports as too fast are dropped before any lookup.
			if (ClickThrottle.isFastClick()) {
				return;
			}
			PackageViewHolder holder = (PackageViewHolder) view.getTag();
			if (holder != null && listener != null) {
				// The view id alone decides the flag: any click not from the delete button counts
				// as a selection.
				listener.onPackageSelected(holder.subCategory, view.getId() != MaterialCenterResources.IdRes2.delete_material_package);
			}
		}
	};

	public class EmptyViewHolder extends RecyclerView.ViewHolder {

		private EmptyViewHolder(View itemView) {
			super(itemView);

		}
	}

	public void setPackages(List<SubCategoryEntity> packages) {
		this.packages = packages;
	}

	public List<SubCategoryEntity> getPackages() {

		return packages;
	}

	public void setPackageListener(PackageActionListener packageListener) {
		this.listener = packageListener;
	}

	@Override
	public int getContentGroupSize(int headerIndex) {
		if (packages == null) {
			return 0;
		}
		return packages.size();
	}


	@Override
	public long getContentGroupId(int position) {
		// Content ids are offset by the header count; with one header, position 2 gets id 3.
		return getHeaderCount() + position;
	}

	@Override
	public long getContentChildId(int position, int rowIndex) {
		return rowIndex;
	}

	@Override
	public int getGroupCount() {
		// Always a single group, whose children are all the packages.
		return 1;
	}

	public RecyclerView.LayoutManager createLayoutManager(Context context) {
		return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
	}

	public EmptyViewHolder createEmptyHolder(ViewGroup parent, int viewType) {
		EmptyViewHolder emptyViewHolder = new EmptyViewHolder(
				LayoutInflater.from(context)
						.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__list_item_empty, parent, false));
		return emptyViewHolder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
		return createEmptyHolder(parent, viewType);
	}

	public PackageViewHolder createPackageHolder(ViewGroup parent, int viewType) {
		return new PackageViewHolder(LayoutInflater.from(context)
				.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__material_manager_member_item_layout, parent, false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		return createPackageHolder(parent, viewType);
	}

	@Override
	public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int headerIndex, boolean isCollapse) {
		bindEmptyItem((EmptyViewHolder) holder, headerIndex, isCollapse);
	}

	public void bindEmptyItem(EmptyViewHolder holder, int headerIndex, boolean isCollapse) {

	}

	@Override
	public long getGroupId(int headerIndex) {
		return headerIndex;
	}

	public void bindPackageItem(PackageViewHolder holder, int position, final int packagePosition, boolean isCollapse) {
		// A null entry returns early, leaving the row showing whatever it held before.
		SubCategoryEntity category = packages.get(packagePosition);
		if (category == null) {
			return;
		}
		holder.subCategory = category;
		if (listener != null) {
			listener.loadPreview(category.getPreviewUrl(), holder.coverView);
		}
		holder.nameText.setText(category.getName());
		// The stored end time is multiplied by 1000 as a long, treated as seconds turned into
		// milliseconds; 0 means no limit and takes the first branch.
		long endTime = category.getEndTime() * 1000L;
		String endTimeStr = "";
		if (endTime == 0) {
			endTimeStr = "    " + context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_end_time)
					+ context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_no_limit);
		} else {
			// A new formatter is built on each bind and uses the default locale and time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
			Date date = new Date(endTime);
			endTimeStr = "    " + context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_end_time)
					+ context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_to)
					+ simpleDateFormat.format(date);
		}
		Category packageCategory = Category.getCategory(category.getCategoryId());
		// The line reads count, a space, the category's display name, then endTimeStr, which
		// starts with four spaces; a count of 12 gives "12 " then the name then the end-time text.
		String packageCountStr = category.getCount() + " " + context.getString(packageCategory.getCategoryNameResId()) + endTimeStr;
		holder.countText.setText(packageCountStr);
	}

	@Override
	public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int headerIndex, int childIndex, boolean isCollapse) {
		// Only childIndex picks the package; headerIndex is passed on as the unused position
		// argument.
		bindPackageItem((PackageViewHolder) holder, headerIndex, childIndex, isCollapse);
	}
}
