/*
 * Shows a grouped material catalog as a RecyclerView grid. A MaterialDataSource supplies the
 * groups and their children. Each group becomes a full-span header row. Each child becomes either
 * a two-span normal tile or a one-span sticker tile in a four-span staggered grid. Binding reads
 * the child entity, sizes the tile from its preview size and row position, and tags the views with
 * the entity and holder so the shared click listeners can find them. It also registers the tile's
 * progress bar by material id, which updateMaterialState uses to push download progress or post a
 * rebind. setDataSource must be called before any count or bind query.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.DownloadingProgressBarWithText;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseExpandableRecycleListAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 素材商店模块列表适配器
 */
public class MaterialGridAdapter extends ScrollAwareMaterialAdapter {

    private static final int VIEWTYPE_NORMAL = 0;
    private static final int VIEWTYPE_STICKER = 1;
    /**
     * These counts are used only to detect first and last rows. The grid itself has four spans, so
     * normal tiles at span size 2 give two per row and sticker tiles at span size 1 give four.
     */
    private static final int COLUMN_NUM_NORMAL = 2;// 普通图片显示列数
    private static final int COLUMN_NUM_STICKER = 4;// 表情显示列数
    /**
     * 素材列表的数据源
     */
    private MaterialDataSource<String, MaterialEntity> dataSource;
    /**
     * Set through setAutoLoadEnabled. When true, headers created afterwards are titled
     * special-topic rows; otherwise they are empty placeholder rows.
     */
    private boolean specialTopicMode = false;
    /**
     * One instance of each listener serves every holder; a listener finds the clicked item through
     * the view tags set at bind time.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();
    private DownloadClickListener downloadClickListener = new DownloadClickListener();
    // 存储当前列表中各素材的相应的ProgressBar
    private HashMap<Long, ProgressBar> progressBars = new HashMap<>();
    /** tmpPosition获取各素材的位置信息时使用的缓冲区0:groupPosition, 1:childPosition */
    private int[] tmpPosition = new int[2];
    /**
     * Weak references to every item view inflated so far, which refreshVisibleItems and
     * rebindItemAt walk to find attached views. Entries are only ever added, so cleared references
     * stay in the list and are skipped when read.
     */
    private List<WeakReference<View>> itemViews = new ArrayList<>();
    //常规素材与表情素材的回收池大小
    private int normalPoolCount;
    /**
     * Each counter grows by one per holder created for its view type and becomes that type's
     * recycled-pool limit, so the pool can keep every holder inflated so far.
     */
    private int stickerPoolCount;
    //只读模式下隐藏下载控件并忽略点击
    private boolean readOnly = false;

    /**
     * readOnly is fixed for the adapter's lifetime. No data source is set here; setDataSource
     * supplies it later.
     */
    public MaterialGridAdapter(Context context,
                        RecyclerView recyclerView,
                        ItemActionListener listener, boolean readOnly) {
        super(context, recyclerView, listener);
        this.readOnly = readOnly;
        this.context = context;
    }

    /**
     * Maps a category id to a view type: only the sticker and magic-pen categories get the small
     * one-span tile, and every other category gets the normal tile.
     */
    private int getCategoryType(long categoryId) {
        int type = VIEWTYPE_NORMAL;
        if (Category.STICKER.getCategoryId() == categoryId || Category.MAGIC_PEN.getCategoryId() == categoryId) {
            type = VIEWTYPE_STICKER;
        }
        return type;
    }

    /**
     * Full span is applied only when the params belong to the span-size staggered layout manager;
     * any other params are left untouched.
     */
    private void setHolderFullSpan(RecyclerView.ViewHolder holder, boolean isFullSpan) {
        ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
        if (p instanceof StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) {
            ((StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) p).setFullSpan(isFullSpan);
        }
    }

