/*
 * Adds header and footer views around an expandable group-and-child adapter. Headers take the
 * first flat positions and footers the last; content rows sit between them with one row per group
 * followed by its children. Headers get view types from 10000 and footers from 20000, and
 * onCreateViewHolder turns those types back into the stored views. The id, type, size and bind
 * methods are final: they shift content positions back by the header count and pass them to the
 * abstract getContent* and onBind* methods. The header and footer lists are read by every routing
 * method, so changing them moves later positions.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<VGH extends RecyclerView.ViewHolder, VCH extends RecyclerView.ViewHolder> extends BaseExpandableRecycleListAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    /**
     * A header's view type is 10000 plus its index. Content view types must stay below this value,
     * or onCreateViewHolder reads them as header types.
     */
    public final int headerTypeBase = 10000;

    public final int footerTypeBase = 20000;

    /**
     * A header's index in this list is both its flat position and its type offset, so removing one
     * shifts the type of every later header.
     */
    final private List<View> headers = new ArrayList<View>();

    final private List<View> footers = new ArrayList<View>();

    public BaseRecyclerAdapter() {
        super();

    }

    @Override
    public final RecyclerView.ViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        // Every view type that reaches this method is built by onCreateChildViewHolder.
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public final long getItemId(int position) {
        // Headers go to getGroupId with the raw position. Footers go to getFooterItemId. Content
        // rows go to getContentGroupId or getContentChildId for their group and child.
        if (position < headers.size()) {
            return getGroupId(position);
        } else if ((position - getContentItemCount() - headers.size()) >= 0) {
            return getFooterItemId(position);
        } else {
            return getContentRowId(position - headers.size());
        }
    }

    /**
     * Walks the groups as flattened rows, one row per group followed by its children. With group
     * sizes 2 and 1: pos 0 gives group 0, pos 1 and 2 give its children 0 and 1, pos 3 drops to 0
     * and gives group 1, pos 4 gives its child 0, and pos 5 runs past the loop to NO_ID.
     */
    private long getContentRowId(int pos) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (pos == 0) {
                return getContentGroupId(g);
            }
            int size = getContentGroupSize(g);
            if (pos <= size) {
                return getContentChildId(g, pos - 1);
            }
            pos -= 1 + size;
        }
        return RecyclerView.NO_ID;
    }

    /**
     * The default footer id is the flat position, so it changes when rows are added before the
     * footer.
     */
    public long getFooterItemId(int position) {
        return position;
    }

    @Override
    public abstract VCH onCreateChildViewHolder(ViewGroup parent, int viewType);

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            return headerTypeBase + position;
        } else {
            // Example: with 2 headers and 5 content rows, position 1 gives 10001, position 4 goes
            // to content row 2, and position 7 gives footer index 0 and type 20000.
            int footerPos = position - getContentItemCount() - headers.size();
            if (footerPos >= 0) {
                return footerTypeBase + footerPos;
            } else {
                return getContentViewType(position - headers.size());
            }
        }
    }

    /**
     * Adds one row per group plus its getContentGroupSize children. With no groups the count is 0.
     */
    public int getContentItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + getContentGroupSize(g);
        }
        return count;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getContentViewType(int pos) {
        return super.getItemViewType(pos);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the stored view at that index instead of inflating one,
        // and parent is not used.
        if (viewType >= headerTypeBase && viewType < footerTypeBase) {
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(headers.get(viewType - headerTypeBase));
            setHeaderFullSpan(headerViewHolder);
            return headerViewHolder;
        } else if (viewType >= footerTypeBase) {
            FooterViewHolder footerViewHolder = new FooterViewHolder(footers.get(viewType - footerTypeBase));
            setFooterFullSpan(footerViewHolder);
            return footerViewHolder;
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    public void setFooterFullSpan(FooterViewHolder holder) {
        // Full span is set only under StaggeredSpanSizeAbleGridLayoutManager params. With any
        // other layout params the holder is left as it is.
        if(holder.itemView.getLayoutParams() instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams){
            ((StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    public void setHeaderFullSpan(HeaderViewHolder holder) {
        if(holder.itemView.getLayoutParams() instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams){
            ((StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }


    @Override
    public final void bindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean expand) {
        // Header and footer groups have no bind step. Content groups are shifted back by the
        // header count and passed on with an unchecked cast to VGH.
        if (groupPosition < headers.size()) {


        } else if (isFooterPosition(groupPosition)) {

        } else {
            onBindGroupViewHolder((VGH) holder, groupPosition - headers.size(), expand);
        }
    }

    public abstract void onBindGroupViewHolder(VGH holder, int groupPosition, boolean expand);

    @Override
    public abstract long getGroupId(int groupPosition);

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        if (groupPosition < headers.size()) {
            return 0;
        } else if (isFooterPosition(groupPosition)) {
            return 0;
        } else {
            return getContentChildId(groupPosition - headers.size(), childPosition);
        }
    }

    public abstract long getContentGroupId(int groupPosition);

    public abstract long getContentChildId(int groupPosition, int childPosition);

    @Override
    public final int getChildViewType(int groupPosition, int childPosition) {
        if (groupPosition < headers.size()) {
            // -2 is the child type for header and footer groups, and it is also the default for
            // content children.
            return -2;
        } else if (isFooterPosition(groupPosition)) {
            return -2;
        } else {
            return getContentChildViewType(groupPosition - headers.size(), childPosition);
        }

    }

    public int getContentChildViewType(int groupPosition, int childPosition) {
        return -2;
    }

    @Override
    public final void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        if (groupPosition < headers.size()) {
            return;
        } else if (isFooterPosition(groupPosition)) {
            return;
        } else {
            onBindChildViewHolder((VCH) holder, groupPosition - headers.size(), childPosition, isLastChild);
        }
    }

    public abstract void onBindChildViewHolder(VCH holder, int groupPosition, int childPosition, boolean isLastChild);

    @Override
    public abstract VGH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    @Override
    public final int getGroupSize(int groupPosition) {
        if (headers.size() > groupPosition) {
            return 0;
        } else if (isFooterPosition(groupPosition)) {
            return 0;
        } else {
            return getContentGroupSize(groupPosition - headers.size());
        }
    }

    public abstract int getContentGroupSize(int groupPosition);

    // Content group positions are shifted past the header views.
    @Override
    public int getFlatPosition(int groupPosition, int childPosition) {
        return super.getFlatPosition(headers.size() + groupPosition, childPosition);
    }

    /**
     * Example: 1 header, groups sized 2 and 0, and 1 footer give 1 + (3 + 1) + 1 = 6.
     */
    public final int getTotalItemCount() {
        return headers.size() + getContentItemCount() + footers.size();
    }

    /**
     * Null views are ignored. The new header's type is 10000 plus the previous header count.
     */
    public void addHeaderView(View view) {
        if (view == null) {
            return;
        }
        headers.add(view);
    }

    /**
     * Returns false when the view was not a header. After a removal, every later header moves down
     * one position and one type.
     */
    public boolean removeHeaderView(View view) {
        return headers.remove(view);
    }

    public void addFooterView(View view) {
        if (view == null) {
            return;
        }
        footers.add(view);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * True for every group position at or past the end of the content groups, including positions
     * beyond the total count.
     */
    private boolean isFooterPosition(int position) {
        return (position - getGroupCount() - headers.size()) >= 0;
    }
}
