/*
 * Shows a grid of camera AR stickers from the material center, applies the tapped sticker to the
 * camera activity, and shows a face-lift intensity seek bar when the selected sticker allows it.
 * The base picker reaches selection through the delegate's isDownloaded hook, which calls
 * onStickerSelected; that hands the sticker to ActivityCamera and clears the AR operate selector.
 * StickerAdapter puts a delete item before the materials, lets SpecialTopicController override
 * item types, and binds download, music, NEW and random badges, with loadThumbnail choosing
 * between the local thumbnail and the preview URL. The lifecycle sets things up in order: onCreate
 * builds the resources and the controller and registers the photoRatio listener, onCreateView
 * builds the views, and onViewCreated captures the activity.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.controller.album.SpecialTopicController;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.meitucamera.stats.MaterialScrollListener;
import com.renvozo.app.meitucamera.widget.TopicPopupListener;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.click.NoDoubleClickUtils;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpSelectionChecker;

import java.util.List;

public class ArStickerSelectorFragment extends MaterialBaseFragment implements Option.OptionListener {

    /**
     * Column count of the sticker grid, set once in the static block from the application's screen
     * width: 6 columns at 360dp or wider, 5 below that. For example, a 411dp screen gets 6 columns
     * and a 320dp screen gets 5.
     */
    public static final int spanCount;

    /**
     * Rounded-corner transform applied to every thumbnail load. It stays null until initResources
     * runs in onCreate.
     */
    private com.bumptech.glide.load.resource.bitmap.RoundedCorners roundTransform;
    private ImageView faceAdjustIndicator;
    private SeekBar seekBar;
    /**
     * Container of the face-lift seek bar. It is null before onCreateView, so onCategoryUpdated,
     * showOrHideSeekBar and hideSeekBar each check it before changing its visibility.
     */
    View seekBarLayout;
    /**
     * Created in onCreate only when an activity is attached. Every use is therefore null-checked,
     * and onDestroy releases it.
     */
    private SpecialTopicController stickerController;

    // 专题弹框回调：模拟点击对应位置的素材
    TopicPopupListener presenter2 = position -> {
        // The controller reports positions as material indices, so getOffset() is added back to
        // get the adapter position before the click listener is invoked with no view. For example,
        // with an offset of 1, topic position 2 becomes adapter position 3. The cast assumes the
        // adapter came from createSubCategoryAdapter.
        StickerAdapter adapter = (StickerAdapter) viewModel.materialAdapter;
        ((MaterialItemClickListener) adapter.itemClickListener).onItemClicked(null, adapter.getOffset() + position);
    };

    /**
     * Set in onViewCreated by casting the fragment's context, and null before that. Every call
     * into the activity therefore checks it first.
     */
    ActivityCamera cameraActivity;

    /**
     * Receives the sticker list in onMaterialsLoaded and is asked to report exposure in onPause.
     */
    private final MaterialScrollListener imagePreloader = new MaterialScrollListener(1);

    /**
     * Puts the camera variant, the camera sticker submodule id and three fixed flags into the
     * argument bundle of a new fragment.
     */
    public static ArStickerSelectorFragment newInstance(int cameraVarient) {
        final ArStickerSelectorFragment editorArScenesFragment = new ArStickerSelectorFragment();
        Bundle args = new Bundle();
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putBoolean("arg_key_animate_materials_prepared", false);
        args.putBoolean("arg_key_initial_visibility_independent", true);
        args.putLong("long_arg_key_involved_sub_module", SubModule.CAMERA_STICKER.getSubModuleId());
        args.putInt("key_camera_variant", cameraVarient);
        editorArScenesFragment.setArguments(args);

        return editorArScenesFragment;
    }

    @Override
    public void onVisibilityChanged(boolean usable) {
        // After the base handling, the activity is asked to refresh its sticker list through
        // execute.
        super.onVisibilityChanged(usable);
        refreshStickers();
    }


    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        // isReady accepts built-in materials, and online ones only at download status 2.
        // isDownloaded is routed into onStickerSelected, so whenever the base picker asks about a
        // download, the sticker is applied as a side effect. It answers false only for an entity
        // that is not a CameraSticker and does not carry the fixed id.
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity material) {
                return onStickerSelected(material);
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        //自定义的presenter做特殊处理
        return new MaterialSelector(this) {
            @Override
            public long getDefaultSubCategoryId() {
                return Category.CAMERA_STICKER.getDefaultSubCategoryId();
            }

            @Override
            public long findSubCategoryIdOf(long materialId) {
                // Returns the same id for every material. That number is also the material id that
                // findDefaultMaterial looks for and that onStickerSelected treats like a null
                // selection.
                return 200190000L;
            }
        };
    }

    @Nullable
    public MaterialEntity findDefaultMaterial() {
        SubCategoryEntity subCategoryEntity = getPresenter().getCurrentSubCategory();
        if (subCategoryEntity != null) {
            List<MaterialEntity> materials = subCategoryEntity.getMaterials();
            if (materials != null) {
                for (MaterialEntity material : materials) {
                    if (material.getMaterialId() == 200190000L) {
                        return material;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Has three outcomes. A null material or the fixed id clears the activity's sticker and
     * returns true. A CameraSticker is applied, the topic controller is updated, and true is
     * returned. Any other entity is left untouched and false is returned. The AR operate state is
     * cleared only when the activity is known.
     */
    public boolean onStickerSelected(MaterialEntity material) {
        if (material != null && material.getMaterialId() != 200190000) {
            if (material instanceof CameraSticker) {
                final CameraSticker sticker = (CameraSticker) material;
                // Extra fields are prepared before the sticker reaches the activity, so
                // applyMaterial sees them filled.
                sticker.initExtraFieldsIfNeed();
                if (cameraActivity != null) {
                    cameraActivity.applyMaterial(sticker, Category.CAMERA_STICKER);
                    // Applying a sticker clears the AR operate selector's selection and hides its
                    // seek bar.
                    clearArStickerState();
                }

                if (stickerController != null) {
                    stickerController.updateTopicMaterial(material);
                }

                return true;
            } else {
                return false;
            }
        } else {
            if (cameraActivity != null) {
                cameraActivity.applyMaterial(null, Category.CAMERA_STICKER);
                clearArStickerState();
            }
            return true;
        }
    }

    @Override
    public void onCategoryUpdated(Category category, int materialId) {
        super.onCategoryUpdated(category, materialId);
        // Only the camera sticker category is handled. The visibility change is posted with
        // runOnUiThread because views may only be touched on the UI thread.
        if (category.getCategoryId() == Category.CAMERA_STICKER.getCategoryId()) {
            if (cameraActivity != null) {
                cameraActivity.runOnUiThread(() -> {
                    // Assumes the selected material is a CameraSticker; any other type would throw
                    // ClassCastException. A null selection, the fixed id, or a sticker that is not
                    // face-lift adjustable makes the bar INVISIBLE, which keeps its layout space.
                    CameraSticker sticker = (CameraSticker) getPresenter().getSelectedMaterial();
                    boolean adjustable = sticker != null && sticker.getMaterialId() != 200190000L
                            && sticker.isFaceLiftParamAdjustable();
                    if (seekBarLayout != null) {
                        seekBarLayout.setVisibility(adjustable ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onMaterialUpdated(long categoryId, MaterialEntity material) {
        super.onMaterialUpdated(categoryId, material);
        //判断是否需要额外地初始化扩展字段
        if (material != null && material.getDownloadStatus() == 2) {
            material.initExtraFieldsIfNeed();
        }
    }

    /**
     * Does nothing when the activity or its AR operate selector is missing.
     */
    private void clearArStickerState() {
        //-- Clear AR state
        if (cameraActivity != null) {
            ArOperateSelectorFragment arOperateFragment = cameraActivity.getArOperateSelector();
            if (arOperateFragment != null) {
                arOperateFragment.getPresenter().clearSelection();
                arOperateFragment.hideSeekBarLayout();
            }
        }
    }

    /**
     * Placeholder and error image for thumbnail loads, set in initResources.
     */
    private Drawable defaultDrawable;

    /**
     * Called from onCreate, where the fragment is attached and getResources() is usable. The 60dp
     * radius is converted to pixels; at a density of 3, for example, it becomes 180px.
     */
    private void initResources() {
        defaultDrawable = ContextCompat.getDrawable(BaseApplication.getApplication(), CameraResources.DrawableIds.meitu_camera__sticker_default);

        //美化预览界面
        roundTransform = new com.bumptech.glide.load.resource.bitmap.RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> data, int selectItem) {
        return new CategoryAdapter(data, selectItem);
    }

    @NonNull
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int selectedMaterialId) {
        // Every material adapter of this fragment is a StickerAdapter, and the casts in presenter2
        // and createCategoryActionHandler rely on that.
        return new StickerAdapter(subCategory, selectedMaterialId);
    }

    /** The sticker list is drawn again, so the new flags follow the data (cleared by the bottom menu). */
    public void refreshStickerNewFlag() {
        getPresenter().notifyAdaptersChanged();
    }

    /**
     * Uses the same adjustability test as onCategoryUpdated, but fades the bar in or out instead
     * of switching it at once. The cast assumes the selection is a CameraSticker.
     */
    public void showOrHideSeekBar() {
        CameraSticker stickEntry = (CameraSticker) getPresenter().getSelectedMaterial();
        if (stickEntry == null || stickEntry.getMaterialId() == 200190000L || !stickEntry.isFaceLiftParamAdjustable()) {
            if (seekBarLayout != null) {
                AnimationUtils2.hideWithAnimation(seekBarLayout, CameraResources.AnimationRes.uxkit_anim__fade_out_quick50, 0);
            }
        } else {
            if (seekBarLayout != null) {
                AnimationUtils2.showWithAnimation(seekBarLayout, CameraResources.AnimationRes.uxkit_anim__fade_in_quick50, 0);
            }
        }
    }

    /**
     * Hides the bar at once, without animation.
     */
    public void hideSeekBar() {
        if (seekBarLayout != null) {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only an intensity of exactly 1 switches to the dark indicator and the red thumb; every other
     * value restores the normal pair. The caller passes the photoRatio value, both from
     * onValueChanged and from onCreateView.
     */
    public void updateFaceTuneState(float intensity) {
        if (intensity == 1) {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(CameraResources.DrawableIds.meitu_camera__ar_face_tune_dark);
            }
            if (seekBar != null) {
                seekBar.setThumb(ContextCompat.getDrawable(BaseApplication.getApplication(), CameraResources.DrawableIds.meitu_camera__seekbar_thumb_red));
            }
        } else {
            if (faceAdjustIndicator != null) {
                faceAdjustIndicator.setImageResource(CameraResources.DrawableIds.meitu_camera__ar_face_tune);
            }
            if (seekBar != null) {
                seekBar.setThumb(ContextCompat.getDrawable(BaseApplication.getApplication(), CameraResources.DrawableIds.meitu_camera__seekbar_thumb));
            }
        }
    }

    @Override
    public void onValueChanged(Option option) {
        if (option == CameraSettings.photoRatio) {
            updateFaceTuneState(option.getFloatValue());
        }
    }

    static {
        // Runs once when the class loads and reads the application's configuration. A later change
        // of screen width does not change spanCount.
        Configuration configuration = BaseApplication.getApplication().getResources().getConfiguration();
        spanCount = configuration.screenWidthDp >= 360 ? 6 : 5;
    }

    /**
     * Only the type 3 branch of onCreateViewHolder fills these fields. Delete and hidden holders
     * leave them null, which is why onBindViewHolder touches them only for type 3.
     */
    public static class StickerViewHolder extends ItemViewHolder {
        public ImageView strokeView;
        public ImageView picView;
        public CircleProgressBar progressView;
        public ImageView downloadView;
        public ImageView newView;
        public ImageView randomView;
        public ImageView musicView;

        //包装处理item UI显示状态的
        public SubViewAnimator uiWrapper;

        public StickerViewHolder(View itemView, View.OnClickListener mItemClickListener) {
            super(itemView, mItemClickListener);
        }
    }

    /**
     * Non-static, so it can reach viewModel, stickerController and getPresenter of the enclosing
     * fragment.
     */
    public class StickerAdapter extends MaterialAdapter {

        StickerAdapter(SubCategoryEntity subCategory, int selectedMaterialId) {
            super(subCategory, selectedMaterialId);
        }

        /**
         * shouldHandleClick filters taps: it drops fast repeats and invalid positions, and handles
         * topic popups and NEW flags. onItemClickHandled then applies the result to the selected
         * sticker.
         */
        public View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public boolean shouldHandleClick(View view) {
                // A tap that isFastClick(50) reports as too close to the previous one falls
                // through to false.
                if (!NoDoubleClickUtils.isFastClick(50)) {
                    //getAdapterPosition() 会出现 -1 的情况
                    int position = viewModel.materialRecyclerView.getChildAdapterPosition(view);
                    if (position >= 0) {
                        if (viewModel.materialAdapter != null && viewModel.materialAdapter.getMaterials() != null) {
                            //弹出提示框时点击其它item，需要dismiss
                            if (stickerController != null) {
                                // The topic controller works with material indices. For example,
                                // with an offset of 1, adapter position 4 is material 3, and any
                                // open popup for another item is dismissed.
                                stickerController.dismissIfOther(position - StickerAdapter.this.getOffset());
                            }

                            // Only sticker items get popup and NEW handling. Other types with a
                            // valid position still return true.
                            if (viewModel.materialAdapter.getItemViewType(position) == 3) {
                                try {
                                    // Any exception from the list lookup or the cast is logged,
                                    // and the click still returns true.
                                    CameraSticker cameraSticker = (CameraSticker) StickerAdapter.this.getMaterials().get(position - StickerAdapter.this.getOffset());
                                    if (cameraSticker != null && cameraSticker.getSpecialTopicId() != 0) {
                                        // 动画用到，传入 view
                                        if (stickerController != null) {
                                            stickerController.showPopup(view, position - StickerAdapter.this.getOffset());
                                        }
                                    }
                                    //NEW 的逻辑判断
                                    if (cameraSticker != null && cameraSticker.isOnline() && cameraSticker.isMaterialCenterNew()) {
                                        // The material is marked read both in the data manager and
                                        // on the object, and then only that item is redrawn, so
                                        // its NEW badge goes away without rebinding the whole
                                        // grid.
                                        MaterialCenterDataManager.markMaterialsRead(new long[]{cameraSticker.getMaterialId()});
                                        cameraSticker.setMaterialCenterNew(false);
                                        viewModel.materialAdapter.notifyItemChanged(position);
                                    }
                                } catch (Exception e) {
                                    Debug.e("FragmentARStickerSelector", e);
                                }
                            }
                            return true;
                        } else {
                            Debug.e("FragmentARStickerSelector", "Material adapter is null or empty");
                        }
                    }
                }
                // False means a fast repeat, a position of -1, or a missing adapter or material
                // list.
                return false;
            }

            @Override
            public void onItemClickHandled(View v, int viewType, MaterialAdapter adapter, boolean downloaded) {
                //没预览图的 也可以响应点击
                if (adapter != null &&
                        (adapter.getItemViewType(viewType) == 3 || adapter.getItemViewType(viewType) == 5 ||
                                adapter.getItemViewType(viewType) == 9)) {
                    // Read from the presenter and dereferenced on every path except the delete
                    // one. Couple and multi-AR stickers are applied without the downloaded flag;
                    // other stickers need it.
                    final CameraSticker selectedMaterial = (CameraSticker) getPresenter().getSelectedMaterial();
                    // The delete button sits just before the materials (position offset - 1); a
                    // tap on it clears the sticker. Note that viewType here holds a position, not a
                    // view type.
                    if (viewType == StickerAdapter.this.getOffset() - 1) {  //删除按钮
                        onStickerSelected(null);
                    } else {
                        // An online sticker that is not downloaded yet is left to the download
                        // flow. Multi-AR packages move their inner AR index before being applied
                        // again. Couple packages are applied directly. Other stickers are applied
                        // only when downloaded; otherwise only the topic controller's download
                        // state is refreshed.
                        if (selectedMaterial.isOnline() && selectedMaterial.getDownloadStatus() != 2) {
                            // 未下载 由下载逻辑完成处理
                        } else if (selectedMaterial.isMultipleARPackage()) {
                            //多AR的贴纸
                            selectedMaterial.updateInnerARIndex(true);
                            // Each applying branch logs the show event with the material id before
                            // calling onStickerSelected.
                            EventLogger.onEvent(CameraStatsEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(selectedMaterial.getMaterialId()));
                            onStickerSelected(selectedMaterial);
                        } else if (selectedMaterial.isCouplePackage()) {
                            EventLogger.onEvent(CameraStatsEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(selectedMaterial.getMaterialId()));
                            onStickerSelected(selectedMaterial);
                        } else {
                            if (downloaded) {
                                EventLogger.onEvent(CameraStatsEvents.CAMERA_AR_SHOW, "动态贴纸", String.valueOf(selectedMaterial.getMaterialId()));
                                onStickerSelected(selectedMaterial);
                            } else {
                                //更新下载按钮的状态
                                if (stickerController != null) {
                                    stickerController.updateTopicMaterial(selectedMaterial);
                                }
                            }
                        }
                    }
                }
            }
        };

        /**
         * Adapter positions are shifted by getOffset() before the topic controller is
         * asked. Any status other than -1 overrides the normal types. Without an override,
         * position 0 is type 5 (the delete button, which the picker base hands straight back as
         * clicked; its type 2 is the category entry) and every other position is type 3 (a sticker).
         */
        @Override
        public int getItemViewType(int position) {
            int tempViewType = -1;
            if (stickerController != null) {
                // For example, with an offset of 1, adapter position 3 asks the controller about
                // topic index 2.
                tempViewType = stickerController.getTopicStatus(position - getOffset());
            }
            if (tempViewType != -1) {
                return tempViewType;
            }
            switch (position) {
                case 0: {
                    return 5;
                }
                default: {
                    return 3;
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra item is added for the delete button at position 0. Material indices are
            // therefore position minus getOffset().
            return super.getItemCount() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is computed here again, so a topic status from the controller overrides the
            // sticker binding for that position.
            int viewType = getItemViewType(position);
            if (holder.itemView != null) {
                // The adapter position is stored as the item view's plain tag.
                holder.itemView.setTag(position);
            }
            switch (viewType) {
                case 3: {
                    StickerViewHolder viewHolder = (StickerViewHolder) holder;
                    // This assumes getOffset() accounts for the delete button. For
                    // example, with an offset of 1, position 1 reads materials[0].
                    CameraSticker sticker = (CameraSticker) getMaterials().get(position - getOffset());

                    //设置统计需要的唯一id
                    if (viewHolder.itemView != null) {
                        viewHolder.itemView.setTag(CameraResources.IdIds.tag_material_show_materialid, sticker.getMaterialId());
                    }

                    // The stroke outlines only the item at the base adapter's selected position.
                    if (position == getSelectedPosition()) { // 选中
                        viewHolder.strokeView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.strokeView.setVisibility(View.INVISIBLE);
                    }

                    /**
                     *  下载状态  (多个UI状态)： 未下载、下载中、已下载、表示下载失败
                     */
                    if (sticker.isOnline() && sticker.getDownloadStatus() != 2) { //在线并且没有下载完成
                        // Statuses -1, 0 and 3 show the download icon, and 1 shows the progress
                        // ring. Any status not listed changes nothing, so a recycled holder keeps
                        // what its previous binding set.
                        switch (sticker.getDownloadStatus()) {
                            case -1:
                            case 0:
                            case 3:
                                //设置UI视图
                                viewHolder.downloadView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_download);
                                viewHolder.uiWrapper.selectSubView(viewHolder.downloadView);

                                viewHolder.randomView.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                //更新进度
                                viewHolder.progressView.setProgress(sticker.getDownloadProgress());
                                viewHolder.uiWrapper.selectSubView(viewHolder.progressView);

                                viewHolder.randomView.setVisibility(View.INVISIBLE);
                                break;
                        }
                    } else {
                        // Downloaded or built-in stickers hide the download state. Couple packages
                        // show the switch icon, multi-AR packages the random icon, and all others
                        // hide the random view.
                        if (sticker.isCouplePackage()) {
                            viewHolder.downloadView.setVisibility(View.INVISIBLE);
                            //设置随机按钮
                            viewHolder.randomView.setVisibility(View.VISIBLE);
                            viewHolder.randomView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_switch);
                            //隐藏所有动态UI显示
                            viewHolder.uiWrapper.selectSubView(null);
                        } else if (sticker.isMultipleARPackage()) {
                            viewHolder.downloadView.setVisibility(View.INVISIBLE);
                            //设置随机按钮
                            viewHolder.randomView.setVisibility(View.VISIBLE);
                            viewHolder.randomView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_random);
                            //隐藏所有动态UI显示
                            viewHolder.uiWrapper.selectSubView(null);
                        } else {
                            //隐藏所有的动态显示
                            viewHolder.uiWrapper.selectSubView(null);
                            viewHolder.randomView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // 音乐
                    if (sticker.hasMusic()) {
                        viewHolder.musicView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_has_music);
                        viewHolder.musicView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.musicView.setVisibility(View.INVISIBLE);
                    }


                    // NEW FLAG
                    if (sticker.isOnline() && sticker.isMaterialCenterNew()) {
                        viewHolder.newView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.newView.setVisibility(View.INVISIBLE);
                    }

                    // 设置贴纸预览
                    if (sticker.isOnline() && sticker.getDownloadStatus() == 2) {
                        loadThumbnail(viewHolder.picView, sticker, false);
                    } else {
                        //被删除、本地的素材等，都由缩略图显示
                        loadThumbnail(viewHolder.picView, sticker, true);
                    }


                    break;
                }
                //topic 的显示
                default: {
                    // Topic status types bind nothing here.
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 5 inflates the delete item and type 9 a hidden item. Type 3 and any unknown
            // type inflate the full sticker item, whose badge views are looked up once here.
            switch (viewType) {
                case 5: {
                    View view2 = View.inflate(parent.getContext(), CameraResources.LayoutIds.meitu_camera__recyclerview_item_delete_manage, null);
                    return new StickerViewHolder(view2, itemClickListener);
                }
                case 9: {
                    View view = View.inflate(parent.getContext(), CameraResources.LayoutIds.meitu_camera__recyclerview_item_sticker_hide, null);
                    StickerViewHolder holder = new StickerViewHolder(view, itemClickListener);
                    // The hidden item's background is set to 0 by 0, and the item decoration skips
                    // offsets for type 9, so the item takes no space in the grid.
                    ViewGroup.LayoutParams layoutParams = view.findViewById(CameraResources.IdIds.rl_bg).getLayoutParams();
                    //将View 宽高置为0
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                    view.findViewById(CameraResources.IdIds.rl_bg).setLayoutParams(layoutParams);
                    return holder;
                }
                case 3:
                default: {
                    View view = View.inflate(parent.getContext(), CameraResources.LayoutIds.meitu_camera__recyclerview_item_sticker, null);
                    StickerViewHolder stickerViewHolder = new StickerViewHolder(view, itemClickListener);

                    stickerViewHolder.strokeView = (ImageView) view.findViewById(CameraResources.IdIds.stroke_iv);
                    stickerViewHolder.picView = (ImageView) view.findViewById(CameraResources.IdIds.pic_iv);
                    stickerViewHolder.progressView = (CircleProgressBar) view.findViewById(CameraResources.IdIds.download_progress_view);
                    stickerViewHolder.progressView.setSurroundingPathColor(Color.parseColor("#CDFFFFFF"));
                    stickerViewHolder.progressView.setSurroundingPathType(2);
                    stickerViewHolder.downloadView = (ImageView) view.findViewById(CameraResources.IdIds.download_iv);
                    stickerViewHolder.newView = (ImageView) view.findViewById(CameraResources.IdIds.is_new);
                    stickerViewHolder.randomView = (ImageView) view.findViewById(CameraResources.IdIds.random_iv);
                    stickerViewHolder.musicView = (ImageView) view.findViewById(CameraResources.IdIds.has_music_iv);

                    //包裹处理UI动画显示
                    stickerViewHolder.uiWrapper = new SubViewAnimator(stickerViewHolder.toString());
                    stickerViewHolder.uiWrapper.wrapUi(CameraResources.IdIds.download_iv, stickerViewHolder.downloadView).
                            wrapUi(CameraResources.IdIds.download_progress_view, stickerViewHolder.progressView);

                    return stickerViewHolder;
                }
            }
        }
    }

    /**
     * Chooses the source from the item's state. A downloaded online sticker loads its local
     * thumbnail, unless the same preview URL is already shown as a valid bitmap. An online sticker
     * that is not downloaded loads its preview URL. A built-in sticker loads its local thumbnail.
     * An online sticker with no preview URL and no download starts no load.
     */
    private void loadThumbnail(ImageView iv, MaterialEntity item, boolean loadThumbnailFromLocal) {
        if (item.getDownloadStatus() == 2 && item.isOnline()) {
            if (loadThumbnailFromLocal) {
                GlideHelper.with(this)
                        .load(item.getThumbnailPath())
                        .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundTransform).placeholder(defaultDrawable).error(defaultDrawable))
                        .into(iv);
            } else {
                boolean loadSuccess = false;

                //下载完成 先判断上一次是否加载成功
                final String previewUrl = item.getPreviewUrl();
                // With no preview URL there is nothing to compare, so the local thumbnail is loaded.
                if (TextUtils.isEmpty(previewUrl)) {
                    // 没有预览地址时重新加载缩略图
                    loadSuccess = false;
                } else if (previewUrl.equals(iv.getTag(CameraResources.IdIds.tag_material_preview_url))) {
                    final Drawable drawable = iv.getDrawable();
                    if (drawable != null) {
                        // Relies on the shown drawable being a BitmapDrawable. A recycled or
                        // invalid bitmap leaves loadSuccess false, so the thumbnail is loaded
                        // again.
                        loadSuccess = BitmapHelper.isValid(((BitmapDrawable) drawable).getBitmap());
                    }
                }

                if (!loadSuccess) {
                    //重新加载缩略图
                    GlideHelper.with(this)
                            .load(item.getThumbnailPath())
                            .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundTransform).placeholder(defaultDrawable).error(defaultDrawable))
                            .into(iv);
                }
            }
        } else if (item.isOnline() && !TextUtils.isEmpty(item.getPreviewUrl())) {
            // The flag only decides whether a placeholder shows while the remote preview loads.
            // These loads keep Glide's default disk cache, while local thumbnails skip it.
            if (loadThumbnailFromLocal) {
                GlideHelper.with(this)
                        .load(item.getPreviewUrl())
                        .apply(new RequestOptions().transform(roundTransform).placeholder(defaultDrawable).error(defaultDrawable))
                        .into(iv);
            } else {
                GlideHelper.with(this)
                        .load(item.getPreviewUrl())
                        .apply(new RequestOptions().transform(roundTransform).error(defaultDrawable))
                        .into(iv);
            }
        } else if (!item.isOnline()) {
            // Built-in stickers always load from the thumbnail path. The flag again only controls
            // the placeholder.
            if (loadThumbnailFromLocal) {
                GlideHelper.with(this)
                        .load(item.getThumbnailPath())
                        .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundTransform).placeholder(defaultDrawable).error(defaultDrawable))
                        .into(iv);
            } else {
                GlideHelper.with(this)
                        .load(item.getThumbnailPath())
                        .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).transform(roundTransform).error(defaultDrawable))
                        .into(iv);
            }
        }
        // The preview URL tag is written even when no load was started, and cleared for built-in
        // items, so the next bind compares against this item.
        iv.setTag(CameraResources.IdIds.tag_material_preview_url, item.isOnline() ? item.getPreviewUrl() : null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The seek bar runs from 0 to 100 and starts at the stored face-lift intensity.
        View root = inflater.inflate(CameraResources.LayoutIds.meitu_camera__fragment_sticker_selector, container, false);

        seekBarLayout = root.findViewById(CameraResources.IdIds.rlayout_seekbar);

        faceAdjustIndicator = root.findViewById(CameraResources.IdIds.face_adjust_indicator);
        seekBar = root.findViewById(CameraResources.IdIds.seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(CameraSettings.arFaceLiftIntensity.getIntValue());
        seekBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.getApplication(), CameraResources.DrawableIds.meitu_camera__seekbar_color_pure_red_drawable));
        // Each callback forwards the current progress with its own state code: 2 when touch
        // starts, 0 for drags by the user, 1 when touch stops.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (cameraActivity != null) {
                    cameraActivity.onFaceLiftIntensityChanged(seekBar.getProgress(), 1);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (cameraActivity != null) {
                    cameraActivity.onFaceLiftIntensityChanged(seekBar.getProgress(), 2);
                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (cameraActivity != null) {
                        cameraActivity.onFaceLiftIntensityChanged(progress, 0);
                    }

                }
                // The setting is written on every change, including programmatic setProgress calls
                // such as the one in onHiddenChanged.
                CameraSettings.arFaceLiftIntensity.setValue(progress);
            }
        });

        // The face-tune visuals start out matching the current photoRatio value, before any change
        // notification arrives.
        updateFaceTuneState(CameraSettings.photoRatio.getValue().floatValue());

        RecyclerView recyclerView = root.findViewById(CameraResources.IdIds.sticker_recyclerview);
        recyclerView.setBackgroundColor(Color.parseColor("#80000000"));
        // Shared through viewModel, so the click listener can map a tapped view to its adapter
        // position.
        viewModel.materialRecyclerView = recyclerView;

        recyclerView.setItemViewCacheSize(1);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Hidden items get no offsets. All other items get 9dp top, 5dp left and 7.5dp
                // bottom; at a density of 2, for example, that is 18, 10 and 15 pixels.
                int itemViewType = parent.getAdapter().getItemViewType(parent.getChildAdapterPosition(view));
                if (itemViewType == 9) {
                    return;
                }
                outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
                outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getResources().getDisplayMetrics());

            }

        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(imagePreloader);
        // Any scroll dismisses an open topic popup, so it never stays over an item that moved.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (stickerController != null) {
                    stickerController.dismissPopup();
                }
            }
        });
        return root;
    }


    @Override
    public void onDestroy() {
        // Pairs with onCreate: the controller is released and the photoRatio listener is removed.
        super.onDestroy();
        if (stickerController != null) {
            stickerController.release();
        }

        CameraSettings.photoRatio.removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the seek bar is synced back to the stored intensity. When hidden, any
        // topic popup is dismissed.
        if (!hidden) {
            if (seekBar != null) {
                seekBar.setProgress(CameraSettings.arFaceLiftIntensity.getIntValue());
            }
        } else {
            if (stickerController != null) {
                stickerController.dismissPopup();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Preloader exposure is reported each time the fragment pauses.
        imagePreloader.reportExposure();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host context is an ActivityCamera; any other host would throw
        // ClassCastException.
        if (isAdded()) {
            cameraActivity = (ActivityCamera) getContext();
        }
        // Turns auto-select on: an online sticker tapped before its download is applied once it arrives.
        setPaused(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResources();
        Activity activity = getActivity();
        if (activity != null) {
            // The controller calls presenter2 to simulate a tap when an item in its popup is
            // chosen.
            stickerController = new SpecialTopicController(activity, presenter2);
        }
        CameraSettings.photoRatio.addListener(this);
    }


    // 刷新贴纸
    private void refreshStickers() {
        // The refresh is skipped when no activity has been captured yet.
        execute(() -> {
            if (cameraActivity != null) {
                cameraActivity.refreshStickerList();
            }
        });
    }

    @Override
    public void onMaterialSelected(@NonNull MaterialEntity selectedMaterial) {
        // 贴纸更换过后，重新判断是否需要弹框
        if (selectedMaterial.getSpecialTopicId() != 0 && stickerController != null) {
            stickerController.downloadTopicMaterials(selectedMaterial);
        }
    }

    @Override
    public boolean onMaterialsLoaded(boolean success, long subCategoryId, List<SubCategoryEntity> subCategories) {
        // The base result is returned unchanged. Each camera sticker subcategory's list is passed
        // to the topic controller and the preloader, and other categories and null entries are
        // skipped.
        boolean selected = super.onMaterialsLoaded(success, subCategoryId, subCategories);
        if (subCategories != null) {
            for (SubCategoryEntity subCategory : subCategories) {
                if (subCategory == null || subCategory.getCategoryId() != Category.CAMERA_STICKER.getCategoryId()) continue; //只处理贴纸子类
                List<MaterialEntity> materials = subCategory.getMaterials();
                if (stickerController != null) {
                    stickerController.initData(materials);
                }
                imagePreloader.setMaterials(materials);
            }
        }
        return selected;
    }

    @Override
    public boolean redirectToMaterial(long materialId, long[] subMaterialIds) {
        Debug.d("MaterialRedirect", "doMaterialRedirect: subCategoryId: " + materialId);
        // Runs the base redirect first, then switches the bottom panel to this picker. After that
        // the NEW flag is cleared for the sticker matching the first sub-material id only.
        boolean redirected = super.redirectToMaterial(materialId, subMaterialIds);
        if (cameraActivity != null) {
            cameraActivity.switchBottomFragment("FragmentARStickerSelector", false);
        }
        if (viewModel.materialAdapter != null && viewModel.materialAdapter.getMaterials() != null && subMaterialIds != null) {
            int position = MaterialAdapter.findPositionById(viewModel.materialAdapter.getMaterials(), subMaterialIds[0], true);
            if (viewModel.materialAdapter.isValidPosition(position)) {
                CameraSticker sticker = (CameraSticker) viewModel.materialAdapter.getMaterials().get(position);
                if (sticker != null && sticker.isMaterialCenterNew()) {
                    MaterialCenterDataManager.markMaterialsRead(new long[]{sticker.getMaterialId()});
                    sticker.setMaterialCenterNew(false);
                    viewModel.materialAdapter.notifyItemChanged(position);
                }
            }
        }
        return redirected;
    }

    @NonNull
    @Override
    public CategoryActionHandler createCategoryActionHandler() {
        // When the category is shown, a scan looks for at least one online sticker at download
        // status 2. With none found, or with no adapter, a toast is shown and false is returned.
        // Otherwise the material manager is started for result with request code 238, a toast is
        // shown if it cannot start, and true is returned.
        return new NoOpSelectionChecker() {
            @Override
            public boolean onCategoryShown(Category category, long materialID) {
                final StickerAdapter adapter = (StickerAdapter) viewModel.materialAdapter;
                boolean hasOnlineDownloaded = false;
                //-- 尝试检查数据源中是否存在已下载的素材
                if (adapter != null) {
                    List stickers = adapter.getMaterials();
                    for (Object item : stickers) {
                        CameraSticker sticker = (CameraSticker) item;
                        if (sticker.isOnline() && sticker.getDownloadStatus() == 2) {
                            hasOnlineDownloaded = true;
                            break;
                        }
                    }
                }
                if (!hasOnlineDownloaded) {
                    ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(CameraResources.StringIds.material_manager_no_material_toast));
                    return false;
                } else {
                    Intent i = new Intent();
                    long typeId = Category.CAMERA_STICKER.getCategoryId();
                    boolean isCanEdit = false;
                    int enterFromMaterialCenter = 65537;
                    i.putExtra("fromMaterialCenter", isCanEdit);
                    i.putExtra("typeId", typeId);
                    i.putExtra("key_enter_from_value_for_statistics", enterFromMaterialCenter);
                    if (!MaterialLauncher.startMaterialManagerForResult(ArStickerSelectorFragment.this, i, 238)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        };
    }
}
