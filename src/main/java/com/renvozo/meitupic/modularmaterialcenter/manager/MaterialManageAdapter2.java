/*
 * Drives a two-level list for managing downloaded materials. Each subcategory is a group: a header
 * row with a select-all checkbox, then rows of three material tiles. Selection lives in two shared
 * lists, the selected material entities and the string ids of fully selected subcategories, and
 * each click handler updates both before it redraws or reports. A data observer recounts all
 * materials on each full change notification, so materialCount and the totals sent to the callback
 * follow the current list. Selection clicks act only while the inherited isLoading flag is set,
 * and onLoadingChanged resets the selection and may preselect everything.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;

import java.util.ArrayList;
import java.util.List;

public class MaterialManageAdapter2
		extends MaterialManageBaseAdapter<MaterialManageAdapter2.CategoryViewHolder, MaterialManageAdapter2.MaterialRowViewHolder> {

	private static final String TAG = MaterialManageAdapter2.class.getSimpleName();

	/**
	 * Total of materials across all subcategories. Only dataObserver recomputes it, and only when
	 * a full data change is notified.
	 */
	private int materialCount;
	private Context context;
	/**
	 * Alpha forced onto the name label colour; colorMask keeps only the RGB bits of the
	 * subcategory colour, so the two combine in bindMaterialItem.
	 */
	private int backgroundColor = 0xB2000000;
	private int colorMask = 0x00FFFFFF;

	private List<SubCategoryEntity> subCategories = new ArrayList<>();
	/**
	 * Membership is tested with contains and remove, so MaterialEntity equality decides what
	 * counts as the same material.
	 */
	private final List<MaterialEntity> selectedMaterials = new ArrayList<>();
	/**
	 * Ids are stored as strings from String.valueOf, and every lookup converts the same way; an id
	 * is present exactly when that header's checkbox is drawn checked.
	 */
	private List<String> selectedSubCategoryIds = new ArrayList<>();

	/** Corner radii of the material name label: only the bottom corners are rounded. */
	private final float[] cornerRadii = new float[8];

	public MaterialManageAdapter2(Context context) {
		this.context = context;
		//预先计算圆角
		int cornerDimenId = MaterialCenterResources.DimenRes.meitu_material_center__material_manage_item_material_name_bg_corner;
		int background_corner = context.getResources().getDimensionPixelSize(cornerDimenId);
		// GradientDrawable reads the array as four x/y radius pairs clockwise from top-left, so
		// slots 4 to 7 are bottom-right and bottom-left.
		cornerRadii[0] = 0;
		cornerRadii[1] = 0;
		cornerRadii[2] = 0;
		cornerRadii[3] = 0;
		cornerRadii[4] = background_corner;
		cornerRadii[5] = background_corner;
		cornerRadii[6] = background_corner;
		cornerRadii[7] = background_corner;

		// dataObserver is a field initializer, which Java runs before the constructor body, so it
		// is already set when it is registered here.
		registerAdapterDataObserver(dataObserver);
	}

	/**
	 * Only onChanged is overridden, so range notifications would not recount; every change in this
	 * adapter calls notifyDataSetChanged. Example: subcategories holding 4 and 5 materials give
	 * materialCount 9.
	 */
	private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			int count = subCategories.size();
			materialCount = 0;
			for (int i = 0; i < count; i++) {
				materialCount += subCategories.get(i).getMaterials().size();
			}
		}
	};

	/**
	 * The holder comes from the checkbox tag set in CategoryViewHolder and bindGroupViewHolder; a
	 * holder not yet bound has a null subCategory and the click is ignored.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
			SubCategoryEntity subCategory = holder.subCategory;
			if (subCategory != null && isLoading) {
				boolean select;
				if (selectedSubCategoryIds.contains(String.valueOf(subCategory.getSubCategoryId()))) {
					selectedSubCategoryIds.remove(String.valueOf(subCategory.getSubCategoryId()));
					select = false;
				} else {
					selectedSubCategoryIds.add(String.valueOf(subCategory.getSubCategoryId()));
					select = true;
				}
				holder.checkBox.setChecked(select);
				setMaterialsSelected(subCategory, select);
				// notifyDataSetChanged runs registered observers synchronously, so materialCount
				// is recounted before the callback reads it below.
				notifyDataSetChanged();

				if (callback != null) {
					int selectCount = selectedMaterials.size();
					int materialCount = MaterialManageAdapter2.this.materialCount;
					callback.onSelectionChanged(materialCount, selectCount);
				}
			}
		}
	};

	private View.OnClickListener materialClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.v(TAG, "MaterialManageAdapter ### onClick ### v = [" + v + "]");
			// The tile view's tag is set in bindMaterialItem; an unbound tile has no tag and the
			// click does nothing.
			MaterialItemHolder tag = (MaterialItemHolder) v.getTag();
			if (tag != null && isLoading) {

				boolean contains;
				if (selectedMaterials.contains(tag.material)) {
					selectedMaterials.remove(tag.material);
					contains = false;
				} else {
					selectedMaterials.add(tag.material);
					contains = true;
				}
				if (contains) {
					tag.checkBox.setChecked(true);
				} else {
					tag.checkBox.setChecked(false);
				}

				// Totals are reported before the header state is synced below, so the callback
				// sees the new material count but possibly the old header state.
				if (callback != null) {
					int selectCount = selectedMaterials.size();
					int materialCount = MaterialManageAdapter2.this.materialCount;

					callback.onSelectionChanged(materialCount, selectCount);
				}

				// Deselecting any tile always unchecks its header; selecting may complete the
				// group, which syncSubCategorySelection decides.
				if (!contains) {
					selectedSubCategoryIds.remove(String.valueOf(tag.subCategory.getSubCategoryId()));
					notifyDataSetChanged();
				} else {
					syncSubCategorySelection(tag.subCategory);
				}
			}
		}
	};

	/**
	 * Makes the header checked exactly when all its materials are selected, and redraws only if
	 * the id list actually changes. A subcategory with no materials counts as fully selected.
	 */
	private void syncSubCategorySelection(SubCategoryEntity category) {
		List<MaterialEntity> materials = category.getMaterials();
		int size = materials.size();
		boolean checkAll = true;
		String subCategoryId = String.valueOf(category.getSubCategoryId());
		for (int i = 0; i < size; i++) {
			if (!selectedMaterials.contains(materials.get(i))) {
				checkAll = false;
				break;
			}
		}
		if (checkAll) {
			if (!selectedSubCategoryIds.contains(subCategoryId)) {
				selectedSubCategoryIds.add(subCategoryId);
				notifyDataSetChanged();
			}
		} else {
			if (selectedSubCategoryIds.contains(subCategoryId)) {
				selectedSubCategoryIds.remove(subCategoryId);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * The contains check on add keeps selectedMaterials free of duplicates, so its size equals the
	 * number of distinct selected materials; deselecting removes each material's entry.
	 */
	private void setMaterialsSelected(SubCategoryEntity category, boolean select) {
		List<MaterialEntity> materials = category.getMaterials();
		int size = materials.size();
		for (int i = 0; i < size; i++) {
			MaterialEntity material = materials.get(i);
			if (select) {
				if (!selectedMaterials.contains(material)) {
					selectedMaterials.add(material);
				}
			} else {
				selectedMaterials.remove(material);
			}
		}
	}

	class MaterialItemHolder {

		View itemView;
		ImageView pictureView;
		CheckBox checkBox;
		TextView nameText;
		SubCategoryEntity subCategory;
		MaterialEntity material;
	}

	private void bindMaterialItem(MaterialItemHolder holder, SubCategoryEntity subCategory, MaterialEntity material) {
		holder.subCategory = subCategory;
		holder.material = material;
		holder.itemView.setVisibility(View.VISIBLE);
		// Tagging the tile with its holder lets materialClickListener read back the bound material
		// and subcategory.
		holder.itemView.setTag(holder);

		holder.nameText.setText(material.getMaterialName());

		// Outside selection mode the checkbox becomes INVISIBLE rather than GONE, so the tile
		// layout keeps its space.
		if (isLoading) {
			if (holder.checkBox.getVisibility() != View.VISIBLE) {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			if (selectedMaterials.contains(material)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			if (holder.checkBox.getVisibility() == View.VISIBLE) {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		}


		Drawable textBackground = holder.nameText.getBackground();
		if (textBackground != null && textBackground instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) textBackground;
			int color = subCategory.getTextBackgroundColor();
			// Example: 0xFF3366CC & 0x00FFFFFF gives 0x003366CC, then | 0xB2000000 gives
			// 0xB23366CC, the same colour at fixed translucency.
			gradientDrawable.setColor((color & colorMask) | backgroundColor);
			gradientDrawable.setCornerRadii(cornerRadii);
		}
		String thumbnailPath = material.getThumbnailPath();
		// A thumbnail is requested only when the material has a path; otherwise the image view
		// keeps whatever it last showed.
		if (thumbnailPath != null) {
			callback.loadThumbnail(thumbnailPath, holder.pictureView);
		}
	}

	/**
	 * A row holds three fixed tile slots; bindChildViewHolder fills them by index and hides the
	 * slots past the end of the group.
	 */
	public class MaterialRowViewHolder
			extends RecyclerView.ViewHolder {

		public ViewGroup gridView;
		public View paddingBottomView;
		public MaterialItemHolder[] itemHolders = new MaterialItemHolder[3];

		public MaterialRowViewHolder(View itemView) {
			super(itemView);
			gridView = (ViewGroup) itemView.findViewById(MaterialCenterResources.IdRes2.grid_view);
			paddingBottomView = itemView.findViewById(MaterialCenterResources.IdRes2.material_manage_item_padding_bottom_v);
			itemHolders[0] = buildMaterialItemHolder(itemView.findViewById(MaterialCenterResources.IdRes2.sub_item_1));
			itemHolders[1] = buildMaterialItemHolder(itemView.findViewById(MaterialCenterResources.IdRes2.sub_item_2));
			itemHolders[2] = buildMaterialItemHolder(itemView.findViewById(MaterialCenterResources.IdRes2.sub_item_3));
		}

		private MaterialItemHolder buildMaterialItemHolder(View itemView) {
			MaterialItemHolder holder = new MaterialItemHolder();
			holder.itemView = itemView;
			// All tiles share one listener; it finds the tile's data through the view tag set at
			// bind time.
			itemView.setOnClickListener(materialClickListener);
			holder.pictureView = (ImageView) itemView.findViewById(MaterialCenterResources.IdRes2.img_material_manage_gridItem_pic);
			holder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.checkBox = (CheckBox) itemView.findViewById(MaterialCenterResources.IdRes2.img_material_manage_gridItem_choose);
			holder.nameText = (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.tv_material_manage_gridItem_material_name);
			return holder;
		}
	}

	public class CategoryViewHolder
			extends RecyclerView.ViewHolder {

		public TextView titleText;
		public TextView totalNumText;
		public CheckBox checkBox;
		public SubCategoryEntity subCategory;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.tvw_title);
			totalNumText = (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.tv_total_num);
			checkBox = (CheckBox) itemView.findViewById(MaterialCenterResources.IdRes2.cb_material_manage_gridItem_category_choose);
			// Tagging here as well as at bind time means a click always finds a holder, even
			// before the first bind.
			checkBox.setTag(this);
			checkBox.setOnClickListener(categoryClickListener);
		}

	}

	/**
	 * Delegates to onCreateGroupViewHolder so headers and groups use the same holder and layout.
	 */
	public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent, int viewType) {
		return onCreateGroupViewHolder(parent, viewType);
	}

	@Override
	public CategoryViewHolder onCreateGroupViewHolder(ViewGroup parent, int headerType) {
		return new CategoryViewHolder(LayoutInflater.from(context).inflate(
				MaterialCenterResources.LayoutIds.meitu_material_center__list_item_3_material_top_edit, parent, false));
	}

	@Override
	public void bindChildViewHolder(MaterialRowViewHolder holder, int materialPos, int rowIndex, boolean expanded) {
		SubCategoryEntity subCategory = subCategories.get(materialPos);
		List<MaterialEntity> materials = subCategory.getMaterials();
		int materialCount = materials.size();
		int start = rowIndex * 3;
		for (int i = 0; i < 3; i++) {
			if (i + start < materialCount) {
				MaterialEntity material = materials.get(i + start);
				bindMaterialItem(holder.itemHolders[i], subCategory, material);
			} else {
				holder.itemHolders[i].itemView.setVisibility(View.INVISIBLE);
			}
		}
		// expanded picks the bottom background and shows the padding view; otherwise the centre
		// background is used and the padding view is GONE.
		if (expanded) {
			holder.gridView.setBackgroundDrawable(context.getResources().getDrawable(MaterialCenterResources.DrawableIds.meitu_material_center__edit_item_category_bottom_bg));
		} else {
			holder.gridView.setBackgroundDrawable(context.getResources().getDrawable(MaterialCenterResources.DrawableIds.meitu_material_center__edit_item_category_center_bg));
		}
		if (expanded) {
			holder.paddingBottomView.setVisibility(View.VISIBLE);
		} else {
			holder.paddingBottomView.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindGroupViewHolder(CategoryViewHolder holder, int categoryPosition, boolean expanded) {
		SubCategoryEntity subCategory = subCategories.get(categoryPosition);
		holder.subCategory = subCategory;
		// The count in the header is the group's current material list size, formatted into the
		// string resource.
		String x = String.format(context.getString(MaterialCenterResources.StringRes.meitu_material_center__category_totalHasNum), subCategory.getMaterials().size());

		holder.totalNumText.setText(x);
		holder.titleText.setText(subCategory.getName());
		// The checkbox state comes only from selectedSubCategoryIds, not from scanning the
		// materials.
		if (selectedSubCategoryIds.contains(String.valueOf(subCategory.getSubCategoryId()))) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setTag(holder);
	}

	public void onBindHeaderHolder(RecyclerView.ViewHolder holder, int position, boolean expanded) {
		bindGroupViewHolder((CategoryViewHolder) holder, position, expanded);
	}

	@Override
	public void setSubCategories(List<SubCategoryEntity> subCategories) {
		if (subCategories == null) {
			return;
		}
		this.subCategories = subCategories;
		notifyDataSetChanged();
	}

	@Override
	public void onLoadingChanged(boolean loading) {
		selectedSubCategoryIds.clear();
		selectedMaterials.clear();
		if (loading) {
			int categoryCount = subCategories.size();
			for (int i = 0; i < categoryCount; i++) {
				SubCategoryEntity subCategory = subCategories.get(i);
				selectedSubCategoryIds.add(String.valueOf(subCategory.getSubCategoryId()));
				setMaterialsSelected(subCategory, true);
			}
		}
		notifyDataSetChanged();


		// The callback fires only if isLoading is already true when this runs.
		if (isLoading && callback != null) {
			int selectCount = selectedMaterials.size();
			callback.onSelectionChanged(materialCount, selectCount);
		}
	}

	@Override
	public boolean canSelectMaterial(MaterialEntity material) {
		if (material == null) {
			return false;
		}
		if (subCategories == null) {
			return false;
		}
		for (SubCategoryEntity subCategory : subCategories) {
			if (material.getSubCategoryId() == subCategory.getSubCategoryId()) {
				if (!subCategory.getMaterials().contains(material)) {
					subCategory.getMaterials().add(material);
					notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	public RecyclerView.ViewHolder onCreateRowHolder(ViewGroup parent, int viewType) {
		return onCreateChildViewHolder(parent, viewType);
	}

	@Override
	public MaterialRowViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		return new MaterialRowViewHolder(LayoutInflater.from(context).inflate(
				MaterialCenterResources.LayoutIds.meitu_material_center__material_manage_item_3_entity_edit, parent, false));
	}

	@Override
	public long getChildId(int position, int rowIndex) {
		// The child id is the row index alone, so rows in different groups share ids.
		return rowIndex;
	}

	@Override
	public int getGroupSize(int position) {
		SubCategoryEntity subCategory = subCategories.get(position);
		List<MaterialEntity> materials = subCategory.getMaterials();
		int count = materials == null ? 0 : materials.size();
		// Rounds up to whole rows of three: 7 materials give 2 full rows plus a remainder of 1, so
		// 3 rows; 6 give exactly 2; null or empty gives 0.
		int rows = count / 3;
		return ((count % 3) > 0) ? rows + 1 : rows;
	}

	@Override
	public long getGroupId(int position) {
		return position;
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager() {
		// Any IndexOutOfBoundsException thrown during a layout pass is printed and that pass is
		// skipped instead of propagating.
		return new LinearLayoutManager(context) {

			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
				try {
					super.onLayoutChildren(recycler, state);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public int getMaterialCount() {
		return materialCount;
	}

	@Override
	public void clearAll() {
		if (subCategories != null) {
			subCategories.clear();
		}
		if (selectedSubCategoryIds != null) {
			selectedSubCategoryIds.clear();
		}
		if (selectedMaterials != null) {
			selectedMaterials.clear();
		}
	}

	@Override
	public void removeSelectedMaterials() {
		int size = selectedMaterials.size();
		for (int i = 0; i < size; i++) {
			int subcategorySize = subCategories.size();
			boolean needStop = false;
			MaterialEntity selectedMaterial = selectedMaterials.get(i);

			for (int j = 0; !needStop && j < subcategorySize; j++) {

				SubCategoryEntity subCategory = subCategories.get(j);
				// Groups are matched by category id, not subcategory id, so the search goes on
				// through groups sharing a category until the material id matches.
				if (selectedMaterial.getCategoryId() == subCategory.getCategoryId()) {
					List<MaterialEntity> materials = subCategory.getMaterials();
					if (materials == null) {
						continue;
					}
					int materialSize = materials.size();
					for (int k = 0; !needStop && k < materialSize; k++) {
						MaterialEntity material = materials.get(k);
						if (selectedMaterial.getMaterialId() == material.getMaterialId()) {
							// needStop ends both inner loops right after the removal, so the
							// cached sizes are never used on the shrunken lists.
							needStop = true;
							materials.remove(material);
							if (materials.size() <= 0) {
								subCategories.remove(subCategory);
							}
						}
					}
				}
			}
		}

		// selectedMaterials is not cleared here; it still holds the removed entities until
		// onLoadingChanged or clearAll runs.
		notifyDataSetChanged();
	}

	@Override
	public List<MaterialEntity> getSelectedMaterials() {
		// Returns the internal list itself, so a caller's changes alter the adapter's selection.
		return selectedMaterials;
	}

	@Override
	public int getSelectedMaterialCount() {
		return selectedMaterials != null ? selectedMaterials.size() : 0;
	}

	@Override
	public int getGroupCount() {
		if (subCategories == null) {
			return 0;
		}
		return subCategories.size();
	}
}