    /**
     * Casts without checking, so the view must have been inflated against the RecyclerView parent
     * to carry the layout manager's params. The span size sets how many of the four columns the
     * tile covers.
     */
    private void setSpanSize(View view, int spanSize) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        ((StaggeredSpanSizeAbleGridLayoutManager.LayoutParams) p).spanSize = spanSize;
    }

    /**
     * Statuses 0, 3 and -1 show a clickable button and hide the bar. Status 1 hides the button and
     * shows the bar at the entity's progress. Status 2 hides the button but keeps its space, and
     * hides the bar. Any other status leaves both views as they were.
     */
    private void updateDownloadState(Button btnDownload, ProgressBar bar, final MaterialEntity materialEntity) {
        // 如果需要, 更新控件状态
        final int currentDownloadStatus = materialEntity.getDownloadStatus();
        switch (currentDownloadStatus) {
            case 0:
            case 3:
            case -1:
                if (btnDownload.getVisibility() != View.VISIBLE) {
                    btnDownload.setVisibility(View.VISIBLE);
                }
                bar.setVisibility(View.GONE);
                btnDownload.setClickable(true);
                break;
            case 1:
                if (btnDownload.getVisibility() != View.GONE) {
                    btnDownload.setVisibility(View.GONE);
                }
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(materialEntity.getDownloadProgress());
                break;
            case 2:
                if (btnDownload.getVisibility() != View.INVISIBLE) {
                    btnDownload.setVisibility(View.INVISIBLE);
                }
                bar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Moves a recycled bar from its previous material to the new one. The old map entry is dropped
     * only if it still points at this bar, because another view may have been registered for that
     * id since. Example: a bar tagged 7 is rebound to material 9; progressBars[7] is removed only
     * if it is this bar, and then progressBars[9] becomes this bar.
     */
    private void bindProgressBar(MaterialEntity materialEntity, ProgressBar mProgressBar) {
        Long materialId = (Long) mProgressBar.getTag();
        if (materialId != null) {
            ProgressBar old = progressBars.get(materialId);
            if (old == mProgressBar) {
                progressBars.remove(materialId);
            }
        }

        mProgressBar.setTag(materialEntity.getMaterialId());
        progressBars.put(materialEntity.getMaterialId(), mProgressBar);
    }

    /**
     * Type 0 always shows the recommend badge and type 2 always shows the limit badge. Types 1, 3
     * and 128 show the new badge only while the entity is flagged new. Every other case hides the
     * badge. The tag records which badge is showing.
     */
    private void updateNewBadge(BaseGridHolder holder, MaterialEntity materialEntity) {
        // 更新NEW标签
        boolean isShowNew = false;
        switch (materialEntity.getMaterialType()) {
            case 0://素材推荐位

                isShowNew = true;
                holder.newBadge.setBackgroundResource(MaterialCenterResources.DrawableIds.material_recommend);
                holder.newBadge.setTag("recommend");
                break;
            case 2://限时免费素材
                isShowNew = true;
                holder.newBadge.setBackgroundResource(MaterialCenterResources.DrawableIds.material_limit);
                holder.newBadge.setTag("limit");
                break;
            case 1:
            case 3:
            case 128:
                if (materialEntity.isMaterialCenterNew()) {
                    isShowNew = true;
                    holder.newBadge.setBackgroundResource(MaterialCenterResources.DrawableIds.material_new);
                    holder.newBadge.setTag("new");
                }

                break;
        }

        if (isShowNew) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定图片
     */
    private void bindGridItem(final ImageGridHolder holder, int groupPosition, int childPosition, boolean isExpanded) {
        // The expanded flag is stored for rebindItemAt to reuse. Normal tiles fill two of the four
        // spans, so children 0 and 1 make up the first row, and both row flags feed the height
        // calculation.
        holder.expanded = isExpanded;
        //当前素材的position信息，判断是否位于首行/尾行
        if (childPosition < COLUMN_NUM_NORMAL) {
            holder.isFirstRow = true;
        } else {
            holder.isFirstRow = false;
        }

        int count = dataSource.getChildCount(groupPosition);
        // The last row starts at ((count - 1) / 2) * 2; for count 5 that is child 4, for count 4
        // it is child 2. Expanded items are always treated as last row.
        if (isExpanded || (childPosition >= ((count - 1) / COLUMN_NUM_NORMAL) * COLUMN_NUM_NORMAL)) {
            holder.isLastRow = true;
        } else {
            holder.isLastRow = false;
        }
        // Sizing, tagging and image loading all require the picture's layout params. Without them,
        // only the read-only hiding at the end runs.
        Object layoutParamsObj = holder.picView.getLayoutParams();
        if (layoutParamsObj != null) {
            MaterialEntity materialEntity = dataSource.getChild(groupPosition, childPosition);
            long materialId = materialEntity.getMaterialId();
            // Height is recomputed only when the holder switches to a different material.
            // Rebinding the same material keeps its earlier height even if its row flags changed.
            if (holder.boundMaterialId != materialId) {
                int height = MaterialSpacing.getInstance()
                        .getItemHeight(materialEntity.getPreviewWidth(),
                                materialEntity.getPreviewHeight(),
                                holder.isFirstRow,
                                holder.isLastRow
                        );
                ((ViewGroup.LayoutParams) layoutParamsObj).height = height;
                // The picture and the item root take the same height, so the staggered cell
                // follows the preview's proportions.
                holder.itemView.getLayoutParams().height = height;
                holder.itemView.invalidate();
            }

            //滤镜分类下显示素材名字
            if (materialEntity.getCategoryId() == Category.FILTER.getCategoryId()) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(materialEntity.getMaterialName());
            } else {
                holder.nameView.setVisibility(View.GONE);
            }

            // Registering on every bind keeps the id-to-bar map pointing at whichever view
            // currently shows this material; updateMaterialState depends on this map.
            bindProgressBar(materialEntity, holder.progressBar);

            // Download widgets are redrawn only when the material or its status has changed since
            // the last bind. Progress within an unchanged status is pushed directly by
            // updateMaterialState instead.
            if (holder.boundMaterialId != materialId || holder.downloadStatus != materialEntity.getDownloadStatus()) {
                updateDownloadState(holder.downloadButton, holder.progressBar, materialEntity);
                holder.downloadStatus = materialEntity.getDownloadStatus();
            }

            // The shared click listeners read these three tags to get the entity, its id and the
            // holder back from the clicked view.
            holder.downloadButton.setTag(MaterialCenterResources.IdRes2.tag_material_show_material, materialEntity);
            holder.downloadButton.setTag(MaterialCenterResources.IdRes2.tag_material_show_materialid, materialEntity.getMaterialId());
            holder.downloadButton.setTag(MaterialCenterResources.IdRes2.tag_material_show_griditem, holder);
            holder.picView.setTag(MaterialCenterResources.IdRes2.tag_material_show_material, materialEntity);
            holder.picView.setTag(MaterialCenterResources.IdRes2.tag_material_show_materialid, materialEntity.getMaterialId());
            holder.picView.setTag(MaterialCenterResources.IdRes2.tag_material_show_griditem, holder);
            // Image loading is handed to the listener and skipped when the holder already shows
            // this material, so rebinds for a status change do not reload the preview.
            if (holder.boundMaterialId != materialId && listener != null) {
                listener.loadImage(materialEntity.getPreviewUrl(), holder.picView);
            }
            holder.boundMaterialId = materialId;
            updateNewBadge(holder, materialEntity);
        }

        // Runs after binding, so it overrides whatever updateDownloadState set on the button and
        // bar.
        if (readOnly) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定表情
     */
    private void bindPicItem(final StickerGridHolder holder, int groupPosition, int childPosition, boolean isExpanded) {
        // Unlike normal tiles, sticker tiles refresh their progress text, tags and use/download
        // tag on every bind; only image loading is skipped for the same material.
        holder.expanded = isExpanded;
        MaterialEntity materialEntity = dataSource.getChild(groupPosition, childPosition);
        long materialId = materialEntity.getMaterialId();

        //当前素材的position信息，判断是否位于首行/尾行
        if (childPosition < COLUMN_NUM_STICKER) {
            holder.isFirstRow = true;
        } else {
            holder.isFirstRow = false;
        }

        int count = dataSource.getChildCount(groupPosition);
        // Same last-row rule as normal tiles, but with four columns. For 9 children the last row
        // starts at ((9 - 1) / 4) * 4 = 8, so only child 8 is in the last row; for 8 children it
        // starts at 4.
        if (isExpanded || (childPosition >= ((count - 1) / COLUMN_NUM_STICKER) * COLUMN_NUM_STICKER)) {
            holder.isLastRow = true;
        } else {
            holder.isLastRow = false;
        }

        bindProgressBar(materialEntity, holder.downloadBar);
        updateProgressText(holder.downloadBar, materialEntity);
        holder.downloadStatus = materialEntity.getDownloadStatus();
        holder.downloadBar.setTag(MaterialCenterResources.IdRes2.tag_material_show_material, materialEntity);
        holder.downloadBar.setTag(MaterialCenterResources.IdRes2.tag_material_show_materialid, materialEntity.getMaterialId());
        holder.downloadBar.setTag(MaterialCenterResources.IdRes2.tag_material_show_griditem, holder);
        holder.picView.setTag(MaterialCenterResources.IdRes2.tag_material_show_material, materialEntity);
        holder.picView.setTag(MaterialCenterResources.IdRes2.tag_material_show_materialid, materialEntity.getMaterialId());
        holder.picView.setTag(MaterialCenterResources.IdRes2.tag_material_show_griditem, holder);

        // The tag records whether the control currently means use (status 2) or download (any
        // other status).
        if (2 == materialEntity.getDownloadStatus()) {
            holder.downloadLayout.setTag("use");
        } else {
            holder.downloadLayout.setTag("download");
        }

        if (holder.boundMaterialId != materialId && listener != null) {
            listener.loadImage(materialEntity.getPreviewUrl(), holder.picView);
        }
        holder.boundMaterialId = materialId;

        updateNewBadge(holder, materialEntity);

        // Only the container is hidden and the bar inside stays bound; the picture's listener
        // separately ignores clicks in read-only mode.
        if (readOnly) {
            holder.downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Status 1 pushes the current progress into the bar. Status 2 switches the bar to its apply
     * state unless getStatus already reports 2. Any other status returns it to download state
     * unless getStatus reports 0. These checks avoid resetting a bar that is already in its target
     * state.
     */
    private void updateProgressText(DownloadingProgressBarWithText progressBarWithText, MaterialEntity materialEntity) {
        switch (materialEntity.getDownloadStatus()) {
            case 1:
            case 2:
                if (materialEntity.getDownloadStatus() == 1) {
                    progressBarWithText.setDownloadingProgress(materialEntity.getDownloadProgress());
                } else {
                    if (progressBarWithText.getStatus() != 2) {
                        progressBarWithText.setApplyState();
                    }
                }
                break;
            default:
                if (progressBarWithText.getStatus() != 0) {
                    progressBarWithText.setDownloadState();
                }
                break;
        }
    }

    /**
     * The positions are passed by value, so later writes to the shared tmpPosition buffer cannot
     * change a pending rebind. The work is posted so it runs on a later UI loop pass; if no
     * tracked view sits at that position when it runs, nothing is rebound.
     */
    private void rebindItemAt(final int groupPosition, final int childPosition) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The flat position is computed when the runnable runs, so it reflects the
                    // adapter's layout at that moment rather than at the time of the call.
                    int position = getFlatPosition(groupPosition, childPosition);
                    for (WeakReference<View> v : itemViews) {
                        View view = v.get();
                        if (view != null) {
                            if (recyclerView.getChildAdapterPosition(view) == position) {
                                RecyclerView.ViewHolder holder =
                                        recyclerView.getChildViewHolder(view);
                                if (holder != null) {
                                    BaseGridHolder mHolder = (BaseGridHolder) holder;
                                    bindGridHolder(mHolder, groupPosition,
                                            childPosition, mHolder.expanded);
                                }
                                // Stops at the first view found at that position.
                                break;
                            }

                        }
                    }
                }
            });
        }
    }

    @Override
    public int getContentGroupSize(int groupPosition) {
        return dataSource.getChildCount(groupPosition);
    }

    /**
     * Inflation against parent gives the item the layout manager's params, which setSpanSize then
     * casts. Each creation raises its type's recycled-pool limit and records a weak reference for
     * later refreshes. Any view type other than sticker gets a normal tile.
     */
    public BaseGridHolder createGridHolder(ViewGroup parent, int viewType) {
        BaseGridHolder holder;
        View itemView;
        switch (viewType) {
            case VIEWTYPE_STICKER://表情
                itemView = LayoutInflater.from(context)
                        .inflate(MaterialCenterResources.LayoutIds.meitu_material_center__list_item_material_sticker, parent, false);
                setSpanSize(itemView, 1);
                recyclerView.getRecycledViewPool().setMaxRecycledViews(VIEWTYPE_STICKER, ++stickerPoolCount);
                WeakReference<View> wrStickerView = new WeakReference<>(itemView);
                itemViews.add(wrStickerView);
                holder = new StickerGridHolder(itemView);
                break;
            default:
                itemView = LayoutInflater.from(context)
                        .inflate(MaterialCenterResources.LayoutIds.meitu_material_center__list_item_material_normal, parent, false);
                setSpanSize(itemView, 2);
                recyclerView.getRecycledViewPool().setMaxRecycledViews(VIEWTYPE_NORMAL, ++normalPoolCount);
                WeakReference<View> wrNormalView = new WeakReference<>(itemView);
                itemViews.add(wrNormalView);
                holder = new ImageGridHolder(itemView);
                break;
        }
        return holder;
    }

    /**
     * The data source walks every material; the callback decides when to stop and what to return.
     */
    public <ResultType> ResultType search(@NonNull MaterialSearchCallback<ResultType> callback) {
        return dataSource.search(callback);
    }

    /**
     * Rebinds each tracked view that still has a holder, at its current adapter position; views
     * reporting NO_POSITION are skipped. Posting defers the walk until after any layout pass in
     * progress.
     */
    @Override
    public void refreshVisibleItems() {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<View> v : itemViews) {
                        View vi = v.get();
                        if (vi != null) {
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(vi);
                            if (holder != null) {
                                BaseGridHolder mHolder = (BaseGridHolder) holder;
                                int pos = recyclerView.getChildAdapterPosition(vi);
                                if (pos != RecyclerView.NO_POSITION) {
                                    bindViewHolder(mHolder, pos);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int sectionPosition, boolean isExpanded) {
        bindTitle((SectionHolder) holder, sectionPosition, isExpanded);
    }

    /**
     * 加载模块数据
     *
     * @param catalog 模块类别
     */
    public void loadModules(MaterialCatalog catalog) {
        // Only reloads the data source; this method does not notify the adapter of the change.
        dataSource.loadCategory(catalog);
    }

    /**
     * Checks both the view type and the holder class, so a holder whose type and class disagree is
     * left unbound.
     */
    public void bindGridHolder(BaseGridHolder holder, int groupPosition, int childPosition, boolean isExpanded) {
        switch (holder.getItemViewType()) {
            case VIEWTYPE_STICKER:
                if (holder instanceof StickerGridHolder) {
                    bindPicItem((StickerGridHolder) holder, groupPosition, childPosition, isExpanded);
                }
                break;
            default:
                if (holder instanceof ImageGridHolder) {
                    bindGridItem((ImageGridHolder) holder, groupPosition, childPosition, isExpanded);
                }
                break;
        }
    }

    /**
     * Only titled headers, created in special-topic mode, get text. The first section hides its
     * top margin and every later section shows it. Placeholder headers are left as inflated.
     */
    public void bindTitle(SectionHolder holder, int sectionPosition, boolean isExpanded) {
        if (holder instanceof ModuleTitleHolder) {
            ModuleTitleHolder moduleTitleHolder = (ModuleTitleHolder) holder;
            if (sectionPosition == 0) {
                moduleTitleHolder.topMarginView.setVisibility(View.GONE);
            } else {
                moduleTitleHolder.topMarginView.setVisibility(View.VISIBLE);
            }
            moduleTitleHolder.nameView.setText(dataSource.getGroup(sectionPosition));
        }
    }

    public void setDataSource(MaterialDataSource<String, MaterialEntity> source) {
        this.dataSource = source;
    }

    /**
     * The auto-load flag is reused to choose the header style, and it affects only headers created
     * after the change.
     */
    @Override
    public void setAutoLoadEnabled(boolean isAutoLoadEnabled) {
        specialTopicMode = isAutoLoadEnabled;
    }

    /**
     * Finds the data source's own entity by id, which fills tmpPosition with its group and child,
     * and copies the four download fields into it. It then updates the UI and returns true; a null
     * entity or an unknown id returns false. Example: for status 1 with a registered plain bar,
     * the progress is set directly and a rebind is posted only if the bar is hidden. Any other
     * status always posts a rebind so the button and badge follow the new state.
     */
    public boolean updateMaterialState(MaterialEntity materialEntity) {
        if (materialEntity == null) {
            return false;
        }

        MaterialEntity dst = dataSource.findMaterial(materialEntity.getMaterialId(),
                tmpPosition);
        if (dst == null) {
            return false;
        }

        // When the caller passes the data source's own instance, its fields are already current,
        // so nothing is copied.
        if (dst != materialEntity) {
            dst.setDownloadedTime(materialEntity.getDownloadedTime());
            dst.setDownloadStatus(materialEntity.getDownloadStatus());
            dst.setDownloadProgress(materialEntity.getDownloadProgress());
            dst.setDownloadSession(materialEntity.getDownloadSession());
        }

        if (dst.getDownloadStatus() == 1) {
            // A material that is not currently bound to any bar has no entry, so progress for
            // off-screen items only updates the entity.
            ProgressBar progressBar = progressBars.get(materialEntity.getMaterialId());
            if (progressBar != null) {
                Debug.c(BaseExpandableRecycleListAdapter.TAG, "progress:" + materialEntity.getDownloadProgress());
                // Sticker bars update their progress text in place. Plain bars receive the raw
                // progress and, if still hidden, get a rebind that lets updateDownloadState show
                // them.
                if (progressBar instanceof DownloadingProgressBarWithText) {
                    ((DownloadingProgressBarWithText) progressBar).setDownloadingProgress(materialEntity.getDownloadProgress());
                } else {
                    progressBar.setProgress(materialEntity.getDownloadProgress());
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        // 进度条不可见时重新绑定该项
                        rebindItemAt(tmpPosition[0], tmpPosition[1]);
                    }
                }
            }
        } else {
            // 非下载中状态总是重新绑定
            rebindItemAt(tmpPosition[0], tmpPosition[1]);
        }
        return true;
    }

    /**
     * The tile type comes from each child's own category, so one group can contain both tile
     * sizes.
     */
    @Override
    public int getContentChildViewType(int groupPosition, int childPosition) {
        MaterialEntity materialEntity = dataSource.getChild(groupPosition, childPosition);
        return getCategoryType(materialEntity.getCategoryId());
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, boolean isExpanded) {
        bindGridHolder((BaseGridHolder) holder, groupPosition, childPosition, isExpanded);
    }

    @Override
    public int getDataCount() {
        return 4;
    }

    @Override
    public long getGroupId(int position) {
        return position;
    }

    public SectionHolder createTitleHolder(ViewGroup parent, int viewType) {
        SectionHolder holder;
        if (!specialTopicMode) {
            holder = new SectionHolder(LayoutInflater.from(context)
                    .inflate(MaterialCenterResources.LayoutIds.meitu_material_center__list_item_empty, parent, false));
        } else {
            holder = new ModuleTitleHolder(LayoutInflater.from(context)
                    .inflate(MaterialCenterResources.LayoutIds.meitu_material_center__item_special_topic_title, parent, false));
        }
        // Headers span all four columns whichever style is inflated.
        setHolderFullSpan(holder, true);
        return holder;
    }

    /**
     * Group ids are offset by the header count, so they follow any header rows.
     */
    @Override
    public long getContentGroupId(int dataOnlySectionPosition) {
        return getHeaderCount() + dataOnlySectionPosition;
    }

    /**
     * Child ids are just the index within the group, so the same ids repeat across groups.
     */
    @Override
    public long getContentChildId(int sectionPosition, int dataOnlyChildPosition) {
        return dataOnlyChildPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }

    /**
     * Four spans laid out vertically (orientation 1) with gap handling off; span sizes 2 and 1
     * give two normal or four sticker tiles per row. An IndexOutOfBoundsException thrown during
     * layout is printed and swallowed rather than propagated.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        StaggeredSpanSizeAbleGridLayoutManager layoutManager =
                new StaggeredSpanSizeAbleGridLayoutManager(4, 1) {
                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        try {
                            super.onLayoutChildren(recycler, state);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                };
        layoutManager.setGapStrategy(StaggeredSpanSizeAbleGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.setReverseLayout(false);
        return layoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createGridHolder(parent, viewType);
    }

    /**
     * Ready means a data source is set and it reports at least one new-flagged material. A loaded
     * catalog with no new items counts as not ready.
     */
    public boolean isDataReady() {
        if (dataSource == null || !dataSource.hasNewMaterials()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getGroupCount() {
        return dataSource.getGroupCount();
    }

    /**
     * Only the two listed source types expose a subcategory; any other source, including none,
     * yields null.
     */
    public SubCategoryEntity getCurrentSubCategory() {
        if (dataSource instanceof MaterialListModel) {
            return ((MaterialListModel) dataSource).getSubCategory();
        } else if (dataSource instanceof SingleCategoryMaterialSource) {
            return ((SingleCategoryMaterialSource) dataSource).getSubCategory();
        }
        return null;
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        private SectionHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header used in special-topic mode. Its description view is always hidden, and bindTitle
     * fills only the name and top margin.
     */
    private static class ModuleTitleHolder extends SectionHolder {
        private TextView nameView;
        private TextView descriptionView;
        private View topMarginView;

        private ModuleTitleHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.tv_material_manage_module_name);
            this.descriptionView =
                    (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.tv_material_manage_module_description);
            descriptionView.setVisibility(View.GONE);
            topMarginView = itemView.findViewById(MaterialCenterResources.IdRes2.v_material_center_module_item_top_margin);
        }
    }

    /**
     * Attached only to sticker pictures. It forwards the click to onItemClick unless the adapter
     * is read-only.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (readOnly) {
                return;
            }
            if (listener != null) {
                listener.onItemClick(v);
            }
        }
    }

    /**
     * Serves normal-tile pictures and buttons and sticker progress bars. It first clears the
     * entity's new flag and posts a rebind of the clicked holder so the badge refreshes. It then
     * routes by status: 2 goes to onChildClick, 1 does nothing, and any other status goes to
     * onItemLongClick.
     */
    private class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (readOnly) {
                return;
            }
            MaterialEntity materialEntity = (MaterialEntity) v.getTag(MaterialCenterResources.IdRes2.tag_material_show_material);
            if (materialEntity.isMaterialCenterNew()) {
                materialEntity.setMaterialCenterNew(false);

                final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag(MaterialCenterResources.IdRes2.tag_material_show_griditem);
                try {
                    //刷新被点击过的item
                    if (recyclerView != null) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The layout position is read when the runnable runs, so it
                                // reflects any layout that happened after the click.
                                bindViewHolder(holder, holder.getLayoutPosition());
                            }
                        });
                    }
                } catch (Exception e) {
                    Debug.b(e);
                }
            }

            if (materialEntity.getDownloadStatus() == 2
                    || materialEntity.getDownloadStatus() == 1) {
                if (materialEntity.getDownloadStatus() == 2) {
                    if (listener != null) {
                        listener.onChildClick(v);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onItemLongClick(v);
                }
            }
        }
    }

    /**
     * Bind state kept on each holder: row flags used for sizing, the download status at the last
     * bind (-1001 before the first bind), and the expanded flag that rebindItemAt passes back in.
     */
    public static class BaseGridHolder extends RecyclerView.ViewHolder {
        public boolean isFirstRow;
        public boolean isLastRow;
        public int downloadStatus = -1001;
        public boolean expanded;
        private TextView newBadge;

        private BaseGridHolder(View itemView) {
            super(itemView);
            this.newBadge = (TextView) itemView.findViewById(MaterialCenterResources.IdRes2.text_view_new);
        }
    }

    /**
     * Normal tile. The picture and the button share the download listener, so tapping the picture
     * routes by download status just as the button does. boundMaterialId is compared on each bind
     * to decide whether to resize and reload.
     */
    private class ImageGridHolder extends BaseGridHolder {
        public View rootView;
        public long boundMaterialId;
        public TextView nameView;
        private ImageView picView;
        private Button downloadButton;
        private ProgressBar progressBar;

        private ImageGridHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.picView =
                    (ImageView) this.rootView.findViewById(MaterialCenterResources.IdRes2.img_material_manage_gridItem_pic);
            picView.setOnClickListener(downloadClickListener);
            this.downloadButton = (Button) this.rootView.findViewById(MaterialCenterResources.IdRes2.gridItem_btn);
            downloadButton.setOnClickListener(downloadClickListener);
            this.progressBar = (ProgressBar) this.rootView.findViewById(MaterialCenterResources.IdRes2.gridItem_bar);
            this.nameView = (TextView) this.rootView.findViewById(MaterialCenterResources.IdRes2.material_name);

        }
    }

    /**
     * Sticker tile. The picture forwards taps to onItemClick, while the text progress bar acts as
     * the download or use control.
     */
    private class StickerGridHolder extends BaseGridHolder {
        public long boundMaterialId;
        private ImageView picView;
        private DownloadingProgressBarWithText downloadBar;
        private RelativeLayout downloadLayout;

        private StickerGridHolder(View itemView) {
            super(itemView);

            picView =
                    (ImageView) itemView.findViewById(MaterialCenterResources.IdRes2.gridItem_pic);
            picView.setOnClickListener(itemClickListener);
            downloadBar =
                    (DownloadingProgressBarWithText) itemView.findViewById(MaterialCenterResources.IdRes2.gridItem_bar);
            downloadBar.setOnClickListener(downloadClickListener);
            downloadLayout =
                    (RelativeLayout) itemView.findViewById(MaterialCenterResources.IdRes2.download_bar_layout);
        }
    }
}
