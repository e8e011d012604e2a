/*
 * Shows a horizontal list of mosaic pens with per-item download and selection state, and reports
 * chosen pens and colors to a host that implements MosaicPenListener. onCreate loads the default
 * thumbnail; onCreateView then builds the RecyclerView before initViews, which needs it for the
 * scroll toggler and also sets up the color picker. The overridden factory methods supply
 * adapters, a presenter, a readiness checker, action handlers and analytics callbacks. PenAdapter
 * places a more-materials entry first, pens in the middle and a manage entry last. Choosing the
 * pen with id 10070130 fades in the color chooser and pushes the current color, while other pens
 * hide it.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.library.uxkit.widget.HorizontalColorPicker;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.defaults.SubCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpCategoryListener;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpSelectionChecker;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.animation.RecyclerScrollToggler;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.List;

/**
 * A {@link Fragment} that shows a list of various mosaic pen for the user to choose from.
 * <p>
 * Activities that contain this fragment must implement the
 * {@link MosaicPenFragment.MosaicPenListener} interface
 * to handle interaction events.
 * <p>
 * Use the {@link MosaicPenFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MosaicPenFragment extends MaterialBaseFragment implements View.OnClickListener {

    /**
     * Host activity captured in onAttach when it implements MosaicPenListener; it stays null
     * otherwise, and every use checks for null first.
     */
    private MosaicPenListener penListener;
    /**
     * Used as the placeholder and error image for pen previews and as each pen icon's background;
     * loaded in onCreate.
     */
    @Nullable
    private Drawable defaultThumb;
    /**
     * Assigned in initViews and null until onCreateView runs. It is package-private so
     * SetDefaultColorRunnable can reset its index.
     */
    HorizontalColorPicker colorPicker;

    /**
     * Last expand status reported for the mosaic category: zero makes the more-materials badge
     * INVISIBLE and any other value shows it. It is reset to 0 after returning from request 237.
     */
    private int categoryIndex;

    /**
     * Parent of the color picker that setColorChooserVisible fades; while it is null, that method
     * does nothing.
     */
    private View colorChooserView;

    @SuppressWarnings("WeakerAccess")
    public MosaicPenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link MosaicPenFragment}.
     */
    public static Fragment newInstance() {
        Fragment fragment = new MosaicPenFragment();
        Bundle args = new Bundle();
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);//不需要下拉菜单
        // The same SubModule.MOSAIC id is sent again as an extra when onCategoryToggled opens the
        // materials view.
        args.putLong("long_arg_key_involved_sub_module", SubModule.MOSAIC.getSubModuleId());
        args.putBoolean("arg_key_animate_materials_prepared", false);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        view.findViewById(R.id.rl_drawer).setOnClickListener(this);
        // Needs viewModel.materialRecyclerView, so onCreateView must call initRecyclerView first.
        // The toggler is attached to that list's scrolling and drives the icon and drawer views.
        new RecyclerScrollToggler.Builder(viewModel.materialRecyclerView)
                .setFirstView(view.findViewById(R.id.iv_icon))
                .setSecondView(view.findViewById(R.id.rl_drawer))
                .setDuration(300)
                .setScale(1.1333333f)
                .setOffsetStart(6)
                .setOffsetEnd(90)
                .setOffsetHeight(30)
                .build().attachScrollListener();

        //下面是色彩选择器接初始化

        //颜色选择器的父容器
        colorChooserView = view.findViewById(R.id.ll_color_chooser);

        //手绘画笔颜色选择器
        colorPicker = (HorizontalColorPicker) view.findViewById(R.id.background_color_picker);
        //设置初始状态
        colorPicker.setColorIndex(1);
        colorPicker.setColorPreviewMode(2);
        colorPicker.setColorArray(BaseApplication.getApplication().getResources().obtainTypedArray(
                R.array.horizontal_color_picker_colors));
        // Computed after setColorArray so getColorCount reflects the loaded colors. The screen
        // width is split evenly: for example, 1080 pixels across 12 colors gives 90-pixel items,
        // and integer division drops any remainder.
        colorPicker.setColorItemWidth(DensityUtils.getScreenWidth() / colorPicker.getColorCount());
        colorPicker.setColorItemXOffset(0);
        colorPicker.setColorItemHeight(HorizontalColorPicker.DEFAULT_WIDTH);
        colorPicker.setColorItemMagnifyHeight(DensityUtils.dip2px(4.0f));
        // Only onColorSelected changes anything: it looks up the color at the chosen index and
        // forwards it to the host. onPreviewDismissed only logs.
        colorPicker.setListener(new HorizontalColorPicker.ColorPickerListener() {

            @Override
            public void onPreviewDismissed() {
                Debug.d("FragmentMosaicSelector", "onTextColorSelected");
            }

            @Override
            public void onColorSelected(HorizontalColorPicker picker, int colorIndex) {
                Debug.d("FragmentMosaicSelector", "onTextColorChanged: colorIndex: " + colorIndex);
                int color = colorPicker.getColorAt(colorIndex);
                if (penListener != null) {
                    penListener.onColorChanged(color);
                }
            }
        });
    }

    /**
     * Decides what to load into a pen icon. A downloaded online pen keeps its current image unless
     * it may be stale; an online pen not yet downloaded shows its remote preview; a built-in pen
     * loads its thumbnail from the app assets. An online, not-downloaded pen with no preview URL
     * gets no load at all.
     */
    private void bindPenPreview(ImageView penIcon, MosaicPen entity) {
        boolean updateImage;
        // Status 2 is the same state that isReady treats as usable for online materials.
        if (entity.getDownloadStatus() == 2 && entity.isOnline()) {
            //如果是已经下载了的联网素材，只有当缓存正确的前提下，我们才能直接应用缓存
            updateImage = false;
            String url = entity.getPreviewUrl();
            // If the preview URL is empty, updateImage stays false and nothing is loaded for this
            // pen.
            if (!TextUtils.isEmpty(url)) {
                // The tag holds the preview URL from the previous bind, so a different value means
                // this recycled view last showed another pen.
                if (!url.equals(penIcon.getTag(R.id.tag_material_preview_url))) {
                    updateImage = true;
                } else {
                    // Same pen as last time: reload only if the icon has no drawable or its bitmap
                    // fails BitmapHelper.isValid.
                    Drawable materialDrawable2 = penIcon.getDrawable();
                    if (materialDrawable2 == null) {
                        updateImage = true;
                    } else if (!BitmapHelper.isValid(((BitmapDrawable) materialDrawable2).getBitmap())) {
                        updateImage = true;
                    }
                }

            }
            if (updateImage) {
                // Loads the local thumbnail path with Glide's disk cache turned off. The preview
                // URL only serves as the identity check above.
                GlideHelper.withRetriever(getContext())
                        .load(entity.getThumbnailPath())
                        .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(defaultThumb).error(defaultThumb))
                        .into(penIcon);
            }
        } else {
            if (entity.isOnline() && !TextUtils.isEmpty(entity.getPreviewUrl())) {
                // The remote preview keeps Glide's default disk caching, unlike the two local
                // loads.
                GlideHelper.withRetriever(getContext())
                        .load(entity.getPreviewUrl())
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(defaultThumb).error(defaultThumb))
                        .into(penIcon);
            } else if (!entity.isOnline()) {
                GlideHelper.withRetriever(getContext())
                        .load("file:///android_asset/" + entity.getThumbnailPath())
                        .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(defaultThumb).error(defaultThumb))
                        .into(penIcon);
            }
        }

        //现在我们来处理预览图
        // Recorded after loading so the next bind can tell whether the same preview is already
        // shown; cleared for built-in pens so a recycled view keeps no stale URL.
        penIcon.setTag(R.id.tag_material_preview_url, entity.isOnline() ? entity.getPreviewUrl() : null);
    }

    // refreshes the item at position 0, the entrance to more materials
    void notifyMoreEntranceChanged() {
        // Calls that arrive before initRecyclerView, or before an adapter is set, refresh nothing.
        if (viewModel.materialRecyclerView != null && viewModel.materialRecyclerView.getAdapter() != null) {
            viewModel.materialRecyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    private void initRecyclerView(View view) {
        viewModel.materialRecyclerView = (RecyclerView) view.findViewById(R.id.mosaic_list_view);
        // Keeps at most one detached item view in the RecyclerView's own cache.
        viewModel.materialRecyclerView.setItemViewCacheSize(1);
        // With change animations off, notifyItemChanged rebinds a row in place instead of
        // crossfading it, for example on badge or progress updates.
        if (viewModel.materialRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) viewModel.materialRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        //init layoutManager
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setScrollSpeed(500.0f);

        viewModel.materialRecyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> subCategoryEntityList, int currentMaterialId) {
        return new CategoryAdapter(subCategoryEntityList, currentMaterialId);
    }

    @NonNull
    @Override
    public SubCategoryAdapter createSubCategoryAdapter(SubCategoryEntity entity, int defaultMaterialId) {
        return new PenAdapter(entity, defaultMaterialId);
    }

    @Override
    public void onCategoryUpdated(Category category, int categoryExpandStatus) {
        super.onCategoryUpdated(category, categoryExpandStatus);
        // Only the mosaic category matters here. Its expand status becomes categoryIndex, and the
        // first row is refreshed through execute so its badge matches.
        if (category.equals(Category.MOSAIC)) {
            categoryIndex = categoryExpandStatus;
            execute(NotifyAdapterRunnable.create(this));
        }
    }

    @Override
    public boolean redirectToMaterial(long categoryId, long[] materialIds) {
        // Runs the base redirect first, then tells the host its selection is cleared. The base
        // result is returned whether or not a listener exists.
        boolean result = super.redirectToMaterial(categoryId, materialIds);
        if (penListener != null) {
            penListener.onSelectionCleared();
        }
        return result;
    }

    /**
     * Applies a material as the current pen. It returns true only for a MosaicPen when a host
     * listener is attached; otherwise it returns false and changes nothing.
     */
    public boolean onMaterialSelected2(MaterialEntity material) {
        if (material instanceof MosaicPen && penListener != null) {
            MosaicPen pen = (MosaicPen) material;
            penListener.onPenSelected(pen);

            // the pen with this material id draws in the color chosen by the user
            if (pen.getMaterialId() == 10070130L) {
                setColorChooserVisible(true);
                // Sends the picker's current color at once, so the host draws with it without
                // waiting for a new color choice.
                notifyColorChanged();
            } else {
                setColorChooserVisible(false);
            }

            return true;
        }

        return false;
    }

    @Nullable
    public String getColorHex() {
        // Masks off the alpha byte and prints six upper-case hex digits. For example, 0xFF1A2B3C
        // becomes #1A2B3C and 0x80000005 becomes #000005.
        return String.format("#%06X", (0xFFFFFF & colorPicker.getCurrentColor()));
    }

    /**
     * Fades over 200 ms. The view becomes VISIBLE when a fade-in starts and GONE only after a
     * fade-out ends, so the fade itself stays visible.
     */
    public void setColorChooserVisible(final boolean visible) {
        if (colorChooserView != null) {
            colorChooserView.animate().alpha(visible ? 1.0f : 0.0f)
                    .setInterpolator(new DecelerateInterpolator(2.0f))
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (visible) {
                                colorChooserView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!visible) {
                                colorChooserView.setVisibility(View.GONE);
                            }
                        }
                    }).start();
        }
    }

    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                // Built-in materials are ready at once; online ones only when their download
                // status is 2.
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity material) {
                // Routes to onMaterialSelected2, so the pen is applied, and the result is true
                // only for a MosaicPen with a host listener attached.
                return MosaicPenFragment.this.onMaterialSelected2(material);
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        // The fragment is passed twice: as the owner that MaterialCallback posts work to, and as
        // the base view.
        return new MaterialCallback(this, this);
    }

    public void notifyColorChanged() {
        // Either field may be missing, before onAttach finds a listener or before onCreateView
        // creates the picker; then the call does nothing.
        if (penListener != null && colorPicker != null) {
            penListener.onColorChanged(colorPicker.getCurrentColor());
        }
    }

    @NonNull
    @Override
    public CategoryActionHandler createCategoryActionHandler() {
        return new NoOpSelectionChecker() {
            @Override
            public boolean onCategoryShown(Category category, long subcategoryId) {
                // Opens the material manager only if the list holds at least one downloaded online
                // pen; otherwise it shows a toast and returns false.
                if (getSafeActivity() == null) {
                    return false;
                }
                SubCategoryAdapter adapter = (SubCategoryAdapter) viewModel.materialRecyclerView.getAdapter();
                boolean hasEntity = false;
                if (adapter != null && adapter.getMaterials() != null) {
                    // Every item is cast to MosaicPen, so the adapter's materials must all be
                    // mosaic pens.
                    for (Object item : adapter.getMaterials()) {
                        MosaicPen entity = (MosaicPen) item;
                        if (entity.isOnline() && entity.getDownloadStatus() == 2) {
                            hasEntity = true;
                            break;
                        }
                    }
                }

                if (!hasEntity) {
                    ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication()
                            .getString(R.string.material_manager_no_material_toast));
                    return false;
                }
                Intent intent = new Intent();
                String modularIdentify = String.valueOf(1007L);
                if (!TextUtils.isEmpty(modularIdentify)) {

                    intent.putExtra("fromMaterialCenter", false);
                    //指定哪种素材
                    try {
                        intent.putExtra("typeId", Long.parseLong(modularIdentify));
                    } catch (Exception e) {
                        Debug.w(e);// modularIdentify不是数字，处理为None
                    }

                    intent.putExtra("key_enter_from_value_for_statistics", 65537);

                    // Request code 238 marks this launch. If the module cannot be started, a toast
                    // appears and the method still returns true.
                    if (!MaterialLauncher.startMaterialManagerForResult(MosaicPenFragment.this, intent, 238)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }

            @Override
            public boolean onCategoryToggled(Category category, long subcategoryId) {
                //start material center
                if (getSafeActivity() == null) {
                    return false;
                }
                Intent intent = new Intent();
                intent.putExtra("source", false);//从编辑界面跳转
                intent.putExtra("typeId", category.getCategoryId());//直接指定到该二级主题
                intent.putExtra("extra_title", getString(R.string.mainmenu_mosaic));//指定title

                intent.putExtra("intent_extra_request_more_material", true);
                intent.putExtra("intent_extra_sub_module_id", SubModule.MOSAIC.getSubModuleId());
                intent.putExtra("key_enter_from_value_for_statistics", 65537);
                intent.putExtra("key_enter_from_value_for_show_type", 1);
                if (!MaterialLauncher.startMaterialsViewForResult(MosaicPenFragment.this, intent, 237)) {
                    Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从素材中心返回之后，更多入口不再显示新素材红点
        if (requestCode == 237) {
            // The badge change shows up at the next bind of the first row, because no refresh is
            // requested here.
            categoryIndex = 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves penListener null, and every callback
        // to it is then skipped.
        if (context instanceof MosaicPenListener) {
            penListener = (MosaicPenListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer behaves like toggling the mosaic category with its default sub-category. It
        // then calls onCategoryCollapsed with null, which the callbacks built in createCallbacks
        // ignore except to log.
        if (v.getId() == R.id.rl_drawer) {
            //这里处理和点击分类下拉菜单是一样的行为
            getCategoryActionHandler().onCategoryToggled(Category.MOSAIC,
                    getPresenter().getDefaultSubCategoryId());

            //便于累计点击使用机 次数
            getCallbacks().onCategoryCollapsed(null);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment from the application context. onCreate runs before
        // onCreateView, so holders created later can use it.
        defaultThumb = ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_embellish__default_thumb);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_mosaic__fragment_mosaic_selector, container, false);
        view.setBackgroundDrawable(null);

        // Order matters: initViews builds the scroll toggler on the RecyclerView that
        // initRecyclerView sets up.
        initRecyclerView(view);
        initViews(view);

        return view;
    }

    @NonNull
    @Override
    public MaterialActionCallbacks createCallbacks() {
        // Analytics only: opening a material, expanding the category and collapsing it each log
        // one event.
        return new NoOpCategoryListener() {
            @Override
            public void onMaterialOpened(MaterialEntity material) {
                EventLogger.onEvent(AnalyticsConfig.MATERIAL_DOWNLOAD, "下载入口", "单个素材选择栏");
            }

            @Override
            public void onCategoryExpanded(Category category) {
                super.onCategoryExpanded(category);
                EventLogger.onEvent(AnalyticsConfig.MATERIAL_BUTTON_CLICK, "按钮点击", "马赛克");
            }

            @Override
            public void onCategoryCollapsed(Category category) {
                EventLogger.onEvent(AnalyticsConfig.MORE_MATERIAL_CLICK, "更多素材点击", "马赛克");
            }
        };
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface MosaicPenListener {
        /**
         * Called from onMaterialSelected2 with the pen the user chose.
         */
        void onPenSelected(MosaicPen pen);

        /**
         * Receives a color int when the user picks a color, or when the color pen is chosen.
         */
        void onColorChanged(int color);

        /**
         * Called after redirectToMaterial so the host can drop its current pen.
         */
        void onSelectionCleared();
    }


    /**
     * Adds two rows around the base adapter's materials: the more-materials entry at position 0
     * and the manage entry at the last position.
     */
    private class PenAdapter extends SubCategoryAdapter {

        private View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public boolean shouldHandleClick(View row) {
                return true;
            }

            @Override
            public void onItemClickHandled(View view, int position, MaterialAdapter adapter, boolean clickCurrentSelectedItem) {
                // Nothing to do without an adapter.
                if (adapter == null) {
                    return;
                }
                if (position == 0) {
                    GotoViewHolder holder = (GotoViewHolder) viewModel.materialRecyclerView.getChildViewHolder(
                            view);
                    // Only this view's badge is hidden; categoryIndex is untouched, so the next
                    // bind of position 0 sets the badge from it again.
                    if (holder.hasNewBadge.getVisibility() == View.VISIBLE) {
                        holder.hasNewBadge.setVisibility(View.GONE);
                    }
                } else {
                    MosaicPen selectedMaterial2 = (MosaicPen) getPresenter().getSelectedMaterial();
                    // Clicking the already selected pen re-applies it when it is usable, meaning
                    // built in or online with status 2, the same test isReady uses.
                    if (clickCurrentSelectedItem && selectedMaterial2 != null
                            && (!selectedMaterial2.isOnline() || selectedMaterial2.getDownloadStatus() == 2)) {
                        onMaterialSelected2(selectedMaterial2);//重复进入,可自动改变
                    }
                }

            }
        };

        PenAdapter(SubCategoryEntity data, int type) {
            super(data, type);

        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // View type 3 builds a full pen row, type 2 the manage entry, and any other type the
            // more-materials entry.
            if (viewType == 3) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_mosaic__material_item, parent, false);
                inflate.setBackgroundDrawable(null);
                PenViewHolder holder = new PenViewHolder(inflate, itemClickListener);
                holder.selectedMark = (ImageView) inflate.findViewById(R.id.view_selected);
                holder.penIcon = (ImageView) inflate.findViewById(R.id.iv_mosaic_icon);
                holder.penIcon.setBackgroundDrawable(defaultThumb);
                holder.downloadProgress = (CircleProgressBar) inflate.findViewById(R.id.download_progress_view);
                holder.downloadProgress.setSurroundingPathColor(Color.parseColor("#FD4965"));
                holder.downloadProgress.setSurroundingPathType(2);
                holder.downloadAvailable = inflate.findViewById(R.id.iv_download_available);
                holder.statusBar = (ImageView) inflate.findViewById(R.id.iv_status_bar);
                holder.colorChooserIcon = (ImageView) inflate.findViewById(R.id.iv_color_chooser);

                // Groups the download-available icon and the progress ring so a bind can show one
                // of them, or neither by passing null.
                holder.downloadWrapper = new SubViewAnimator(holder.toString());
                holder.downloadWrapper.wrapUi(R.id.iv_download_available, holder.downloadAvailable)
                        .wrapUi(R.id.download_progress_view, holder.downloadProgress);
                return holder;
            } else if (viewType == 2) {
                // The manage row reuses PenViewHolder but fills none of its fields; onBindItem
                // returns before touching them for type 2.
                return new PenViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.meitu_mosaic__material_manage, parent, false), itemClickListener);
            } else {
                View inflate = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.meitu_mosaic__goto_materialcenter, parent, false);
                GotoViewHolder viewHolder = new GotoViewHolder(inflate, itemClickListener);
                viewHolder.hasNewBadge = (ImageView) inflate.findViewById(R.id.has_new_materials);
                return viewHolder;
            }
        }

        @Override
        public void onBindItem(ItemViewHolder holder, int position) {
            super.onBindItem(holder, position);
            if (holder.itemView != null) {
                // Every row gets its position as a tag. Pen rows then reset their selection mark,
                // color icon, status badge, download state and preview on each bind, because
                // holders are recycled.
                holder.itemView.setTag(position);
            }
            if (getItemViewType(position) == 2) {
                return;
            } else if (getItemViewType(position) == 4) {
                GotoViewHolder holder1 = (GotoViewHolder) holder;
                // INVISIBLE rather than GONE keeps the entry's layout the same whether or not the
                // badge shows.
                holder1.hasNewBadge.setVisibility(categoryIndex == 0 ? View.INVISIBLE
                        : View.VISIBLE);
                return;
            }

            PenViewHolder penViewHolder = (PenViewHolder) holder;
            // Pen rows come after the header rows, so the material index is the position minus
            // getHeaderCount().
            MosaicPen entity = (MosaicPen) getMaterials().get(position
                    - getHeaderCount());

            if (penViewHolder.itemView != null) {
                penViewHolder.itemView
                        .setTag(R.id.tag_material_show_materialid,
                                entity.getMaterialId());
            }

            if (position == getSelectedPosition()) {
                penViewHolder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                penViewHolder.selectedMark.setVisibility(View.INVISIBLE);
            }

            if (penViewHolder.colorChooserIcon != null) {
                // Only the color pen shows the chooser icon; other pens clear the drawable so a
                // recycled row keeps no stale icon.
                if (entity.getMaterialId() == 10070130L) {
                    penViewHolder.colorChooserIcon.setImageResource(R.drawable.meitu_embellish__ic_color_chooser);
                    penViewHolder.colorChooserIcon.setVisibility(View.VISIBLE);
                } else {
                    penViewHolder.colorChooserIcon.setImageDrawable(null);
                    penViewHolder.colorChooserIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Type 2 shows the limit badge, type 1 shows the new badge only when isNew, and type 0
            // or any other value shows none.
            boolean showStatusBar = false;
            if (position != 0) {
                //noinspection SwitchStatementWithoutDefaultBranch
                switch (entity.getMaterialType()) {
                    case 2:
                        penViewHolder.statusBar.setBackgroundResource(R.drawable.material_limit);
                        showStatusBar = true;
                        break;
                    case 0:
                        showStatusBar = false;
                        break;
                    case 1:
                        if (entity.isNew()) {
                            penViewHolder.statusBar.setBackgroundResource(R.drawable.material_new);
                            showStatusBar = true;
                        }
                        break;
                }
            }
            if (showStatusBar) {
                penViewHolder.statusBar.setVisibility(View.VISIBLE);
            } else {
                penViewHolder.statusBar.setVisibility(View.GONE);
            }

            //Process download
            if (entity.isOnline() && entity.getDownloadStatus() != 2) {//在线的
                //noinspection SwitchStatementWithoutDefaultBranch
                switch (entity.getDownloadStatus()) {
                    // Statuses -1, 0 and 3 show the download icon, and 1 shows the ring with the
                    // current progress. Any other value leaves the wrapper as it was.
                    case -1:
                    case 0:
                    case 3:
                        //未下载
                        penViewHolder.downloadWrapper.selectSubView(penViewHolder.downloadAvailable);
                        break;
                    case 1:
                        penViewHolder.downloadProgress.setProgress(entity.getDownloadProgress());
                        penViewHolder.downloadWrapper.selectSubView(penViewHolder.downloadProgress);
                        break;
                }
            } else {
                // Downloaded and built-in pens show neither download view.
                penViewHolder.downloadWrapper.selectSubView(null);
            }

            //bind preview，也包括默认的图片
            bindPenPreview(penViewHolder.penIcon, entity);
        }

        @Override
        public int getItemCount() {
            // Two rows beyond the base count: for example, a base of 5 gives 7 rows, with position
            // 0 as type 4, positions 1 to 5 as type 3 and position 6 as type 2.
            return super.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Depends on getItemCount, so the last position always maps to the manage entry even
            // when the list is empty.
            if (position == 0) {
                return 4;
            } else if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Routes creation through createItemViewHolder so all row types are built in one
            // place.
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * Its fields are filled only for type 3 rows; the manage row leaves them null.
     */
    private static class PenViewHolder extends ItemViewHolder {

        ImageView selectedMark;
        ImageView penIcon;
        CircleProgressBar downloadProgress;
        View downloadAvailable;
        ImageView statusBar;
        ImageView colorChooserIcon;
        SubViewAnimator downloadWrapper;

        PenViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView, clickListener);
        }
    }

    private static class GotoViewHolder extends ItemViewHolder {

        /**
         * Set in createItemViewHolder, shown or hidden on bind from categoryIndex, and hidden on
         * click.
         */
        ImageView hasNewBadge;

        GotoViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView, clickListener);
        }
    }
}
