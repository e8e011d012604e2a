/*
 * Fragment that shows TouchItem entries from its arguments in a vertical RecyclerView. Users
 * reorder entries by dragging and include or exclude them with a checkbox, and unchecking local
 * items is limited. Whether the user has sorted or unchecked is kept across instance-state saves.
 * Icon loading is delegated to an ItemBindListener found on the host activity or the parent
 * fragment.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class FragmentTouchItem extends Fragment {

    private static final String EXTRA_PARAM_LIST = "EXTRA_PARAM_LIST";                                                          // list 数据
    private static final String EXTRA_THUMBNAIL_ICON = "EXTRA_THUMBNAIL_ICON";                                                  // 预览图标
    private static final String EXTRA_HAS_USER_CONTROL_SORT = "EXTRA_HAS_USER_CONTROL_SORT";                                    // 用户操作过素材排序
    private static final String EXTRA_HAS_USER_CONTROL_UNCHECKED = "EXTRA_HAS_USER_CONTROL_UNCHECKED";                          // 用户操作过素材删除

    private TouchItemAdapter adapter;
    /**
     * Set by moveItem and saved in onSaveInstanceState.
     */
    private boolean hasUserControlSort;                                        // 用户操作过素材排序
    /**
     * Set after any accepted checkbox change, not only an uncheck; it also suppresses the
     * first-operation dialog.
     */
    private boolean hasUserControlUnchecked;                                // 用户操作过素材删除
    private int thumbnailIcon;
    private ItemBindListener listener;
    /**
     * Public, and created in onViewCreated, so it is null before the view exists; the adapter uses
     * it to start drags from the action button.
     */
    public ItemTouchHelper itemTouchHelper;

    /**
     * item图标绑定监听
     */
    public interface ItemBindListener {
        void bindIcon(ImageView icon, int defaultIcon, TouchItem item);
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is checked first and the parent fragment second. If neither implements
        // ItemBindListener, listener stays null and rows are bound without icons.
        super.onAttach(activity);
        // 能确定activity实现
        if (activity instanceof ItemBindListener) {
            listener = (ItemBindListener) activity;
        } else {
            // 不能确认,判断 parent fragment
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof ItemBindListener) {
                listener = (ItemBindListener) parentFragment;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, the landscape thumbnail drawable is the default
        // icon.
        thumbnailIcon = getArguments() != null
                ? getArguments().getInt(EXTRA_THUMBNAIL_ICON, R.drawable.meitu_filters__manager_landscape_thumbnail)
                : R.drawable.meitu_filters__manager_landscape_thumbnail;
        ArrayList<TouchItem> dataList = null;
        if (getArguments() != null) {
            dataList = (ArrayList<TouchItem>) getArguments().getSerializable(EXTRA_PARAM_LIST);
        }
        // The adapter keeps the list it is given as its backing store, so moves, removals and
        // check changes edit that list; a null list gives an empty adapter.
        adapter = new TouchItemAdapter(dataList);        // 传递数据

        // The flags are only restored on recreation; a fresh fragment starts with both flags
        // false.
        if (savedInstanceState != null) {
            hasUserControlSort = savedInstanceState.getBoolean(EXTRA_HAS_USER_CONTROL_SORT);
            hasUserControlUnchecked = savedInstanceState.getBoolean(EXTRA_HAS_USER_CONTROL_UNCHECKED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sort_material_item_touch, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_HAS_USER_CONTROL_SORT, hasUserControlSort);
        outState.putBoolean(EXTRA_HAS_USER_CONTROL_UNCHECKED, hasUserControlUnchecked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.sort_material_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Change animations are turned off so that rebinding a row does not play a change
        // animation.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The helper is attached only after the adapter is set, and onCreateViewHolder relies on
        // this field.
        itemTouchHelper = new ItemTouchHelper(createTouchCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public ItemTouchHelper.Callback createTouchCallback() {
        return new ItemTouchHelper.Callback() {

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press anywhere on a row starts a drag; a touch-down on the action button
                // starts one at once.
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // No swipe directions are granted, so the helper does not start swipe gestures
                // even though swipe is reported as enabled.
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Each step of a drag moves the item by one adapter position, and true confirms
                // the move to the helper.
                adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.removeItem(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                TouchItemViewHolder itemViewHolder = (TouchItemViewHolder) viewHolder;

                // A row being dragged or swiped gets the pressed background; when the row is
                // released the state becomes idle, and clearView removes the background.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    itemViewHolder.itemView.setBackgroundResource(R.drawable.meitu_filters__manager_item_pressed);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                TouchItemViewHolder itemViewHolder = (TouchItemViewHolder) viewHolder;
                // Resource id 0 clears the background that onSelectedChanged set.
                itemViewHolder.itemView.setBackgroundResource(0);
            }

            /**
             * 正在拖拽中
             */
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

    /**
     * Backed by a mutable ArrayList whose order and isChecked values are what the user edits.
     */
    private class TouchItemAdapter extends RecyclerView.Adapter<TouchItemViewHolder> {

        private ArrayList<TouchItem> items = new ArrayList<>();

        public TouchItemAdapter(ArrayList<TouchItem> dataList) {
            if (dataList != null) {
                    items = dataList;
            }
        }

        @Override
        public TouchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final TouchItemViewHolder holder = new TouchItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_filters__manager_touch_item, parent, false));
            // 拖拽监听
            holder.actionButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(holder);
                    }
                    // Returning false lets the touch continue to the view's normal handling after
                    // the drag has started.
                    return false;
                }
            });
            // checkbox选择监听
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final TouchItem item = items.get(holder.getAdapterPosition());
                    // Returns early when the state already matches, which stops the revert to true
                    // below from running this logic a second time.
                    if (item == null || item.isChecked == isChecked)
                        return;
                    if (isChecked == false      // 取消选择
                            && item.isLocal     // 仅限制内置素材
                            && (!canUncheckItem())) {        // 不允许删除
                        ToastUtil.showToast(R.string.filter_manager_limit_toast);
                        // Setting the box back to true calls this listener again, and the early
                        // return above stops it, because the item is still checked.
                        buttonView.setChecked(true);                                                    // 刷回来
                    } else {
                        // The dialog appears once per app data, kept in a shared preference flag,
                        // and only if this fragment has not recorded an uncheck yet.
                        if (hasUserControlUnchecked == false                                            // 尚未操作过删除
                                && SharedPrefs.getBoolean(BaseApplication.getApplication(), "FILTER_MANAGER_FIRST_CONTROL", true)) {
                            // 首次删除&&未展示过 点击给出提示
                            SharedPrefs.putBoolean(BaseApplication.getApplication(), "FILTER_MANAGER_FIRST_CONTROL", false);
                            final CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity())
                                    .setMessage(getString(R.string.filter_manager_first_operation_toast))
                                    .setPositiveButton(getString(R.string.filter_manager_btn_ok), null)            // 确定按钮
                                    .setShowCloseButton(false);
                            final CommonDialog dialog = builder.create(1);
                            dialog.show();
                        }
                        hasUserControlUnchecked = true;
                        item.isChecked = isChecked;
                        updateCheckedStyle(holder, item.isChecked);                            // 设置字体显示
                    }
                }
            });

            return holder;
        }

        /**
         * Counts checked local items, which include the one being unchecked because its isChecked
         * is still true. With 4 the uncheck is allowed, since 4 > 3; with 3 it is refused, so at
         * least 3 local items stay checked.
         */
        private boolean canUncheckItem() {
            if (items != null) {
                final Iterator<TouchItem> iterator = items.iterator();
                int validCount = 0;
                while (iterator.hasNext()) {
                    final TouchItem item = iterator.next();
                    if (item != null && item.isChecked && item.isLocal) {
                        ++validCount;
                    }
                }
                return validCount > 3;
            }
            // A null list imposes no limit.
            return true;
        }

        @Override
        public void onBindViewHolder(TouchItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void removeItem(int position) {
            Debug.d("gwtest", "delete:" + position);
            // Removes the item and tells the adapter the position, so the rows below shift up.
            items.remove(position);
            notifyItemRemoved(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            // Removes the item first and then inserts it at the target: moving 0 to 2 in [A, B, C,
            // D] gives [B, C, D], then [B, C, A, D].
            TouchItem touchItem = items.remove(fromPosition);
            items.add(toPosition, touchItem);
            hasUserControlSort = true;                          // 用户排序过
            notifyItemMoved(fromPosition, toPosition);
        }

        public void bindItem(TouchItemViewHolder holder, int position) {
            final TouchItem item = items.get(position);
            holder.text.setText(item.text);
            // Setting the checkbox here can call the checked-change listener; when the state
            // already matches the item, that listener returns early.
            holder.checkBox.setChecked(item.isChecked);
            updateCheckedStyle(holder, item.isChecked);                            // 设置字体显示
            if (listener != null) {
                listener.bindIcon(holder.icon, thumbnailIcon, item);
            }
        }

        private void updateCheckedStyle(TouchItemViewHolder holder, boolean isChecked) {
            if (isChecked) {
                // Checked rows use an opaque text colour and a fully opaque icon; unchecked rows
                // use the same colour with 0x99 alpha and an icon at 0.3 alpha.
                holder.text.setTextColor(0xFF2C2E30);
                holder.icon.setAlpha(1.0f);
            } else {
                holder.text.setTextColor(0x992C2E30);
                holder.icon.setAlpha(0.3f);
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Serializable so that a list of items can be passed in the fragment's argument Bundle.
     * isChecked starts as true, and isLocal marks the items that the uncheck limit counts.
     */
    public static class TouchItem implements Serializable {
        public int id;
        public String text;
        public boolean isChecked = true;
        public boolean isLocal;
        protected String downloadedTime;
    }


    public class TouchItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field hides the inherited itemView and is set to the same view in the constructor.
         */
        public final View itemView;

        public final TextView text;

        public final ImageView icon;

        public final ImageView actionButton;

        public final CheckBox checkBox;

        public TouchItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.filter_manager_material_icon);
            text = (TextView) itemView.findViewById(R.id.filter_manager_text);

            actionButton = (ImageView) itemView.findViewById(R.id.filter_manager_action_button);
            checkBox = (CheckBox) itemView.findViewById(R.id.filter_manager_checkbox);
        }
    }
}
