/*
 * Lists AR operate stickers in a horizontal RecyclerView, applies the selected sticker to the
 * camera activity and drives a face-lift intensity seek bar. onMaterialsLoaded hands loaded
 * materials to the exposure scroll listener and schedules StickerSelectRunnable for the
 * bottom-menu callback, while ArStickerAdapter binds each item's download, badge and thumbnail
 * state. The item click listener's onItemClickHandled calls selectMaterial, which applies the
 * sticker through the activity and has the ArStickerSelectorFragment select its default material.
 * The activity field is set only in onViewCreated, so each use null-checks it; two CameraSettings
 * options registered in onCreate feed onValueChanged, and the seek bar writes intensity back.
 */
package com.renvozo.app.meitucamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.controller.album.BottomMenuController;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.meitucamera.stats.MaterialScrollListener;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.click.FastClickChecker;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;

import java.util.List;

/**
 * AR动态贴纸Fragment
 */
public class ArOperateSelectorFragment extends MaterialBaseFragment implements Option.OptionListener {

    //参数调节千变万化，没有进度时隐藏
    View seekBarLayout;
    /**
     * Shared placeholder and error image for every item thumbnail, created in onCreate from the
     * application context before any item is bound.
     */
    private Drawable placeholderDrawable;
    /**
     * Glide corner-rounding transform used by every thumbnail load; its radius is fixed once in
     * initDrawables.
     */
    private com.bumptech.glide.load.resource.bitmap.RoundedCorners roundedTransform;
    /**
     * One listener instance for the list: onMaterialsLoaded gives it the category's materials, and
     * onPause asks it to report exposure.
     */
    private final MaterialScrollListener scrollListener = new MaterialScrollListener();

    /**
     * Both views stay null until onCreateView, while the options are registered in onCreate, so
     * onValueChanged and updateFaceTuneIcon check them for null.
     */
    private ImageView faceAdjustIndicator;
    private SeekBar seekBar;

    /**
     * Camera activity, assigned in onViewCreated and also read by ActivityRefreshRunnable; it is
     * null before then, so every caller checks it.
     */
    ActivityCamera activity;

    /**
     * Bottom-menu callback that StickerSelectRunnable hands the AR sticker subcategory to; when
     * null, that runnable does nothing.
     */
    BottomMenuController stickerCallback;

    /**
     * Sets the base fragment's arguments: no subcategory list, no prepared-materials animation,
     * independent initial visibility, the camera sticker sub-module, and the AR operate category's
     * default subcategory as the initial one. The camera id is stored next to them under its own
     * key.
     */
    public static ArOperateSelectorFragment newInstance(int cameraId) {
        ArOperateSelectorFragment fragment = new ArOperateSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        bundle.putBoolean("arg_key_animate_materials_prepared", false);
        bundle.putBoolean("arg_key_initial_visibility_independent", true);
        bundle.putLong("long_arg_key_involved_sub_module", SubModule.CAMERA_STICKER.getSubModuleId());
        bundle.putLong("arg_key_initial_selected_subcategory_id", Category.CAMERA_AR_OPERATE_STICKER
                .getDefaultSubCategoryId());
        bundle.putInt("key_camera_variant", cameraId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * After the base handling, only a non-null material with download status 2 gets
     * initExtraFieldsIfNeed; any other update, including a null entity, goes to the base class
     * alone.
     */
    @Override
    public void onMaterialUpdated(long updatedMaterialCount, MaterialEntity materialEntity) {
        super.onMaterialUpdated(updatedMaterialCount, materialEntity);

        // 2: 已下载
        if (materialEntity != null && materialEntity.getDownloadStatus() == 2) {
            materialEntity.initExtraFieldsIfNeed();
        }
    }


    /**
     * Accepts null; clearing the callback makes later StickerSelectRunnable runs do nothing.
     */
    public void setStickerCallback(@Nullable BottomMenuController stickerCallback) {
        this.stickerCallback = stickerCallback;
    }

    /**
     * Checker the base fragment uses to decide readiness and to apply materials.
     */
    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                // Built-in materials are always ready; an online one is ready only once its
                // download status is 2.
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity target) {
                // Runs the full apply path through selectMaterial, so this call changes the camera
                // sticker; it returns false only for a non-null material that is not a
                // CameraSticker.
                return selectMaterial(target);
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultSubCategoryId() {
                return Category.CAMERA_AR_OPERATE_STICKER.getDefaultSubCategoryId();
            }

            @Override
            public long findSubCategoryIdOf(long materialId) {
                // No material id maps to a subcategory here; every lookup returns -1.
                return -1;
            }
        };
    }

