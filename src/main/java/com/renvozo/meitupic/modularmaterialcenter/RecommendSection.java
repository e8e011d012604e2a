/*
 * Builds the recommended-materials section: a title and subtitle split from one string resource,
 * above a horizontal list of images. Each image's width follows its aspect ratio at a fixed
 * height. The constructor wraps the root view, then sets up the title, list, spacing decoration
 * and adapter in that order. setItems hands the list to the adapter and redraws it. Image loading
 * is delegated to the listener, and tapping an item logs a click and dispatches its scheme.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.List;

/**
 * 素材中心 推荐物料 模块
 */
public class RecommendSection<ActivityAsCentralController extends Activity & OverlayHost>
        extends BaseActivityView {
    private View rootView;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private BaseActivityView.Listener listener;
    /**
     * Marks where the title resource splits into title and subtitle.
     */
    private final String separator = "·";
    private TextView titleView;
    private TextView subtitleView;

    public RecommendSection(@NonNull Activity activity, @LayoutRes int rootViewId, View rootView, @NonNull BaseActivityView.Listener listener) {
        super(activity);
        this.rootView = rootView;
        wrapUi(rootViewId, rootView, true);
        this.listener = listener;
        setupViews();
    }

    private void setupViews() {
        bindTitle();
        recyclerView = (RecyclerView) findViewById(R.id.rv_material_center_recommend_materials);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        // Nested scrolling is off so this horizontal list does not pass its scrolls to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RecommendAdapter(getActivity(), listener);
        recyclerView.setAdapter(adapter);
    }

    private void bindTitle() {
        titleView = (TextView) findViewById(R.id.tv_material_center_recommend_title);
        subtitleView = (TextView) findViewById(R.id.tv_material_center_recommend_sub_title);
        String recommendTitle = getActivity().getString(R.string.material_center_recommend_title);
        if (TextUtils.isEmpty(recommendTitle)) {
            titleView.setText("");
            subtitleView.setText("");
        } else {
            // The subtitle keeps the separator: "Hot·Picks" gives the title "Hot" and the subtitle
            // "·Picks". Without a separator the whole string becomes the title and the subtitle is
            // empty.
            int index = recommendTitle.indexOf(separator);
            if (index != -1) {
                titleView.setText(recommendTitle.substring(0, index));
                subtitleView.setText(recommendTitle.substring(index, recommendTitle.length()));
            } else {
                titleView.setText(recommendTitle);
                subtitleView.setText("");
            }
        }
    }

    public List<RecommendEntity> getItems() {
        // Returns the adapter's own list reference, which is null before setItems.
        return adapter.items;
    }

    public void setItems(List<RecommendEntity> items) {
        // The list is shared, not copied, so later edits to it appear on the next notify.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        if (adapter != null) {
            // Re-binds every row, which re-runs width sizing and image loads on the same items.
            adapter.notifyDataSetChanged();
        }
    }

    public View getRootView() {
        return rootView;
    }

    private class RecommendViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        /**
         * Set on each bind so the click handler acts on the item now shown.
         */
        public RecommendEntity item;

        public RecommendViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_material_center_recommend);
            image.setOnClickListener(new RecommendClickListener());
        }

        private class RecommendClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    EventLogger.logEventWithParams(AnalyticsConfig.MATERIAL_CENTER_CLICK, "素材中心推荐物料", String.valueOf(
                            item.getId()));

                    CommandDispatcher.dispatchUrlSimple(getActivity(), item.getScheme());
                }
            }
        }
    }

    private class RecommendAdapter extends RecyclerView.Adapter<RecommendViewHolder> {

        private List<RecommendEntity> items;
        private Context context;
        private int itemHeight;
        private BaseActivityView.Listener listener;

        public RecommendAdapter(Context context, BaseActivityView.Listener listener) {

            this.context = context;
            this.listener = listener;

            Resources resources = context.getResources();
            // Fixed row height in pixels that bindSize scales widths against.
            this.itemHeight = resources.getDimensionPixelSize(R.dimen.meitu_material_center__recommend_item_height);
        }

        /**
         * Width keeps the image view's current aspect ratio at itemHeight: a view laid out at
         * 200x100 with itemHeight 300 gives a width of 600. A view not yet laid out has size 0, so
         * its item comes out square. The size measured is from the view's previous layout, because
         * the new image is requested only after this runs.
         */
        private void bindSize(RecommendViewHolder holder) {
            int width = holder.image.getWidth();
            int height = holder.image.getHeight();

            final float itemWidth;
            if (width == 0 || height == 0) {
                itemWidth = itemHeight;
            } else {
                itemWidth = width * 1.0f / height * itemHeight;
            }

            holder.itemView.getLayoutParams().width = (int) itemWidth;
            holder.itemView.invalidate();
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public RecommendViewHolder createHolder(ViewGroup parent, int viewType) {
            return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.meitu_material_center__recommend_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            bind(holder, position);
        }

        public void bind(RecommendViewHolder holder, int position) {
            // The item reference is set first, then the width, then the image load.
            RecommendEntity item = items.get(position);
            holder.item = item;

            bindSize(holder);
            if (listener != null) {
                listener.load(item.getThumbUrl(), holder.image);
            }
        }

        public void setItems(List<RecommendEntity> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }

    private static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int edgePadding;
        private int endPadding;

        public ItemSpacingDecoration() {
            edgePadding = (int) ResourceUtils.getDimension2(R.dimen.meitu_material_center__recommend_padding_left_right);
            // The end padding equals the edge padding, so both ends of the list are inset alike.
            endPadding = edgePadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = edgePadding;
                outRect.right = 0;
            } else if (position + 1 == parent.getAdapter().getItemCount()) {
                outRect.left = 0;
                outRect.right = endPadding;
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }
        }
    }

}
