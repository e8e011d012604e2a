/*
 * Flattens groups and their children into one RecyclerView list by keeping a prefix array of group
 * start positions, rebuilt from getGroupCount and getGroupSize. A data observer registered in the
 * constructor rebuilds the array after structural notifications, and every position lookup goes
 * through a binary search over it. Group row types are remembered so onCreateViewHolder can send
 * them to the group factory. Subclasses must notify after changing their data, or the cached
 * starts describe the old layout.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter over groups that each carry a list of children, laid out flat: every
 * group row is followed by its children. Subclasses give the groups and children; this class maps
 * flat positions to (group, child) and back.
 */
public abstract class BaseExpandableRecycleListAdapter<VGH extends RecyclerView.ViewHolder, VCH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "BaseExpandableRecycleListAdapter";

    /**
     * Flat position of each group row; one more entry holds the total count.
     */
    private int[] groupStarts;

    /**
     * View types handed out for group rows, so onCreateViewHolder knows which factory to use.
     */
    private final SparseBooleanArray groupViewTypes = new SparseBooleanArray();

    /**
     * Item range changes are not handled, so a size change announced only with notifyItemChanged
     * leaves the starts stale until another notification arrives.
     */
    public BaseExpandableRecycleListAdapter() {
        // Every notification comes after the data changed, so the positions are recomputed
        // before the list asks for them again.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onDataChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshItemPositions();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refreshItemPositions();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                refreshItemPositions();
            }
        });
    }

    /**
     * Called on notifyDataSetChanged; subclasses that count their data override it and call super.
     */
    public void onDataChanged() {
        refreshItemPositions();
    }

    /**
     * Takes in data that was changed in place since the last notification.
     */
    public void applyPendingUpdates() {
        refreshItemPositions();
    }

    /**
     * A group was added where there was none: every row is bound again.
     */
    public void notifyBindEmptyViews() {
        notifyDataSetChanged();
    }

    /**
     * One row was added at the given flat position.
     */
    public void notifyInVisibleChangedNormal(int position) {
        notifyItemInserted(position);
    }

    /**
     * The row at the given flat position changed; rows that the change added are inserted first.
     */
    public void refreshItem(int position) {
        int before = getItemCount();
        refreshItemPositions();
        int after = getItemCount();
        // Example: position 4, with 10 rows before and 12 after, announces rows 5 and 6 as
        // inserted and then rebinds row 4.
        if (after > before) {
            notifyItemRangeInserted(position + 1, after - before);
        }
        notifyItemChanged(Math.min(position, after - 1));
    }

    public abstract int getGroupCount();

    public abstract int getGroupSize(int groupPosition);

    public abstract long getGroupId(int groupPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract VGH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract VCH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void bindGroupViewHolder(VGH holder, int groupPosition, boolean expand);

    public abstract void bindChildViewHolder(VCH holder, int groupPosition, int childPosition, boolean isLastChild);

    /**
     * Default -1 for every group; an override must keep group types apart from child types,
     * because any type seen on a group row goes to the group factory.
     */
    public int getGroupViewType(int groupPosition) {
        return -1;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return -2;
    }

    public RecyclerView.ViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        return onCreateChildViewHolder(parent, viewType);
    }

    /**
     * Recomputes where each group starts; called after the data changed.
     */
    public void refreshItemPositions() {
        int count = getGroupCount();
        int[] starts = new int[count + 1];
        int position = 0;
        // Each group takes one row for itself plus its children: sizes 2, 0 and 3 give starts 0, 3
        // and 4, and a total of 8 stored in the extra last slot.
        for (int g = 0; g < count; g++) {
            starts[g] = position;
            position += 1 + getGroupSize(g);
        }
        starts[count] = position;
        groupStarts = starts;
    }

    private int[] starts() {
        if (groupStarts == null) {
            refreshItemPositions();
        }
        return groupStarts;
    }

    /**
     * The group of a flat position: the last group that starts at or before it.
     */
    public int getGroupPosition(int flatPosition) {
        int[] starts = starts();
        // high starts at the last real group, leaving out the total slot; with no groups it is -1,
        // the loop is skipped and 0 is returned.
        int low = 0, high = starts.length - 2;
        while (low < high) {
            // Rounding the midpoint up lets low = mid always make progress. With starts 0, 3, 4, 8
            // and position 5: mid 1 (3 ≤ 5) gives low 1, then mid 2 (4 ≤ 5) gives low 2, so the
            // row is in group 2.
            int mid = (low + high + 1) >>> 1;
            if (starts[mid] <= flatPosition) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /**
     * The child index of a flat position within its group, -1 for the group row itself.
     */
    public int getChildPosition(int flatPosition) {
        // With starts 0, 3, 4, 8, position 5 is in group 2 and gives child 5 - 4 - 1 = 0, while
        // position 4 gives -1, the group row.
        return flatPosition - starts()[getGroupPosition(flatPosition)] - 1;
    }

    /**
     * Flat position of a child (or of the group row for childPosition -1).
     */
    public int getFlatPosition(int groupPosition, int childPosition) {
        return starts()[groupPosition] + 1 + childPosition;
    }

    @Override
    public int getItemCount() {
        int[] starts = starts();
        return starts[starts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        int group = getGroupPosition(position);
        int child = getChildPosition(position);
        if (child < 0) {
            int type = getGroupViewType(group);
            // Recorded on each lookup and never removed, so a type once used by a group row always
            // goes to the group factory.
            groupViewTypes.put(type, true);
            return type;
        }
        return getChildViewType(group, child);
    }

    @Override
    public long getItemId(int position) {
        int child = getChildPosition(position);
        return child < 0 ? getGroupId(getGroupPosition(position)) : getChildId(getGroupPosition(position), child);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (groupViewTypes.get(viewType)) {
            return onCreateGroupViewHolder(parent, viewType);
        }
        return createViewHolderForType(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int group = getGroupPosition(position);
        int child = getChildPosition(position);
        if (child < 0) {
            // Group rows are always bound with expand true, since every group's children are
            // always part of the flat list.
            bindGroupViewHolder((VGH) holder, group, true);
        } else {
            // isLastChild is true only for the final child, for example child 2 in a group of 3.
            bindChildViewHolder((VCH) holder, group, child, child == getGroupSize(group) - 1);
        }
    }
}