    /**
     * photoRatio changes swap the face-tune icon and thumb via updateFaceTuneIcon,
     * arFaceLiftIntensity changes move the seek bar, and every other option is ignored.
     */
    @Override
    public void onValueChanged(Option option) {
        if (option == CameraSettings.photoRatio) {
            updateFaceTuneIcon(option.getFloatValue());
        } else if (option == CameraSettings.arFaceLiftIntensity) {
            if (seekBar != null) {
                seekBar.setProgress(option.getIntValue());
            }
        }
    }

    /** The AR operate list is drawn again, so the new flags follow the data (cleared by the bottom menu). */
    public void refreshOperateNewFlag() {
        getPresenter().notifyAdaptersChanged();
    }

    public void fadeSeekBarLayout() {
        // The cast requires the selected material, when there is one, to be a CameraSticker.
        CameraSticker sticker = (CameraSticker) getPresenter().getSelectedMaterial();
        // Same rule as FaceAdjustVisibilityRunnable but animated: the row fades in for a non-null,
        // face-lift-adjustable sticker other than id 200190000 and fades out in every other case,
        // including no selection.
        if (sticker != null && sticker.getMaterialId() != 200190000 && sticker.isFaceLiftParamAdjustable()) {
            if (seekBarLayout != null) {
                AnimationUtils2.showWithAnimation(seekBarLayout, CameraResources.AnimationRes.uxkit_anim__fade_in_quick50, 0);
            }
        } else {
            if (seekBarLayout != null) {
                AnimationUtils2.hideWithAnimation(seekBarLayout, CameraResources.AnimationRes.uxkit_anim__fade_out_quick50, 0);
            }
            return;
        }
    }

