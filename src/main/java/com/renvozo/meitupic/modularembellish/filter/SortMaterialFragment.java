/*
 * A fragment that lets the user switch between sort categories, reorder each category's touch
 * items by drag, and check or uncheck them. newInstance packs the category, the list and a default
 * id into the arguments. onCreate looks up a SortActionListener, builds both adapters and selects
 * the category whose id matches the default, or else the first one. onViewCreated wires both
 * RecyclerViews and attaches an ItemTouchHelper. The complete button logs events, prunes
 * categories, reports the list through onSortComplete and pops the back stack. Both adapters share
 * the same SortCategory objects and TouchItemAdapter edits them in place, so the list handed to
 * onSortComplete carries every reorder and check change.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.MakeUpEvent;
import com.renvozo.meitupic.materialcenter.core.common.StatisticsKeys;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SortCategory;
import com.renvozo.meitupic.materialcenter.core.baseentities.TouchItem;
import com.renvozo.meitupic.modularembellish.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SortMaterialFragment extends Fragment {

    /**
     * Stays null if no activity, parent fragment or sibling fragment implements
     * SortActionListener. In that case item icons are hidden and nothing is reported on
     * completion.
     */
    private SortActionListener callback;
    private TouchItemAdapter touchAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Null until onViewCreated; TouchItemAdapter uses it to start a drag when the action button is
     * pressed.
     */
    public ItemTouchHelper touchHelper;

    /**
     * The top-level Category from the arguments; it is passed back as-is in both listener
     * callbacks.
     */
    private Category category;
    private RecyclerView recyclerView;
    /**
     * The same list instance is given to categoryAdapter, and the complete button removes entries
     * from it in place.
     */
    private ArrayList<SortCategory> sortCategories;

    /**
     * The keys written here must match those read back in onCreate. A defaultId of 0 or less
     * selects the first category.
     */
    public static SortMaterialFragment newInstance(Category category, ArrayList<SortCategory> sortCategories, long defaultId) {
        SortMaterialFragment fragment = new SortMaterialFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("EXTRA_PARAM_CATEGORY", category);
        arg.putSerializable("EXTRA_PARAM_LIST", sortCategories);
        arg.putLong("EXTRA_PARAM_SELECTED_ID", defaultId);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Relies on categoryAdapter having been created in onCreate, which runs before onViewCreated
     * calls this.
     */
    private void setupCategoryList(View fragmentView, Bundle savedInstanceState) {
        RecyclerView categoryRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.sort_material_category_recycler_view);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryRecyclerView.setAdapter(categoryAdapter);
        CategoryAdapter.CategorySelectListener listener = createCategorySelectListener();
        categoryAdapter.setListener(listener);
    }

    public ItemTouchHelper.Callback createTouchCallback() {
        return new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows can only be dragged vertically, and a swipe flag of 0 allows no swipe
                // direction.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // ItemTouchHelper calls this once per step a row passes. For example, dragging row
                // 0 down past two rows gives moves 0→1 then 1→2, and returning true accepts each
                // step.
                touchAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                touchAdapter.removeItem(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // highlight the selected item
                final TouchItemViewHolder itemHolder = (TouchItemViewHolder) viewHolder;
                // The pressed background is set while a drag or swipe is active; clearView removes
                // it when the gesture ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    itemHolder.itemView.setBackgroundResource(R.drawable.meitu_filters__manager_item_pressed);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                TouchItemViewHolder itemHolder = (TouchItemViewHolder) viewHolder;
                itemHolder.itemView.setBackgroundResource(0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-pressing anywhere on a row starts a drag, and the action button's touch
                // listener starts one immediately on press.
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
    }

    public CategoryAdapter.CategorySelectListener createCategorySelectListener() {
        return new CategoryAdapter.CategorySelectListener() {
            @Override
            public void onCategorySelected(SortCategory category) {
                // The item list switches to the newly selected category, scrolls back to the top
                // and is fully rebound.
                touchAdapter.setCategory(category);
                recyclerView.smoothScrollToPosition(0);
                touchAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is taken from the activity first, then the parent fragment, then the first
        // fragment in the activity's manager that implements it.
        FragmentActivity activity = getActivity();
        if (activity instanceof SortActionListener) {
            this.callback = (SortActionListener) activity;
        } else if (getParentFragment() != null && getParentFragment() instanceof SortActionListener) {
            callback = (SortActionListener) getParentFragment();
        } else {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SortActionListener) {
                    callback = (SortActionListener) f;
                    break;
                }
            }
        }

        touchAdapter = new TouchItemAdapter();
        categoryAdapter = new CategoryAdapter();

        if ((getArguments() != null)) {
            category = (Category) getArguments().getSerializable("EXTRA_PARAM_CATEGORY");
            sortCategories = getArguments().getParcelableArrayList("EXTRA_PARAM_LIST");
            long defaultCategoryId = getArguments().getLong("EXTRA_PARAM_SELECTED_ID");

            if (sortCategories != null && sortCategories.size() > 0) {
                // For example, with ids [5, 8, 9], a default of 8 gives index 1, while a default
                // of 7 finds no match and stays at 0.
                int current = 0;
                if (defaultCategoryId > 0) {
                    for (int i = 0; i < sortCategories.size(); i++) {
                        if (defaultCategoryId == sortCategories.get(i).categoryId) {
                            current = i;
                            break;
                        }
                    }
                }
                // Both adapters are given their data before any view exists, so the first layout
                // already shows the selected category.
                categoryAdapter.setCategories(sortCategories);
                categoryAdapter.setSelectedId(sortCategories.get(current).categoryId);
                touchAdapter.setCategory(sortCategories.get(current));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sort_material_item_touch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCategoryList(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.sort_material_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(touchAdapter);

        // Turning off change animations stops rows from cross-fading each time they are rebound.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The helper is attached only after the adapter is set, so drag callbacks can reach
        // touchAdapter.
        touchHelper = new ItemTouchHelper(createTouchCallback());
        touchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.sort_material_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortCategories != null) {

                    // Becomes true if any category has isSelected set, which moveItem does
                    // whenever a row in it is reordered.
                    boolean sort = false;
                    Iterator<SortCategory> iterator = sortCategories.iterator();
                    while (iterator.hasNext()) {
                        SortCategory next = iterator.next();
                        // Logs an appear or disappear event for every item of every category,
                        // including categories removed just below.
                        for (TouchItem item : next.touchItems) {
                            if (item.isSelected) {
                                MakeUpEvent.onMakeUpEvent(StatisticsKeys.MH_EFFECTS_APPEAR,
                                        "\u7f8e\u5316\u7279\u6548", String.valueOf(item.id));
                            } else {
                                MakeUpEvent.onMakeUpEvent(StatisticsKeys.MH_EFFECTS_DISAPPEAR,
                                        "\u7f8e\u5316\u7279\u6548", String.valueOf(item.id));
                            }
                        }

                        if (!sort && next.isSelected) {
                            sort = true;
                        }
                        // Drops categories that are neither selected nor default. Checking or
                        // unchecking any item sets its category's isDefault, so such categories
                        // are always kept. Removal goes through the iterator to avoid
                        // ConcurrentModificationException.
                        if (!next.isSelected && !next.isDefault) {
                            iterator.remove();
                        }
                    }
                    if (sort) {
                        MakeUpEvent.onEvent(StatisticsKeys.MH_EFFECTS_SORT);
                    }
                    // Nothing is reported if pruning left the list empty or no callback or
                    // category is available.
                    if (callback != null && category != null && sortCategories.size() > 0) {
                        callback.onSortComplete(category, sortCategories);
                    }
                }
                // The fragment is popped in every case, even when there was no list to report.
                getFragmentManager().popBackStack();
            }
        });
    }

    public class TouchItemViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView icon;
        public final TextView title;
        public final ImageView actionButton;
        public final CheckBox checkBox;

        public TouchItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.filter_manager_material_icon);
            title = (TextView) itemView.findViewById(R.id.filter_manager_text);
            actionButton = (ImageView) itemView.findViewById(R.id.filter_manager_action_button);
            checkBox = (CheckBox) itemView.findViewById(R.id.filter_manager_checkbox);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final CheckBox checkBox;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.filter_manager_checkbox);
        }
    }

    /**
     * Tracks a single selected category by id, starting at -1. A click changes the selection and
     * notifies the listener.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private List<SortCategory> categories;
        private long selectedId = -1;
        private CategorySelectListener listener = null;

        public void setSelectedId(long categoryId) {
            selectedId = categoryId;
        }

        public interface CategorySelectListener {
            void onCategorySelected(SortCategory category);
        }

        public void setListener(CategorySelectListener listener) {
            this.listener = listener;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final CategoryViewHolder viewHolder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_filters__manager_category_item, parent, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SortCategory category = (SortCategory) v.getTag();
                    // Clicking the category that is already selected does nothing. Otherwise every
                    // row is rebound so that only the new selection shows as checked.
                    if (selectedId != category.categoryId) {
                        selectedId = category.categoryId;
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCategorySelected(category);
                        }
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            final SortCategory category = categories.get(position);
            holder.checkBox.setText(category.categoryName);
            if (category.categoryId == selectedId) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Views are recycled, so the tag is refreshed on each bind; the click listener reads
            // the category from it.
            holder.itemView.setTag(category);
        }

        public void setCategories(List<SortCategory> cate) {
            categories = cate;
        }

        @Override
        public int getItemCount() {
            // Reports an empty list until setCategories is called.
            return categories == null ? 0 : categories.size();
        }
    }

    /**
     * Shows the touchItems of the current SortCategory, and every reorder, removal or check change
     * edits that list and its items directly.
     */
    private class TouchItemAdapter extends RecyclerView.Adapter<TouchItemViewHolder> {

        private SortCategory category;

        private void updateItemStyle(TouchItemViewHolder holder, boolean select) {
            if (select) {
                // Selected rows use opaque text and a full-opacity icon. Unselected rows use the
                // same RGB at alpha 0x99 (about 60%) and an icon at 0.3.
                holder.title.setTextColor(0xFF2C2E30);
                holder.icon.setAlpha(1f);
            } else {
                holder.title.setTextColor(0x992C2E30);
                holder.icon.setAlpha(0.3f);
            }
        }

        /**
         * Counts non-null items that are both selected and default, and returns false as soon as
         * the count passes 3. Otherwise it returns true, or false for a null list. For example,
         * two such items give true and four give false.
         */
        private boolean canRemoveLocalItem() {
            if (category.touchItems != null) {
                int count = 0;
                for (TouchItem item : category.touchItems) {
                    if (item != null && item.isSelected && item.isDefault) {
                        count++;
                    }
                    if (count > 3) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Returns true when at most one non-null item is selected, false as soon as a second one
         * is counted, and false for a null list.
         */
        private boolean canRemoveAnyItem() {
            if (category.touchItems != null) {
                int count = 0;
                for (TouchItem item : category.touchItems) {
                    if (item != null && item.isSelected) {
                        count++;
                    }
                    if (count > 1) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public TouchItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            final TouchItemViewHolder viewHolder = new TouchItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.meitu_filters__manager_touch_item, viewGroup, false));
            // The icon is filled only by handing it to callback.onItemActionClicked during
            // binding, so without a callback it stays hidden.
            if (callback == null) {
                viewHolder.icon.setVisibility(View.GONE);
            }
            viewHolder.actionButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press on the action button starts a drag at once. Returning false lets the
                    // event continue to the view.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        touchHelper.startDrag(viewHolder);
                    }
                    return false;
                }
            });

            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The bounds check skips NO_POSITION (-1) and any position outside the current
                    // category's list.
                    final int layoutPosition = viewHolder.getAdapterPosition();
                    if (layoutPosition >= 0 && layoutPosition < category.touchItems.size()) {
                        final TouchItem item = category.touchItems.get(layoutPosition);

                        // onBindViewHolder calls setChecked with the item's current state, which
                        // fires this listener. Because the state is unchanged, this check makes
                        // such calls do nothing.
                        if (item != null && item.isSelected != isChecked) {
                            // In this case a toast is shown and the box is re-checked. That
                            // re-check fires the listener again, but the item is still selected,
                            // so the check above makes it do nothing.
                            if (!isChecked && item.isDefault && canRemoveLocalItem()) {
                                ToastUtil.show(R.string.filter_manager_limit_toast);
                                buttonView.setChecked(true);
                                return;
                            }
                            // This dialog does not return, so the uncheck still goes ahead
                            // afterwards.
                            if (!isChecked && !item.isDefault && canRemoveAnyItem()) {
                                new CommonDialog.CommonDialogBuilder(getActivity()).setMessage(getString(R.string.filter_manager_not_local_limit_toast))
                                        .setPositiveButton(getString(R.string.filter_manager_btn_ok), null)
                                        .setShowCloseButton(false)
                                        .create(1)
                                        .show();
                            }
                            //只对非默认分类做提示
                            if (!category.isDefault && SharedPreferencesUtils.getBoolean("setting", "FILTER_MANAGER_FIRST_CONTROL", true)) {
                                // The preference is cleared before the dialog is shown, so the
                                // dialog appears only once across sessions.
                                SharedPreferencesUtils.putBoolean("setting", "FILTER_MANAGER_FIRST_CONTROL", false);
                                new CommonDialog.CommonDialogBuilder(getActivity()).setMessage(getString(R.string.filter_manager_first_operation_toast))
                                        .setPositiveButton(getString(R.string.filter_manager_btn_ok), null)
                                        .setShowCloseButton(false)
                                        .create(1)
                                        .show();
                            }
                            // Marks the category so that it survives pruning when the complete
                            // button is pressed.
                            category.isDefault = true;
                            item.isSelected = isChecked;
                            updateItemStyle(viewHolder, item.isSelected);
                        }
                    }
                }
            });
            return viewHolder;
        }

        public void removeItem(int adapterPosition) {
            // Removes the row from the shared list and animates only that row's removal.
            category.touchItems.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
        }

        public void moveItem(int fromPosition, int toPosition) {
            // For example, [A, B, C] moved from 0 to 2 becomes [B, C] after the remove and [B, C,
            // A] after the add.
            final TouchItem item = category.touchItems.remove(fromPosition);
            category.touchItems.add(toPosition, item);
            category.isSelected = true;  //发生排序说明本分类肯定选中了
            notifyItemMoved(fromPosition, toPosition);
        }

        public void setCategory(SortCategory category) {
            this.category = category;
        }

        @Override
        public void onBindViewHolder(TouchItemViewHolder viewHolder, int position) {
            final TouchItem item = category.touchItems.get(position);
            viewHolder.title.setText(item.name);

            viewHolder.checkBox.setChecked(item.isSelected);
            updateItemStyle(viewHolder, item.isSelected);

            // Called on every bind with the outer Category and this SortCategory's id, so the same
            // item can be reported many times as rows scroll.
            if (callback != null && SortMaterialFragment.this.category != null) {
                callback.onItemActionClicked(viewHolder.icon, SortMaterialFragment.this.category, category.categoryId, item);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until a category is set; the category's touchItems are then assumed to be
            // non-null.
            return category == null ? 0 : category.touchItems.size();
        }
    }

    /**
     * Implemented by the host activity, the parent fragment or a sibling fragment, as resolved in
     * onCreate.
     */
    public interface SortActionListener {
        void onItemActionClicked(ImageView imageView, Category category, long categoryId, TouchItem touchItem);

        void onSortComplete(Category category, ArrayList<SortCategory> list);
    }
}
