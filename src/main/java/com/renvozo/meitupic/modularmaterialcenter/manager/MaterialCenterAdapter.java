/*
 * Drives a two-column RecyclerView of material items in one of two modes chosen by
 * specialTopicMode. Module mode shows module titles over sub-module tiles; special-topic mode
 * shows topic titles over either a horizontal strip of packages or single package cells. setData
 * pads and counts the lists, and the group and child count and type overrides decide which rows
 * exist and which holders bind them. createLayoutManager's span lookup makes titles and strips
 * full width while tiles and cells take one column. Clicks, exposure reports and remote image
 * loading all go through the MaterialItemListener, and holders tag their root view so the shared
 * click listeners can read back the bound entity.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.StatPair;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseRecyclerAdapter;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.HashMap;
import java.util.List;

/**
 * 素材中心列表的Adapter。
 */
public class MaterialCenterAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /**
     * Split point for module names in splitSubtitle; the text from this character to the end
     * becomes the description.
     */
    private final String separator = "·";

    /**
     * Item点击、曝光及图片加载回调。
     */
    public interface MaterialItemListener {

        /**
         * Called with the tapped tile's entity; placeholder tiles added by setData are filtered
         * out before this is called.
         */
        void onSubModuleClick(SubModuleEntity subModule);

        /**
         * Called only after the package's new flag has been cleared and the click event has been
         * logged.
         */
        void onPackageClick(SubCategoryEntity entity);

        /**
         * Called once per visible strip position; the pair is null when that position has no bound
         * package holder.
         */
        void onPackageExposed(StatPair statPair);

        /**
         * Sub-module tiles pass true with their bundled icon id or -1, while package covers always
         * pass false and -1.
         */
        void loadImage(String path, ImageView target, boolean showDefaultPic, int defaultResId);
    }

    /**
     * Used for inflating every layout, for the strip's layout manager and for reading strings and
     * dimensions.
     */
    private Context context;

    private int borderPadding;

    private int innerPadding;

    /**
     * Height given to every sub-module tile's content view, fixed once in the constructor from the
     * screen width.
     */
    private int itemHeight;

    // 子功能项数据列表
    private List<ModuleEntity> subModuleGroups;

    // 是否显示最新标记
    private boolean newBadgeEnabled = true;

    // 列表项回调接口
    private MaterialItemListener itemListener;

    /**
     * Description cache keyed by group position and filled by splitSubtitle; a null entry means
     * the module name has no separator.
     */
    private final SparseArray<String> secondaryTitles = new SparseArray<>();

    /**
     * Title cache keyed by group position; a non-null entry means that position's name has already
     * been split.
     */
    private final SparseArray<String> primaryTitles = new SparseArray<>();

    private List<SpecialTopicEntity>  specialTopics;

    private boolean specialTopicMode = false;

    /**
     * Number of topics whose id is not 100000; the first this many groups are laid out as
     * horizontal strips.
     */
    private int specialTopicCount;


    /**
     * Paddings are read from resources once here; specialMode can be changed later through
     * setSpecialTopicMode.
     */
    public MaterialCenterAdapter(Context context, boolean specialMode) {
        this.context = context;
        borderPadding = context.getResources().getDimensionPixelSize(MaterialCenterResources.DimenRes.meitu_material_center__sub_module_border_padding);
        innerPadding = context.getResources().getDimensionPixelSize(MaterialCenterResources.DimenRes.meitu_material_center__sub_module_inner_padding);
        // Tile height is half the width left after two border and two inner paddings, scaled by
        // 105/157.5. For example, with 1000 px left, each half is 500 and the height is about 333.
        itemHeight = (int) ((DensityUtils.getScreenWidth() - 2 * borderPadding - 2 * innerPadding) / 2 * 105 / 157.5);
        specialTopicMode = specialMode;
    }


    /**
     * 获取指定SubModuleEntity对应的素材管理主界面的图标资源id。
     */
    private int getSubModuleIconRes(SubModuleEntity subModuleEntity) {
        // Maps a fixed set of sub-module ids to bundled icons by id alone; any id not listed falls
        // through to -1.
        long smId = subModuleEntity.getSubModuleId();
        if (smId == 113L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__meihua_filter;
        }

        if (smId == 103L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__meihua_mosaic;
        }

        if (smId == 101L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__meihua_frame;
        }

        if (smId == 111L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__meihua_sticker;
        }

        if (smId == 109L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__meihua_word;
        }

        if (smId == 105L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__meihua_magic_pen;
        }

        if (smId == 307L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__pintu_frame_freedom;
        }

        if (smId == 306L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__pintu_frame_poster;
        }

        if (smId == 308L) {
            return MaterialCenterResources.DrawableIds.meitu_material_center__pintu_frame_joint;
        }

        // -1 tells onBindChildViewHolder to set no bundled icon and to pass -1 as the loader's
        // default.
        return -1;
    }

    // 按分隔符把标题拆成主标题和描述（描述保留分隔符）
    private void splitSubtitle(int position, String subtitle) {
        // An empty name caches "" rather than null, so later binds see a cached entry and don't
        // split the name again.
        if (TextUtils.isEmpty(subtitle)) {
            primaryTitles.put(position, "");
            secondaryTitles.put(position, null);
        } else {
            // For example, "Stickers·Cute" caches primary "Stickers" and secondary "·Cute",
            // keeping the separator at the start of the description.
            int dividerIdx = subtitle.indexOf(separator);
            if (dividerIdx != -1) {
                secondaryTitles.put(position, subtitle.substring(dividerIdx, subtitle.length()));
                primaryTitles.put(position, subtitle.substring(0, dividerIdx));
            } else {
                // Only the primary is stored here; the secondary stays null from the clear in
                // setData, so the description view shows no text.
                primaryTitles.put(position, subtitle);
            }
        }
    }

    /**
     * Without a listener, clicks and exposure reports are dropped and no remote images are
     * requested.
     */
    public void setItemListener(MaterialItemListener listener) {
        itemListener = listener;
    }

    /**
     * Read only when holders are created and bound: holders made while this is false start with
     * the badge invisible, and binding then leaves the badge alone.
     */
    public void setNewBadgeEnabled(boolean enabled) {
        newBadgeEnabled = enabled;
    }

    /**
     * Tile for one sub-module; it stores itself as its root's tag so the single
     * subModuleClickListener can find the bound entity.
     */
    public class SubModuleViewHolder extends RecyclerView.ViewHolder {

        private View contentView;

        private ImageView iconView;

        private ImageView newBadge;

        private TextView nameView;

        private TextView countView;

        private View bottomView;

        /**
         * Replaced on each bind and may be a padding placeholder, which the click listener skips.
         */
        private SubModuleEntity subModule;


        public SubModuleViewHolder(View root) {
            super(root);
            contentView = root.findViewById(MaterialCenterResources.IdRes2.rg_material_center_item_sub_module_content);
            iconView = (ImageView) root.findViewById(MaterialCenterResources.IdRes2.item_icon);
            newBadge = (ImageView) root.findViewById(MaterialCenterResources.IdRes2.btn_material_manage_sub_module_item_new);
            // Hides the badge once at creation; onBindChildViewHolder only touches it when badges
            // are enabled.
            if (!newBadgeEnabled) {
                newBadge.setVisibility(View.INVISIBLE);
            }
            nameView = (TextView) root.findViewById(MaterialCenterResources.IdRes2.tv_item_title);
            countView = (TextView) root.findViewById(MaterialCenterResources.IdRes2.tv_material_manage_sub_module_item_count);
            bottomView = root.findViewById(MaterialCenterResources.IdRes2.v_material_center_sub_module_item_bottom);

            root.setTag(this);
            root.setOnClickListener(subModuleClickListener);
        }
    }

    /**
     * Module-mode group header showing the name split into title and description, plus a top
     * spacer that is hidden for the first group.
     */
    public static class ModuleTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TextView descriptionView;

        public View topMarginView;

        public ModuleTitleViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(MaterialCenterResources.IdRes2.tv_material_manage_module_name);
            descriptionView = (TextView) root.findViewById(MaterialCenterResources.IdRes2.tv_material_manage_module_description);
            topMarginView = root.findViewById(MaterialCenterResources.IdRes2.v_material_center_module_item_top_margin);
        }
    }

    /**
     * Special-topic group header that shows only the topic title.
     */
    public static class GroupTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupTitleViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(MaterialCenterResources.IdRes2.member_space_group_title);
        }
    }

    /**
     * Single listener shared by all tiles; it reads the holder from the tag set in
     * SubModuleViewHolder's constructor.
     */
    private View.OnClickListener subModuleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rapid repeated taps are dropped before the holder is read.
            if (ClickThrottle.isFastClick()) {
                return;
            }

            SubModuleViewHolder vh = (SubModuleViewHolder) view.getTag();
            // Placeholder tiles carry NON_EXIST's id and are not forwarded to the listener.
            if (vh != null && itemListener != null && vh != null && vh.subModule != null
                    && vh.subModule.getSubModuleId() != SubModule.NON_EXIST.getSubModuleId()) {
                itemListener.onSubModuleClick(vh.subModule);
            }
        }
    };

    /**
     * Single listener shared by package cells in the grid and in every horizontal strip.
     */
    private View.OnClickListener packageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickThrottle.isFastClick()) {
                return;
            }

            PackageViewHolder vh = (PackageViewHolder) view.getTag();
            if (vh != null && itemListener != null) {
                SubCategoryEntity entity = vh.entity;
                if ( entity != null) {

                    // Clearing the flag on the entity, hiding the badge and resetting it in the
                    // data manager together keep the badge from coming back on the next bind of
                    // this entity.
                    if (entity.getMaterialCenterNew()) {
                        entity.setMaterialCenterNew(false);
                        vh.newBadge.setVisibility(View.GONE);
                        MaterialCenterDataManager.resetSubModuleNew(entity.getSubCategoryId());
                    }
                    // The topic id comes from the holder: 100000 for grid cells bound by
                    // bindPackageItem, and the topic's own id for cells inside a strip.
                    HashMap<String, String> analyticsParams = new HashMap<String, String>();
                    analyticsParams.put("专题ID", String.valueOf(vh.topicId));
                    analyticsParams.put("素材包ID",  String.valueOf(entity.getSubCategoryId()));
                    EventLogger.logEventWithParams(AnalyticsConfig.MATERIAL_PACKAGE_CLICK, analyticsParams);
                    itemListener.onPackageClick(entity);
                }
            }
        }
    };

    /**
     * 设置数据
     */
    public void setData(List<ModuleEntity> subModuleGroups, List<SpecialTopicEntity> specialTopicList) {
        // 清空数据缓存
        secondaryTitles.clear();
        primaryTitles.clear();

        // The title caches were cleared above because they are keyed by position and would
        // otherwise show names from the old list.
        this.subModuleGroups = subModuleGroups;
        if (this.subModuleGroups != null) {
            for (ModuleEntity entity : this.subModuleGroups) {
                if (entity.getSubModules() != null) {
                    int subModules = entity.getSubModules().size();
                    // Each odd-sized list gets one NON_EXIST placeholder so every grid row is
                    // full. For example, 5 sub-modules become 6, and the sixth is drawn invisible.
                    // The list returned by getSubModules is changed in place; once it is even, a
                    // later setData adds nothing.
                    if (subModules % 2 != 0) {
                        SubModuleEntity dummySub = new SubModuleEntity();
                        dummySub.setSubModuleId(SubModule.NON_EXIST.getSubModuleId());
                        entity.getSubModules().add(dummySub);
                    }
                }
            }
        }

        specialTopics = specialTopicList;
        // Recounted from zero on each call; the count is used by position only, in
        // getContentGroupSize, getContentChildViewType and the span lookup.
        specialTopicCount = 0;
        if (specialTopics != null) {
            for (SpecialTopicEntity e : specialTopics) {
                if (e.getId() != 100000L) {
                    specialTopicCount++;
                } else {
                    // id为100000的专题显示为高级素材包
                    e.setTitle(context.getString(MaterialCenterResources.StringIds.meitu_material_center__senior_material_package));
                }
            }
        }
    }

    /** The ad layout, shown as the list's first row. */
    public void setAdLayout(MtbBaseLayout adLayout) {
        addHeaderView(adLayout);
    }

    /**
     * Only the flag changes; the data lists and title caches stay as they are, but counts, view
     * types and holder creation follow the new mode.
     */
    public void setSpecialTopicMode(boolean specialMode) {
        specialTopicMode = specialMode;
    }

    @Override
    public long getGroupId(int position) {
        // Group ids are plain positions, so they stay stable only while the group order stays the
        // same.
        return position;
    }

    @Override
    public long getContentChildId(int groupPosition, int childPosition) {
        // Child ids are indexes within their group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        // The count comes from whichever list the current mode uses; a null list gives no groups.
        if (specialTopicMode) {
            return specialTopics != null ? specialTopics.size() : 0;
        }
        return (subModuleGroups != null) ? subModuleGroups.size() : 0;
    }

    @Override
    public int getContentGroupSize(int groupPosition) {
        // Groups before specialTopicCount get one child, the strip, when they have any packages;
        // later groups get one child per package. For example, with specialTopicCount 1 and
        // package counts 4 and 5, group 0 has 1 row and group 1 has 5 cells.
        if (specialTopicMode) {
            int lineCount = 0;
            if (specialTopics != null && specialTopics.size() > groupPosition) {
                SpecialTopicEntity st = specialTopics.get(groupPosition);
                if (st != null) {
                    List<SubCategoryEntity> list = st.getSubCategoryEntities();
                    if (list != null) {
                        int count = list.size();
                        if (groupPosition >= specialTopicCount) {
                            lineCount = count;
                        } else {
                            lineCount = count > 0 ? 1 : 0;
                        }
                    }
                }
            }
            return lineCount;
        } else {
            // In module mode the size includes any placeholder added by setData, so it is always
            // even after setData.
            return subModuleGroups == null ? 0 : (subModuleGroups.get(groupPosition).getSubModules() == null ?
                    0 : subModuleGroups.get(groupPosition).getSubModules().size());
        }
    }

    @Override
    public long getContentGroupId(int groupPosition) {
        // Content group ids start after the header rows: with one ad header, group 0 gets id 1.
        return getHeaderCount() + groupPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // The holder type depends on the mode flag alone; viewType is not consulted.
        if (specialTopicMode) {
            View view = LayoutInflater.from(context).inflate(MaterialCenterResources.LayoutIds.meitu_material_center__material_member_group_item, parent, false);
            return new GroupTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(MaterialCenterResources.LayoutIds.meitu_material_center__material_manage_item_module, parent, false);
            return new ModuleTitleViewHolder(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int childItemType) {
        RecyclerView.ViewHolder result;
        if (specialTopicMode) {
            // Type 1 gives a single package cell and any other type gives a horizontal strip,
            // matching the 1 and 2 returned by getContentChildViewType.
            if (childItemType == 1) {
                View view = LayoutInflater.from(context).inflate(MaterialCenterResources.LayoutIds.meitu_material_center__material_member_normal_child_item, parent, false);
                result = new PackageViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(MaterialCenterResources.LayoutIds.meitu_material_center__material_member_special_child_item, parent, false);
                result = new PackageListViewHolder(view);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(MaterialCenterResources.LayoutIds.meitu_material_center__material_manage_item_sub_module, parent, false);
            result = new SubModuleViewHolder(view);
        }
        return result;
    }


    /**
     * Forces the tile's content view to the precomputed itemHeight; if the view has no layout
     * params, its height is left to the layout file.
     */
    private void applyItemHeight(SubModuleViewHolder vh) {
        ViewGroup.LayoutParams lp = vh.contentView.getLayoutParams();
        if (lp != null) {
            lp.height = itemHeight;
        }
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, boolean isLastGroup) {
        // The holder's class tells which mode it was created in, so each branch reads only its own
        // data list.
        if (holder instanceof ModuleTitleViewHolder) {
            ModuleTitleViewHolder vh = (ModuleTitleViewHolder) holder;
            // Only the first module header drops its top spacer; recycled headers get it back in
            // the else branch.
            if (groupPosition == 0) {
                vh.topMarginView.setVisibility(View.GONE);
            } else {
                vh.topMarginView.setVisibility(View.VISIBLE);
            }

            ModuleEntity moduleEntity = subModuleGroups.get(groupPosition);
            // Each position's name is split only once and then served from the cache until setData
            // clears it.
            if (primaryTitles.get(groupPosition) == null) {
                splitSubtitle(groupPosition, moduleEntity.getName());
            }
            vh.titleView.setText(primaryTitles.get(groupPosition));
            String description = secondaryTitles.get(groupPosition);
            vh.descriptionView.setText(description);
        } else if (holder instanceof GroupTitleViewHolder) {
            GroupTitleViewHolder vh = (GroupTitleViewHolder) holder;
            SpecialTopicEntity topic = specialTopics.get(groupPosition);
            if (topic != null) {
                vh.titleView.setText(topic.getTitle());
            }
        }
    }

    /**
     * Binds a single package cell in a two-per-row grid. Even children get 16dp outside on the
     * left and 4dp toward the neighbour on the right, and odd children get the mirror image.
     */
    public void bindPackageItem(PackageViewHolder vh, int groupPosition, int childPosition, boolean isLastChild) {
        SubCategoryEntity entity = specialTopics.get(groupPosition).getSubCategoryEntities().get(childPosition);
        if (entity == null) {
            return;
        }

        int oddEvenPadding = DensityUtils.dip2px(16);
        int innerPadding = DensityUtils.dip2px(4);
        if (childPosition % 2 == 0) {
            vh.itemView.setPadding(oddEvenPadding, 0, innerPadding, 0);
        } else {
            vh.itemView.setPadding(innerPadding, 0, oddEvenPadding, 0);
        }

        // Mode 2 selects the preview image and lets the new badge show; the topic id recorded is
        // the fixed 100000.
        bindPackage(vh, entity, 2, 100000);
    }

    /**
     * Stores the entity and topic id in the holder for the click and exposure code. Mode 1, used
     * inside strips, loads the list image and never shows the badge; other modes load the preview
     * image and show the badge when the entity is flagged new.
     */
    public void bindPackage(PackageViewHolder vh, SubCategoryEntity entity, int mode, long topicId) {
        vh.entity = entity;
        vh.topicId = topicId;

        if (itemListener != null) {
            if (mode == 1) {
                itemListener.loadImage(entity.getListImageUrl(), vh.coverView, false, -1);
            } else {
                itemListener.loadImage(entity.getPreviewUrl(), vh.coverView, false, -1);
            }
        }
        vh.nameView.setText(entity.getName());
        // The category's name resource supplies the unit after the count, giving text such as "12
        // " followed by that label.
        Category category = Category.getCategory(entity.getCategoryId());

        vh.countView.setText(entity.getCount() + " " + context.getString(category.getCategoryNameResId()));
        vh.newBadge.setVisibility(entity.getMaterialCenterNew() && mode != 1 ? View.VISIBLE : View.GONE);
        // Download status 2 shows the tip; any other value hides it with INVISIBLE, so it keeps
        // its space in the layout.
        if (entity.getDownloadStatus() == 2) {
            vh.downloadedTip.setVisibility(View.VISIBLE);
        } else {
            vh.downloadedTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes the topic's whole package list to the strip; topicId is set first because
     * setSubCategories passes it on to the inner adapter.
     */
    public void bindPackageList(PackageListViewHolder vh, int groupPosition, int childPosition, boolean isLastChild) {
        List<SubCategoryEntity> subCategories = specialTopics.get(groupPosition).getSubCategoryEntities();
        vh.topicId = specialTopics.get(groupPosition).getId();
        vh.setSubCategories(subCategories);
    }

    /**
     * Package cell used both in the grid and inside strips; the entity and topicId written by
     * bindPackage are read back by the click listener and by exposure reporting.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;

        private TextView downloadedTip;

        private TextView nameView;

        private TextView countView;

        private TextView newBadge;

        private SubCategoryEntity entity;

        private long topicId;

        public PackageViewHolder(View root) {
            super(root);
            coverView = (ImageView) root.findViewById(MaterialCenterResources.IdRes2.material_package_frame);
            nameView = (TextView) root.findViewById(MaterialCenterResources.IdRes2.material_package_name);
            countView = (TextView) root.findViewById(MaterialCenterResources.IdRes2.category_count);
            newBadge = (TextView) root.findViewById(MaterialCenterResources.IdRes2.material_package_new);
            downloadedTip = (TextView) root.findViewById(MaterialCenterResources.IdRes2.downloaded_tip);
            root.setTag(this);
            root.setOnClickListener(packageClickListener);
        }
    }

    /**
     * Full-width row holding a horizontal RecyclerView of one topic's packages, which reports
     * exposure for the cells on screen.
     */
    public class PackageListViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView listView;

        private PackageListAdapter adapter;

        private long topicId;

        /**
         * Time of the last exposure pass triggered by scrolling, used to throttle onScrolled.
         */
        private long lastScrollTime = 0;

        public PackageListViewHolder(View root) {
            super(root);
            initList(root);
        }

        /**
         * Walks every adapter position from first to last visible and reports one pair each. A
         * position with no package holder or no entity yields a null pair, and -1 means nothing is
         * visible, so nothing is reported. Any exception is printed and swallowed.
         */
        private void refreshVisibleItems() {
            try {
                if (listView != null) {
                    RecyclerView.LayoutManager rlm = listView.getLayoutManager();
                    if ( rlm != null && rlm instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) rlm;
                        int minIdx = llm.findFirstVisibleItemPosition();
                        if (minIdx != -1) {
                            int maxIdx = llm.findLastVisibleItemPosition();
                            for (int i = minIdx; i <= maxIdx; i++) {
                                RecyclerView.ViewHolder vh = listView.findViewHolderForAdapterPosition(i);
                                StatPair pair = null;
                                if (vh instanceof PackageViewHolder) {
                                    PackageViewHolder pvh = (PackageViewHolder) vh;
                                    SubCategoryEntity entity = pvh.entity;
                                    if ( entity != null) {
                                        pair = new StatPair(String.valueOf(topicId), String.valueOf(entity.getSubCategoryId()));
                                    }
                                }

                                if (itemListener != null) {
                                    itemListener.onPackageExposed(pair);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void initList(View root) {
            listView = (RecyclerView) root.findViewById(MaterialCenterResources.IdRes2.material_package_list);
            adapter = new PackageListAdapter();
            listView.setAdapter(adapter);
            listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            listView.setNestedScrollingEnabled(false);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    long now = System.currentTimeMillis();
                    // At most one exposure pass runs per 300 ms. For example, scroll events at 0,
                    // 100 and 350 ms trigger passes at 0 and 350.
                    if (now - lastScrollTime < 300) {
                        return;
                    }
                    lastScrollTime = now;
                    refreshVisibleItems();
                }
            });
        }

        public void setSubCategories(List<SubCategoryEntity> subCategories) {
            if (adapter != null) {
                adapter.setItems(subCategories, topicId);
                adapter.notifyDataSetChanged();
                // Posted so it runs after the layout pass that follows notifyDataSetChanged, when
                // the visible positions reflect the new items.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshVisibleItems();
                    }
                });
            }
        }
    }

    /**
     * Inner adapter for one strip; it binds every cell with mode 1 and the topic id given to
     * setItems.
     */
    public class PackageListAdapter extends RecyclerView.Adapter<PackageViewHolder> {
        private List<SubCategoryEntity> subCategories;

        private long topicId;

        public PackageViewHolder createPackageViewHolder(ViewGroup parent, int childItemType) {
            View view = LayoutInflater.from(context).inflate(MaterialCenterResources.LayoutIds.meitu_material_center__material_package_child_item, parent, false);
            return new PackageViewHolder(view);
        }

        public void bindPackageViewHolder(PackageViewHolder vh, int index) {
            SubCategoryEntity entity = subCategories.get(index);
            // A null entry leaves the holder showing whatever it was bound to before.
            if (entity == null) {
                return;
            }
            bindPackage(vh, entity, 1, topicId);
        }

        public void setItems(List<SubCategoryEntity> subCategories, long topicId) {
            this.subCategories = subCategories;
            this.topicId = topicId;
        }

        @Override
        public int getItemCount() {
            // An unset or null list shows an empty strip.
            return subCategories == null ? 0 : subCategories.size();
        }

        @Override
        public void onBindViewHolder(PackageViewHolder holder, int childIndex) {
            bindPackageViewHolder(holder, childIndex);
        }

        @Override
        public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPackageViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        // Sub-module tiles exist only in module mode; every other holder is dispatched by view
        // type in the else branch.
        if (holder instanceof SubModuleViewHolder) {
            SubModuleViewHolder vh = (SubModuleViewHolder) holder;
            ModuleEntity moduleEntity = subModuleGroups.get(groupPosition);
            List<SubModuleEntity> subModules = moduleEntity.getSubModules();
            SubModuleEntity subModule = subModules.get(childPosition);

            applyItemHeight(vh);

            vh.subModule = subModule;

            // Even children sit in the left column and odd children in the right, so the border
            // padding always faces the screen edge and the inner padding faces the neighbour.
            if (childPosition % 2 == 0) {
                vh.itemView.setPadding(borderPadding, innerPadding, innerPadding, innerPadding);
            } else {
                vh.itemView.setPadding(innerPadding, innerPadding, borderPadding, innerPadding);
            }

            // 对不存在的子功能项的占位处理
            if (subModule.getSubModuleId() == SubModule.NON_EXIST.getSubModuleId()) {
                // INVISIBLE keeps the placeholder's grid cell size while hiding its content; the
                // early return skips the icon, text and badge.
                vh.contentView.setVisibility(View.INVISIBLE);
                return;
            } else {
                vh.contentView.setVisibility(View.VISIBLE);
            }

            // 根据是否最后一行来决定是否显示底部View
            int itemCount = subModules.size();
            // Both cells of the last row show the bottom view. For example, with 6 items,
            // positions 4 and 5 pass the check; after setData's padding the list size is even.
            if (isLastChild || (itemCount % 2 == 0 && childPosition >= subModules.size() - 2)) {
                vh.bottomView.setVisibility(View.VISIBLE);
            } else {
                vh.bottomView.setVisibility(View.GONE);
            }

            // The bundled icon is shown at once and also passed to the loader as its default,
            // while ids without one pass -1.
            int defaultResId = getSubModuleIconRes(subModule);
            if (defaultResId != -1) {
                vh.iconView.setImageResource(defaultResId);
            }

            // 加载Icon
            if (itemListener != null) {
                itemListener.loadImage(subModule.getThumbnail(), vh.iconView, true, defaultResId);
            }

            vh.nameView.setText(subModule.getName());
            vh.countView.setText(String.valueOf(subModule.getCount()));

            // When badges are disabled, the badge keeps whatever visibility the constructor gave
            // it.
            if (newBadgeEnabled) {
                if (subModule.isNew()) {
                    vh.newBadge.setVisibility(View.VISIBLE);
                } else {
                    vh.newBadge.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Type 1 binds a single package cell and type 2 binds a strip; the instanceof checks
            // skip any holder whose class doesn't match its type.
            int type = holder.getItemViewType();
            switch (type) {
                case 1:
                    if (holder instanceof PackageViewHolder) {
                        bindPackageItem((PackageViewHolder) holder, groupPosition, childPosition, isLastChild);
                    }
                    break;
                case 2:
                    if (holder instanceof PackageListViewHolder) {
                        bindPackageList((PackageListViewHolder) holder, groupPosition, childPosition, isLastChild);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getGroupViewType(int groupPosition) {
        // Every special-topic header uses type 3, which the span lookup treats as full width.
        return specialTopicMode ? 3 : super.getGroupViewType(groupPosition);
    }

    @Override
    public int getContentChildViewType(int groupPosition, int childPosition) {
        if (specialTopicMode) {
            // Positional split: groups before specialTopicCount become strips (type 2), and the
            // rest become single cells (type 1).
            return (specialTopics != null && groupPosition < specialTopicCount) ? 2 : 1;
        } else {
            return super.getContentChildViewType(groupPosition, childPosition);
        }
    }

    /**
     * Two-column grid where single tiles and cells take one column. Types of 10000 or more, -1 and
     * the header type 3 span both columns, as do the first specialTopicCount*2 + headerCount
     * positions in special-topic mode, which is one title row and one strip row per strip topic.
     * For example, with 2 strip topics and 1 header, positions 0 to 4 span the full width.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int pos = getItemViewType(position);
                if (pos >= 10000 ||
                        pos == -1 ||
                        pos == 3 ||
                        (specialTopicMode && specialTopics != null && position < (specialTopicCount * 2 + getHeaderCount()))) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        return layoutManager;
    }

    /**
     * Linear search that returns the first match across all modules, or null when there is no data
     * or no match; padding placeholders share NON_EXIST's id and are searched too.
     */
    public SubModuleEntity findSubModuleById(long subModuleId) {
        if (subModuleGroups == null) {
            return null;
        }

        for (ModuleEntity moduleEntity : subModuleGroups) {
            List<SubModuleEntity> subModules = moduleEntity.getSubModules();
            if (subModules != null) {
                for (SubModuleEntity subModule : subModules) {
                    if (subModule.getSubModuleId() == subModuleId) {
                        return subModule;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the stat pair from a package holder with the fixed topic id 100000 and the package
     * id; any other holder, or one without an entity, gives null.
     */
    public StatPair getPackageStatParams(RecyclerView.ViewHolder vh) {
        StatPair result = null;
        if (vh instanceof PackageViewHolder) {
            PackageViewHolder pvh = (PackageViewHolder) vh;
            SubCategoryEntity entity = pvh.entity;
            if ( entity != null) {
                result = new StatPair(String.valueOf(100000), String.valueOf(entity.getSubCategoryId()));
            }
        }
        return result;
    }
}