    /**
     * Only an exact ratio of 1 picks the dark indicator and red thumb; any other value, such as
     * 0.75, picks the regular pair. Each view is skipped while it is still null.
     */
    public void updateFaceTuneIcon(float aspectFloat) {
        if (aspectFloat == 1) {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(CameraResources.DrawableIds.meitu_camera__ar_face_tune_dark);
            }
            if (seekBar != null) {
                seekBar.setThumb(ContextCompat.getDrawable(BaseApplication.getApplication(), CameraResources.DrawableIds
                        .meitu_camera__seekbar_thumb_red));
            }
        } else {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(CameraResources.DrawableIds
                        .meitu_camera__ar_face_tune);
            }
            if (seekBar != null) {
                seekBar.setThumb(ContextCompat.getDrawable(BaseApplication.getApplication(), CameraResources.DrawableIds
                        .meitu_camera__seekbar_thumb));
            }
        }
    }

    /**
     * Categories use the default adapter; the AR-specific binding lives in the subcategory
     * adapter.
     */
    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> subCategories, int subModuleId) {
        return new CategoryAdapter(subCategories, subModuleId);
    }

    @Nullable
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategoryEntity, int subModuleId) {
        // Every subcategory's materials are bound through ArStickerAdapter.
        return new ArStickerAdapter(subCategoryEntity, subModuleId);
    }

    @Override
    public void onCategoryUpdated(Category category, int subModuleId) {
        super.onCategoryUpdated(category, subModuleId);
        // Only an update to the AR operate category triggers a refresh, posted with runOnUiThread
        // so refreshStickerList runs on the main thread whichever thread this callback arrives on.
        if (category.getCategoryId() == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId() && activity != null) {
            activity.runOnUiThread(ActivityRefreshRunnable.create(this));
        }
    }

    @Override
    public boolean redirectToMaterial(long subCategoryId, long[] materialArray) {
        Debug.debug("MaterialRedirect", "doMaterialRedirect: subCategoryId: " + subCategoryId);
        // The base redirect runs first, and its result is returned unchanged; the rest only clears
        // the new badge on the target.
        boolean jump = super.redirectToMaterial(subCategoryId, materialArray);
        if (viewModel.materialAdapter != null && viewModel.materialAdapter.getMaterials() != null) {
            if (activity != null) {
                // Sent with false whenever the adapter and its list exist, even when no material
                // array was given.
                activity.onFragmentStateChanged("FragmentAROperateSelector", false);
            }
            if (materialArray != null) {
                // Only the first requested material id is looked up, and the position is used only
                // if isValidPosition accepts it.
                int position = MaterialAdapter.findPositionById(viewModel.materialAdapter
                        .getMaterials(), materialArray[0], true);
                if (viewModel.materialAdapter.isValidPosition(position)) {
                    CameraSticker sticker = (CameraSticker) viewModel.materialAdapter.getMaterials()
                            .get(position);
                    // A new sticker is marked read in the material center, its flag is cleared
                    // locally and just that item is rebound, so the badge goes without a full
                    // refresh.
                    if (sticker != null && sticker.isMaterialCenterNew()) {
                        MaterialCenterDataManager
                                .markMaterialsRead(new long[]{sticker.getMaterialId()});
                        sticker.setMaterialCenterNew(false);
                        viewModel.materialAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
        return jump;
    }

    /**
     * 应用指定的AR贴纸，非贴纸素材返回false
     *
     * @param selectedMaterial
     * @return 非贴纸素材时为false
     */
    public boolean selectMaterial(MaterialEntity selectedMaterial) {
        // Returns true for any CameraSticker and for null, and false only for another material
        // type. A sticker's extra fields are initialised before it is applied, and applying, for a
        // sticker or for null, happens only with an activity attached.
        if (selectedMaterial != null && selectedMaterial instanceof CameraSticker) {
            CameraSticker cameraSticker = (CameraSticker) selectedMaterial;
            cameraSticker.initExtraFieldsIfNeed();
            if (activity != null) {
                activity.applySticker(cameraSticker, Category.CAMERA_AR_OPERATE_STICKER);
                // After applying, the AR sticker selector is moved to its default material and its
                // seek bar is hidden.
                removeCurrentMaterial();
            }
        } else if (selectedMaterial == null) {
            if (activity != null) {
                // Null clears the AR operate sticker on the activity.
                activity.applySticker(null, Category.CAMERA_AR_OPERATE_STICKER);
                removeCurrentMaterial();
                return true;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        // Each visibility change re-evaluates the face-lift row through
        // FaceAdjustVisibilityRunnable, after the base handling.
        scheduleVisibilityUpdate();
    }

    @Override
    public boolean onMaterialsLoaded(boolean updated, long updatedMaterialCount, List<SubCategoryEntity> subCategoryContainMaterial) {
        boolean result = super.onMaterialsLoaded(updated, updatedMaterialCount, subCategoryContainMaterial);

        // Only the first subcategory whose category id is the AR operate category is used; the
        // loop stops there even when it has no materials, and the base result is returned
        // unchanged.
        if (subCategoryContainMaterial != null) {
            for (SubCategoryEntity category : subCategoryContainMaterial) {
                if (category != null && category.getCategoryId() == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId()) {
                    List<MaterialEntity> materialEntities = category.getMaterials();
                    // The scroll listener gets that subcategory's list, which may be null or
                    // empty, for exposure tracking.
                    scrollListener.setMaterials(materialEntities);
                    if ((materialEntities != null) && (materialEntities.size() > 0) && (category instanceof
                            SubCategoryCameraARSticker)) {
                        // The bottom-menu callback is reached only for a non-empty list in a
                        // SubCategoryCameraARSticker, and the work goes through execute rather
                        // than running inline.
                        execute(StickerSelectRunnable.create(this, (SubCategoryCameraARSticker) category));
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 移除AR贴纸
     */
    private void removeCurrentMaterial() {
        // Does nothing without an activity, without an ArStickerSelectorFragment, or when that
        // selector has no default material; otherwise the selector's presenter selects the default
        // and its seek bar is hidden.
        if (activity != null) {
            ArStickerSelectorFragment selectorFragment = activity.getArStickerSelector();
            if (selectorFragment != null) {
                MaterialEntity materialEntity = selectorFragment.findDefaultMaterial();
                if (materialEntity != null) {
                    selectorFragment.getPresenter().selectMaterialEntity(materialEntity);
                    selectorFragment.hideSeekBar();
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawables and the corner transform are built here, before onCreateView, so the first
        // bind already has them.
        initDrawables();
        // Registering both options routes their later changes to onValueChanged.
        registerOption(CameraSettings.photoRatio).registerOption(CameraSettings.arFaceLiftIntensity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(CameraResources.LayoutIds.meitu_camera__fragment_ar_operate_selector, container, false);
        initSeekBarLayout(root);
        RecyclerView recyclerView = (RecyclerView) root
                .findViewById(CameraResources.IdIds.ar_operate_recyclerview);
        // Stored in the view model because shouldHandleClick maps clicked views to adapter
        // positions through it.
        viewModel.materialRecyclerView = recyclerView;
        // Keeps one off-screen item view cached for reuse without rebinding.
        recyclerView.setItemViewCacheSize(1);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged for download progress or the new badge
        // redraws the item in place instead of cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Only the last adapter item gets a right offset, 18dp in pixels; at a density of
                // 3 that is 54px. Other items keep zero offsets.
                if (pos == state.getItemCount() - 1) {
                    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources()
                            .getDisplayMetrics());
                    outRect.right = size;
                }
            }
        });

        MTLinearLayoutManager mtLinearLayoutManager = new MTLinearLayoutManager(getActivity());
        mtLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mtLinearLayoutManager.setScrollSpeed(500);
        recyclerView.setLayoutManager(mtLinearLayoutManager);

        // The same listener instance receives material lists in onMaterialsLoaded and reports
        // exposure in onPause.
        recyclerView.addOnScrollListener(scrollListener);
        return root;
    }


    private void initSeekBarLayout(final View root) {
        seekBarLayout = root.findViewById(CameraResources.IdIds.rlayout_seekbar);
        faceAdjustIndicator = (ImageView) root.findViewById(CameraResources.IdIds.face_adjust_indicator);
        seekBar = (SeekBar) root.findViewById(CameraResources.IdIds.seekbar);
        // Progress runs from 0 to 100 and is seeded from the stored intensity on the next line.
        seekBar.setMax(100);
        seekBar.setProgress(CameraSettings.arFaceLiftIntensity.getIntValue());
        seekBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication
                .getApplication(), CameraResources.DrawableIds
                .meitu_camera__seekbar_color_pure_red_drawable));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags notify the activity, with a second argument of 0; programmatic
                // setProgress calls from onValueChanged or onHiddenChanged skip it.
                if (fromUser && activity != null) {
                    activity.onFaceLiftIntensityChanged(progress, 0);
                }
                // The setting is written on every change, from the user or not, so it holds the
                // bar's current position.
                CameraSettings.arFaceLiftIntensity.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch start and stop send the current progress with 2 and 1, around the drag
                // updates that send 0.
                if (activity != null) {
                    activity.onFaceLiftIntensityChanged(seekBar.getProgress(), 2);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity != null) {
                    activity.onFaceLiftIntensityChanged(seekBar.getProgress(), 1);
                }
            }
        });
        // Sets the icon and thumb for the ratio stored now; later ratio changes arrive through
        // onValueChanged.
        updateFaceTuneIcon(CameraSettings.photoRatio.getFloatValue());
    }

    /**
     * AR子素材适配器
     */
    private class ArStickerAdapter extends MaterialAdapter {
        /**
         * One click listener shared by every item: onItemClickHandled applies a sticker, and
         * shouldHandleClick filters clicks and clears new badges.
         */
        private OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public void onItemClickHandled(final View view, final int position, MaterialAdapter adapter, boolean alreadyDownloaded) {
                // View type 3 is what getItemViewType returns for every position here.
                if (adapter != null && adapter.getItemViewType(position) == 3) {
                    // Acts on the presenter's currently selected sticker, not on the material at
                    // position; the cast and the calls below expect one to be selected.
                    CameraSticker sticker = (CameraSticker) getPresenter().getSelectedMaterial();
                    // Nothing is applied until the sticker is built in or has download status 2.
                    if (!sticker.isOnline() || sticker.getDownloadStatus() == 2) {
                        // Multi-package stickers call updateInnerARIndex(true) before each
                        // reapply, couple stickers are reapplied as they are, and any other
                        // sticker is applied only when the click reports it already downloaded.
                        if (sticker.isMultipleARPackage()) {
                            //多AR包，下次切换到下一个
                            sticker.updateInnerARIndex(true);
                            // Each applying branch first logs the same show event with the
                            // material id.
                            EventLogger.logEvent(CameraStatsEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(sticker.getMaterialId()));
                            selectMaterial(sticker);
                        } else if (sticker.isCouplePackage()) {
                            //情侣相机类型
                            EventLogger.logEvent(CameraStatsEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(sticker.getMaterialId()));
                            selectMaterial(sticker);
                        } else if (alreadyDownloaded) {
                            EventLogger.logEvent(CameraStatsEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(sticker.getMaterialId()));
                            //其它类型
                            selectMaterial(sticker);
                        }
                    }
                }
            }

            @Override
            public boolean shouldHandleClick(View view) {
                // A click that isFastClick(50) flags is dropped before any state changes.
                if (FastClickChecker.isFastClick(50)) {
                    return false;
                }

                // NO_POSITION, -1, comes back for a view no longer bound to the adapter and is
                // refused below.
                final int pos = viewModel.materialRecyclerView.getChildAdapterPosition(view);
                if (pos >= 0) {
                    if (viewModel.materialAdapter != null && viewModel.materialAdapter.getMaterials() != null) {
                        if (viewModel.materialAdapter.getItemViewType(pos) == 3) {
                            CameraSticker sticker = (CameraSticker) viewModel.materialAdapter.getMaterials().get(pos);

                            // The material at the raw adapter position is checked; an online
                            // sticker still marked new is marked read and rebound.
                            if (sticker != null && sticker.isOnline() && sticker.isMaterialCenterNew()) {
                                MaterialCenterDataManager.markMaterialsRead(new long[]{sticker.getMaterialId()});
                                sticker.setMaterialCenterNew(false);
                                viewModel.materialAdapter.notifyItemChanged(pos);
                            }
                        }
                        // Any click with a loaded list is accepted, whether or not a badge was
                        // cleared.
                        return true;
                    } else {
                        // Without an adapter or its list the click is refused and logged.
                        Debug.warn("FragmentAROperateSelector", "Material adapter is null or empty");
                        return false;
                    }
                }
                return false;
            }
        };

        ArStickerAdapter(SubCategoryEntity selectedCategoryEntity, int subModuleId) {
            super(selectedCategoryEntity, subModuleId);
        }

        @Override
        public int getItemViewType(final int position) {
            // One view type for all positions, so every holder is an ArStickerViewHolder and the
            // cast in onBindViewHolder holds.
            return 3;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            ArStickerViewHolder holder = (ArStickerViewHolder) viewHolder;
            if (viewHolder.itemView != null) {
                // The item view is tagged with its adapter position, then with the material id
                // under a keyed tag.
                viewHolder.itemView.setTag(position);
            }
            // Materials are indexed after subtracting the header count, so position 0 maps to the
            // first material only when there are no headers.
            CameraSticker sticker = (CameraSticker) getMaterials().get(position - getHeaderCount());

            if (viewHolder.itemView != null) {
                viewHolder.itemView.setTag(CameraResources.IdIds.tag_material_show_materialid, sticker.getMaterialId());
            }

            //描边
            if (position == getSelectedPosition()) {
                // The stroke marks only the selected position; INVISIBLE keeps its space, so
                // neighbouring items do not shift.
                holder.strokeView.setVisibility(View.VISIBLE);
            } else {
                holder.strokeView.setVisibility(View.INVISIBLE);
            }

            //是否是在线素材
            if (sticker.isOnline() && 2 != sticker
                    .getDownloadStatus()) {
                // For online stickers not yet at status 2: -1, 0 and 3 show the download icon and
                // hide the random icon, 1 shows the ring with the current download progress, and
                // any other value changes none of these views.
                switch (sticker.getDownloadStatus()) {
                    case -1:
                    case 0:
                    case 3:
                        holder.downloadView
                                .setBackgroundResource(CameraResources.DrawableIds
                                        .meitu_camera__sticker_download);
                        holder.downloadUiWrapper.selectSubView(holder.downloadView);
                        holder.randomView.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        holder.progressView
                                .setProgress(sticker.getDownloadProgress());
                        holder.downloadUiWrapper.selectSubView(holder.progressView);
                        break;
                }
            } else {
                // Downloaded or built-in: couple packages show the switch icon and multi-package
                // ones the random icon, both hiding the download icon, while others hide the
                // random icon; every case selects no wrapped sub-view.
                if (sticker.isCouplePackage()) {
                    holder.downloadView.setVisibility(View.INVISIBLE);
                    holder.randomView.setVisibility(View.VISIBLE);
                    holder.randomView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_switch);
                    holder.downloadUiWrapper.selectSubView(null);
                } else if (sticker.isMultipleARPackage()) {
                    holder.downloadView.setVisibility(View.INVISIBLE);
                    holder.randomView.setVisibility(View.VISIBLE);
                    holder.randomView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_random);
                    holder.downloadUiWrapper.selectSubView(null);

                } else {
                    holder.downloadUiWrapper.selectSubView(null);
                    holder.randomView.setVisibility(View.INVISIBLE);
                }
            }

            if (sticker.hasMusic()) {
                holder.musicView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_has_music);
                holder.musicView.setVisibility(View.VISIBLE);
            } else {
                holder.musicView.setVisibility(View.INVISIBLE);
            }

            //素材是否是最新的 online
            boolean isMaterialCenterNew = sticker.isOnline() && sticker
                    .isMaterialCenterNew();
            // The new badge needs both online and new, so a built-in sticker never shows it.
            if (isMaterialCenterNew) {
                holder.newView.setVisibility(View.VISIBLE);
            } else {
                holder.newView.setVisibility(View.INVISIBLE);
            }

            // Only online downloaded stickers pass false, which makes loadMaterialImage reload
            // only a stale image; every other sticker passes true and starts a load on each bind.
            if (sticker.isOnline() && sticker.getDownloadStatus() == 2) {
                loadMaterialImage(holder.picView, sticker, false);
            } else {
                loadMaterialImage(holder.picView, sticker, true);
            }
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            View view = View.inflate(viewGroup.getContext(), CameraResources.LayoutIds.meitu_camera__recyclerview_ar_operate_item, null);
            // Every holder gets the adapter's one click listener.
            ArStickerViewHolder holder = new ArStickerViewHolder(view, clickListener);
            holder.strokeView = (ImageView) view.findViewById(CameraResources.IdIds.stroke_iv);
            holder.picView = (ImageView) view.findViewById(CameraResources.IdIds.pic_iv);
            holder.progressView = (CircleProgressBar) view
                    .findViewById(CameraResources.IdIds.download_progress_view);
            holder.progressView.setSurroundingPathColor(Color.parseColor("#CDFFFFFF"));
            holder.progressView.setSurroundingPathType(2);
            holder.downloadView = (ImageView) view.findViewById(CameraResources.IdIds.download_iv);
            holder.newView = (ImageView) view.findViewById(CameraResources.IdIds.is_new);
            holder.randomView = (ImageView) view.findViewById(CameraResources.IdIds.random_iv);
            holder.musicView = (ImageView) view.findViewById(CameraResources.IdIds.has_music_iv);
            // Wraps the download icon and the progress ring so selectSubView can switch between
            // them, or select neither when given null.
            holder.downloadUiWrapper = new SubViewAnimator(holder.toString());
            holder.downloadUiWrapper.wrapUi(CameraResources.IdIds.download_iv, holder.downloadView)
                    .wrapUi(CameraResources.IdIds.download_progress_view, holder.progressView);
            return holder;
        }
    }

    /**
     * Its views are filled in by onCreateViewHolder after construction, not by the constructor.
     */
    private static class ArStickerViewHolder extends ItemViewHolder {
        ImageView strokeView;
        ImageView picView;
        CircleProgressBar progressView;
        ImageView downloadView;
        ImageView randomView;
        ImageView musicView;
        ImageView newView;
        SubViewAnimator downloadUiWrapper;

        ArStickerViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is taken as the activity only while added; otherwise the field keeps its
        // previous value.
        if (isAdded()) {
            activity = (ActivityCamera) getContext();
        }
        // Turns auto-select on: an online sticker tapped before its download is applied once it arrives.
        setPaused(true);
    }

    /**
     * Downloaded online stickers and built-in stickers load the local thumbnail path, and other
     * online stickers load the preview URL. allowShow adds a loading placeholder; for downloaded
     * online stickers it also forces the load, and without it the load happens only when the image
     * is stale. An online sticker that is not downloaded and has no preview URL starts no load.
     */
    private void loadMaterialImage(ImageView imageView, MaterialEntity sticker, boolean allowShow) {
        if (sticker.getDownloadStatus() == 2 && sticker.isOnline()) {
            if (allowShow) {
                //加载本地缩略图
                GlideHelper.with(this)
                        .load(sticker.getThumbnailPath())
                        .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundedTransform).placeholder(placeholderDrawable).error(placeholderDrawable))
                        .into(imageView);
            } else {
                String imgUrl = sticker.getPreviewUrl();
                boolean needRetry = false;
                // An empty preview URL leaves needRetry false, so nothing is reloaded.
                if (!TextUtils.isEmpty(imgUrl)) {
                    // Stale means the tagged URL differs from the preview URL, there is no
                    // drawable, or its bitmap fails BitmapHelper.isValid. Example: the first bind
                    // has no tag, so it loads; a rebind after notifyItemChanged with the same URL
                    // and a valid bitmap keeps the current image.
                    if (!imgUrl.equals(imageView.getTag(CameraResources.IdIds.tag_material_preview_url))) {
                        needRetry = true;
                    } else {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable == null) {
                            needRetry = true;
                        } else if (!BitmapHelper.isValid(((BitmapDrawable) drawable).getBitmap())) {
                            needRetry = true;
                        }
                    }
                }
                if (needRetry) {
                    GlideHelper.with(this)
                            .load(sticker.getThumbnailPath())
                            .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundedTransform).placeholder(placeholderDrawable).error(placeholderDrawable))
                            .into(imageView);
                }
            }
        } else if (sticker.isOnline() && !TextUtils.isEmpty(sticker.getPreviewUrl())) {
            //加载在线预览图
            if (allowShow) {
                // Network previews keep Glide's default disk caching, while every local thumbnail
                // load uses DiskCacheStrategy.NONE.
                GlideHelper.with(this)
                        .load(sticker.getPreviewUrl())
                        .apply(new RequestOptions().transform(roundedTransform).placeholder(placeholderDrawable).error(placeholderDrawable))
                        .into(imageView);
            } else {
                // No placeholder is shown while loading here; only a failed load shows it.
                GlideHelper.with(this)
                        .load(sticker.getPreviewUrl())
                        .apply(new RequestOptions().transform(roundedTransform).error(placeholderDrawable))
                        .into(imageView);
            }
        } else if (!sticker.isOnline()) {
            //加载本地缩略图
            if (allowShow) {
                GlideHelper.with(this)
                        .load(sticker.getThumbnailPath())
                        .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundedTransform).placeholder(placeholderDrawable).error(placeholderDrawable))
                        .into(imageView);
            } else {
                GlideHelper.with(this)
                        .load(sticker.getThumbnailPath())
                        .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundedTransform).error(placeholderDrawable))
                        .into(imageView);
            }
        }
        // The tag is written after every load request, cleared for built-in stickers, so the next
        // bind can compare URLs.
        //在线素材标记预览图URL
        imageView.setTag(CameraResources.IdIds.tag_material_preview_url, sticker.isOnline() ? sticker.getPreviewUrl() : null);
    }


    /**
     * 根据显示状态延时更新"调脸"按钮的显示状态
     */
    private void scheduleVisibilityUpdate() {

        // The visibility check is handed to execute rather than run inline.
        execute(FaceAdjustVisibilityRunnable
                .create(this));
    }

    private void initDrawables() {
        Context context = BaseApplication.getApplication();
        placeholderDrawable = ContextCompat.getDrawable(context, CameraResources.DrawableIds
                .meitu_camera__sticker_default);
        Resources resources = getResources();
        // The corner radius is 60dp in pixels, for example 120px at density 2; getResources needs
        // the fragment attached, which holds in onCreate.
        roundedTransform = new com.bumptech.glide.load.resource.bitmap.RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources
                .getDisplayMetrics()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exposure collected by the scroll listener is reported each time the fragment pauses.
        scrollListener.reportExposure();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the bar is reset to the stored intensity.
        if (!hidden) {
            if (seekBar != null) {
                seekBar.setProgress(CameraSettings.arFaceLiftIntensity.getIntValue());
            }
        }
    }

    /**
     * Hides the row at once, without the animation fadeSeekBarLayout uses, and keeps the row's
     * space.
     */
    public void hideSeekBarLayout() {
        if (seekBarLayout != null) {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

}
