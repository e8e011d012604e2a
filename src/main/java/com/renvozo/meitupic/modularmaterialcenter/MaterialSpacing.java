/*
 * Supplies pixel spacing for material lists from dimension resources. A lazily created singleton
 * holds a two-column width and row paddings for computing item heights. Four ItemDecoration
 * classes set per-item offsets by view type, column index and first- or last-row flags. Each
 * decoration reads its resources through the application object in its constructor, so it throws
 * if there is no application yet, while the singleton keeps zero values in that case.
 * StaggeredItemDecoration and StickerItemDecoration act only on views laid out by
 * StaggeredSpanSizeAbleGridLayoutManager and take row flags from
 * MaterialGridAdapter.BaseGridHolder.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

/**
 * @description 构造与计算RecyclerView项目布局时需要的相关数据
 */
public class MaterialSpacing {
    /**
     * Width of one column in the two-column layout, in pixels; it stays 0 when no application is
     * available.
     */
    private int columnWidth = 0;

    private int firstLineTopPadding = 0;

    private int bottomPadding = 0;

    private int lastLineBottomPadding = 0;

    private static MaterialSpacing instance;

    /**
     * Private, so getInstance is the only way to build it; without an application every field
     * stays 0.
     */
    private MaterialSpacing() {
        /*自然列宽度*/
        if (BaseApplication.getApplication() == null)
            return;

        Resources res = BaseApplication.getApplication().getResources();
        columnWidth = computeColumnWidth(res);
        /*第一行item的顶部padding*/
        firstLineTopPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_first_line_top_padding);
        /*item底部padding*/
        bottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_bottom_padding);
        /*最后一行item的底部padding*/
        lastLineBottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_last_line_bottom_padding);
    }

    /**
     * Example: a 1080 px screen with border 30 and inner 15 gives (1080 - (60 + 30)) / 2 = 495 px;
     * integer division drops an odd pixel. It is static so callers can use it without the
     * singleton.
     */
    public static int computeColumnWidth(@NonNull Resources res){
        int borderPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_border_padding);
        int innerPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_inner_padding);

        /* 以2列为基准：屏幕宽度减去2个边缘padding和2个内部padding后平分为列宽 */
        return (DensityUtils.getScreenWidth() - (borderPadding * 2 + innerPadding * 2)) / 2;
    }

    /**
     * Values are read once on the first call and kept, so later screen-width or resource changes
     * are not picked up.
     */
    public static MaterialSpacing getInstance() {
        if (instance == null) {
            instance = new MaterialSpacing();
        }
        return instance;
    }

    /**
     * 计算Item的高度
     *
     * @param itemMaterialW   素材自定义宽度
     * @param itemMaterialH   素材自定义高度
     * @param isFirstLineItem item是否为第一行
     * @param isLastLineItem  item是否为最后一行
     * @return 计算后的item高度
     */
    public int getItemHeight(int itemMaterialW, int itemMaterialH, boolean isFirstLineItem, boolean isLastLineItem) {
        /**
         * 高度 = 素材显示高度 + 首行顶部间隔 + 底部间隔(最后一行使用最后一行的底部间隔)
         * 其中，素材显示高度由素材自定义的宽高与自然列宽度计算得到
         */
        return (isFirstLineItem ? firstLineTopPadding : 0) + (isLastLineItem ? lastLineBottomPadding : bottomPadding) + (int) (columnWidth / ((float) itemMaterialW / itemMaterialH));
    }

    /**
     * 滤镜item的padding
     */
    public static class FilterItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Applied on the left, top and right of every item; the bottom is 0.
         */
        private int padding;

        public FilterItemDecoration() {
            Resources res = BaseApplication.getApplication().getResources();
            padding = res.getDimensionPixelSize(R.dimen.meitu_material_center__filter_material_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces whatever offsets the base call set.
            outRect.set(padding, padding, padding, 0);
        }
    }

    /**
     * 支持瀑布流布局的素材库RecyclerView的具体间隔配置类
     */
    public static class StaggeredItemDecoration extends RecyclerView.ItemDecoration{
        /**
         * 素材/挂件item之间的内间隔
         */
        private int innerPadding;

        /**
         * 素材/挂件item与列表左右的边缘间隔
         */
        private int borderPadding;

        /**
         * 素材第一行item的顶部padding
         */
        private int firstLineTopPadding;

        /**
         * 素材item底部padding
         */
        private int bottomPadding;

        /**
         * 素材最后一行item的底部padding
         */
        private int lastLineBottomPadding;

        /**
         * 3列情况下挂件第一行item的顶部padding
         */
        private int stickerFirstLineTopPadding;

        /**
         * Thresholds for the column edge tests: material items from span spanLimit (2) up take the
         * right border, and sticker items from span spanCount (3) up take it.
         */
        private static final int spanCount = 3;

        private static final int spanLimit = spanCount - 1;

        /**
         * 3列情况下对应的边缘
         */
        private int stickerBorderPadding;

        /**
         * 与边缘对齐时，挂件从内至外减小的偏移量
         */
        private int innerOffset;

        /**
         * 3列情况下挂件底部padding
         */
        private int stickerBottomPadding;

        /**
         * 3列情况下挂件最后一行的底部padding
         */
        private int stickerLastLineBottomPadding;

        /**
         * The flag only picks the border and inner paddings; all other values are the same for
         * both cases.
         */
        public StaggeredItemDecoration(boolean isFromMemberCentreMaterial){
            Resources res = BaseApplication.getApplication().getResources();
            /*素材/挂件item与列表左右的边缘间隔(2列)*/
            if(isFromMemberCentreMaterial){
                borderPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_member_border_padding);
                innerPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_member_inner_padding);
            }else{
                borderPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_border_padding);
                innerPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_inner_padding);
            }
            /*第一行item的顶部padding*/
            firstLineTopPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_first_line_top_padding);
            /*item底部padding*/
            bottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_bottom_padding);
            /*最后一行item的底部padding*/
            lastLineBottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_last_line_bottom_padding);

            /*第一行挂件item的顶部padding*/
            stickerFirstLineTopPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_first_line_top_padding);

            // Sticker edges reuse the material border padding chosen above.
            stickerBorderPadding = borderPadding;

            // Integer math divides before it multiplies: border 30 gives 10 * 2 = 20, and border
            // 31 also gives 20 because the remainder is lost.
            innerOffset = stickerBorderPadding / 3 * 2;

            /*挂件item底部padding*/
            stickerBottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_bottom_padding);
            /*挂件最后一行的底部padding*/
            stickerLastLineBottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_last_line_bottom_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Views from any other layout manager keep the offsets as the base call left them.
            if(!(layoutParams instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams)){
                return;
            }
            StaggeredSpanSizeAbleGridLayoutManager.LayoutParams lp = (StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) layoutParams;
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            final int spanIndex = lp.spanIndex();
            // Type 0 uses the material paddings, type 1 the sticker paddings, and every other type
            // gets zero offsets.
            switch (viewHolder.getItemViewType()) {
                case 0:
                    int bottom = bottomPadding;
                    int top = 0;
                    // A holder that is not a BaseGridHolder gets no top padding and the normal
                    // bottom padding.
                    if(viewHolder instanceof MaterialGridAdapter.BaseGridHolder){
                        MaterialGridAdapter.BaseGridHolder itemHolder = (MaterialGridAdapter.BaseGridHolder) viewHolder;
                        top = itemHolder.isFirstRow ? firstLineTopPadding : 0;
                        bottom = itemHolder.isLastRow ? lastLineBottomPadding : bottomPadding;
                    }
                    // Span 0 gets the border on its left, span 2 or more gets it on its right, and
                    // span 1 gets inner padding on both sides.
                    if(spanIndex == 0){
                        outRect.set(borderPadding, top, innerPadding, bottom);
                    }else if(spanIndex >= spanLimit){
                        outRect.set(innerPadding, top, borderPadding, bottom);
                    }else{
                        outRect.set(innerPadding, top, innerPadding, bottom);
                    }
                    break;
                case 1:
                    int stickerTop = 0;
                    int stickerBottom = stickerBottomPadding;
                    if(viewHolder instanceof MaterialGridAdapter.BaseGridHolder){
                        MaterialGridAdapter.BaseGridHolder itemHolder = (MaterialGridAdapter.BaseGridHolder) viewHolder;
                        stickerTop = itemHolder.isFirstRow ? stickerFirstLineTopPadding : 0;
                        stickerBottom = itemHolder.isLastRow ? stickerLastLineBottomPadding : stickerBottomPadding;
                    }
                    // Each sticker span gets left plus right equal to the border, so all items
                    // keep the same width. Example: border 30 and innerOffset 20 give span 0 (30,
                    // 0), span 1 (20, 10), span 2 (10, 20) and span 3 or more (0, 30). Every gap
                    // between neighbours is then 0 + 20, 10 + 10 or 20 + 0 = 20, and the outer
                    // edges are 30.
                    if(spanIndex == 0){
                        outRect.set(stickerBorderPadding, stickerTop, 0, stickerBottom);
                    }else if(spanIndex >= spanCount){
                        outRect.set(0, stickerTop, stickerBorderPadding, stickerBottom);
                    }else if(spanIndex == 1){
                        /*中间左侧的item*/
                        outRect.set(innerOffset, stickerTop, stickerBorderPadding - innerOffset, stickerBottom);
                    }else{
                        outRect.set(stickerBorderPadding - innerOffset, stickerTop, innerOffset, stickerBottom);
                    }
                    break;
                default:
                    /*其它情况暂不处理*/
                    outRect.set(0, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * 支持网格布局的素材库RecyclerView的具体间隔配置类
     */
    public static class GridItemDecoration extends RecyclerView.ItemDecoration{
        /**
         * 素材item之间的内间隔
         */
        private int innerPadding;

        /**
         * 素材item顶部间隔
         */
        private int topPadding;

        /**
         * 挂件item之间的内间隔
         */
        private int stickerInnerPadding;

        /**
         * All three values come from resources on construction, and the member-centre choice does
         * not apply here.
         */
        public GridItemDecoration(){
            Resources res = BaseApplication.getApplication().getResources();
            /*素材管理页中素材与挂件item的间隔*/
            innerPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_inner_padding);
            topPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_top_padding);
            stickerInnerPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_inner_padding);
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            // Type 0 gets the sticker inner padding on its sides, and type 1 gets the material
            // inner padding plus a top padding. Both apply only under a GridLayoutManager, and any
            // other type is zeroed.
            switch (viewHolder.getItemViewType()){
                case 0:
                    // Views outside a GridLayoutManager keep the offsets from the base call.
                    if(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams){
                        outRect.set(stickerInnerPadding, 0, stickerInnerPadding, 0);
                    }
                    break;
                case 1:
                    if(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams){
                        outRect.set(innerPadding, topPadding, innerPadding, 0);
                    }
                    break;
                default:
                    outRect.set(0, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * 挂件RecyclerView间隔配置类
     */
    public static class StickerItemDecoration extends RecyclerView.ItemDecoration{
        /**
         * 第一行挂件item的顶部padding
         */
        private int firstLineTopPadding;

        /**
         * 挂件之间的内间隔
         */
        private int innerPadding;

        /**
         * 挂件底部padding
         */
        private int bottomPadding;

        /**
         * 挂件最后一行的底部padding
         */
        private int lastLineBottomPadding;

        /**
         * Reads the same sticker dimensions that StaggeredItemDecoration uses for its type 1 rows.
         */
        public StickerItemDecoration() {
            Resources res = BaseApplication.getApplication().getResources();

            /*第一行挂件item的顶部padding*/
            firstLineTopPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_first_line_top_padding);
            /*挂件之间的内间隔*/
            innerPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_inner_padding);
            /*挂件底部padding*/
            bottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_bottom_padding);
            /*挂件最后一行的底部padding*/
            lastLineBottomPadding = res.getDimensionPixelSize(R.dimen.meitu_material_center__sticker_last_line_bottom_padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Views from any other layout manager keep the offsets from the base call.
            if(!(layoutParams instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams)){
                return;
            }
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            switch (viewHolder.getItemViewType()) {
                // Only view type 1 gets offsets, and every other type, including 0, is zeroed.
                // With the same padding on both sides, neighbours end up 2 * innerPadding apart
                // while the outer edges get innerPadding.
                case 1:
                    int top = 0;
                    int bottom = bottomPadding;
                    if (viewHolder instanceof MaterialGridAdapter.BaseGridHolder) {
                        MaterialGridAdapter.BaseGridHolder itemHolder = (MaterialGridAdapter.BaseGridHolder) viewHolder;
                        top = itemHolder.isFirstRow ? firstLineTopPadding : 0;
                        bottom = itemHolder.isLastRow ? lastLineBottomPadding : bottomPadding;
                    }
                    outRect.set(innerPadding, top, innerPadding, bottom);
                    break;
                default:
                    outRect.set(0, 0, 0, 0);
                    break;
            }
        }
    }
}
