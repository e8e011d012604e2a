/*
 * Drives the filter parameter panel: a beauty intensity seek bar, a filter alpha seek bar, a
 * floating label with the value being dragged, and a contrast button. setFilterEntity stores the
 * entity and posts refreshUi to the UI thread, which hides the panel, copies the entity's values
 * into both seek bars and enables or disables the contrast button. User drags write back into
 * currentFilter, and on release the callback is asked to apply the filter unless it is already
 * processing. Filter index 0 keeps the panel hidden and the contrast button disabled.
 * currentFilter and callback are package-visible so the touch listener and refresh runnable can
 * read them.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.VaryingSeekBar;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.modularembellish.EmbellishResources;

/**
 * 滤镜、美颜控制器
 * 包含对滤镜透明度，美颜控制光标的处理，显示滤镜透明度和滤镜名称
 * 依赖于外部controller
 */
public class FilterParamController<ActivityAsCentralController extends Activity & OverlayHost>
                extends BaseActivityView implements OnSeekBarChangeListener {
    
    /**
     * Null until setFilterEntity first gets a non-null entity; every method that reads it checks
     * for null, except refreshUi, which is only posted after that check.
     */
    FilterEntity currentFilter;
    
    private SeekbarsWrapperController seekbarsController;
    private FilterNameAlphaController nameAlphaController;
    private VaryingSeekBar beautyIntensitySeekBar, filterAlphaSeekBar;
    private TextView alphaText;
    private View contrastButton;
    /**
     * Read directly by ContrastTouchListener on every touch, so setCallback should run before the
     * contrast button can be pressed.
     */
    FilterPreviewController callback;

    public FilterParamController(@NonNull Activity context, SubViewContainer parent) {
        super(context, parent);
        initViews();
    }
        
    //region 初始化
    /**
     * 初始化与view相关的对象
     */
    private void initViews() {
        //滤镜美颜控制板
        seekbarsController = new SeekbarsWrapperController("FilterParamController");
        // The overridden wrapUi also looks up seekbarsContainer on its first call, which
        // toggleSeekbars and showParams depend on.
        seekbarsController.wrapUi(findViewById(EmbellishResources.Id.seekbars_container), true);

        nameAlphaController = new FilterNameAlphaController("FilterParamController");
        // The overridden wrapUi fills alphaLayout on the first of these chained calls and sets its
        // software layer on each call.
        nameAlphaController.wrapUi(findViewById(EmbellishResources.Id.tv_show_filter_name), false)
                        .wrapUi(findViewById(EmbellishResources.Id.ll_show_filter_alpha), true);

        alphaText = (TextView) findViewById(EmbellishResources.Id.tv_show_filter_alpha);

        beautyIntensitySeekBar = (VaryingSeekBar) findViewById(EmbellishResources.Id.seekbar_beautyIntensity);
        beautyIntensitySeekBar.setOnSeekBarChangeListener(this);
        filterAlphaSeekBar = (VaryingSeekBar) findViewById(EmbellishResources.Id.seekbar_filterAlpha);
        filterAlphaSeekBar.setOnSeekBarChangeListener(this);

        //初始隐藏滤镜滑杆
        showParams(false, false);
        //长按显示原图按钮
        contrastButton = findViewById(EmbellishResources.Id.btn_contrast);
        // Passes this controller so the listener can reach callback when the button is pressed or
        // released.
        contrastButton.setOnTouchListener(ContrastTouchListener.create(this));
    }

    //endregion

    //region 调用程度控制模块
    /**
     * 直接设置美颜的进度值
     *
     * @param progress 设置的进度值
     */
    private void setBeautyProgress(int progress) {
        // Values outside 0..max are ignored and the bar keeps its old value, for example 150 with
        // a max of 100. Because the progress is set from code, onProgressChanged sees isFromUser
        // false and writes nothing back.
        if (beautyIntensitySeekBar != null && progress >= 0 && progress <= beautyIntensitySeekBar.getMax()) {
            beautyIntensitySeekBar.setProgress(progress);
        }
    }

    /**
     * 直接设置滤镜的进度值
     *
     * @param progress 设置的进度值
     */
    final void setAlphaProgress(int progress) {
        if (filterAlphaSeekBar != null && progress >= 0 && progress <= filterAlphaSeekBar.getMax()) {
            filterAlphaSeekBar.setProgress(progress);
        }
    }

    //endregion
    
    //region 对外操作
    
    /** 切换seekbars控制板的显示状态 */
    public void toggleSeekbars() {
        // Hides with animation when the container is visible; any other visibility, such as
        // INVISIBLE or GONE, leads to showing it.
        if (seekbarsController != null && seekbarsController.seekbarsContainer.getVisibility() == View.VISIBLE) {
            showParams(false,true);
        } else {
            showParams(true,true);
        }
    }
    
    /**
     * 提供需要即时显示的滤镜数据
     * @param filterEntity 滤镜数据类
     */
    public void setFilterEntity(FilterEntity filterEntity) {
        Activity activity = getSecureContextForUI();
        // With no activity or a null entity, the previous filter stays current and no refresh is
        // posted.
        if (activity == null || filterEntity == null) {
            return;
        }

        // Stored before the refresh is posted, and the runnable reads the field when it runs, so
        // if several refreshes queue up they all show the latest entity.
        currentFilter = filterEntity;
        //更新界面
        activity.runOnUiThread(UiRefreshRunnable.create(this));
    }

    /** 按当前滤镜数据刷新界面 */
    void refreshUi() {
        // Each new filter starts with the panel hidden, without animation.
        showParams(false, false);

        //滤镜参数设置
        setBeautyProgress(currentFilter.getUserAdjustedBeautyIntensity());
        // The beauty value is set first and the alpha value second, each through its range-checked
        // setter.
        setAlphaProgress(currentFilter.getFilterAlpha());
        
        refreshContrastButton();
    }

    /** 设置该类所依赖的controller */
    public void setCallback(FilterPreviewController callback) {
        this.callback = callback;
    }

    public void showParams(boolean show, boolean doAnimation) {
        // Index 0 forces hiding whatever show says, and a request to show with no filter yet also
        // hides.
        if (currentFilter != null && currentFilter.filterIndex == 0) {
            seekbarsController.hideAll(0, doAnimation);
        } else {
            if (show && currentFilter != null) {
                seekbarsController.showSubView(seekbarsController.seekbarsContainer, doAnimation);
            } else {
                seekbarsController.hideAll(0, doAnimation);
            }
        }
    }
    
    /**
     * 更新对比原图按钮的状态
     * 原图（filterIndex为0）时禁用对比原图按钮
     * 其他情况启用
     */
    public void refreshContrastButton() {
        if (contrastButton != null) {
            // Enabled for every filter except index 0, and also enabled while no filter has been
            // set.
            contrastButton.setEnabled(
                    !(currentFilter != null && currentFilter.filterIndex == 0));
        }
    }
    
    //endregion

    //region OnSeekBarChangeListener

    /**
     * 滤镜参数调节的响应函数，记录当前参数到当前滤镜数据中
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // Only drags by the user are recorded; updates made from refreshUi pass isFromUser false
        // and are skipped.
        if (isFromUser && currentFilter != null) {
            if (seekBar == beautyIntensitySeekBar) {
                currentFilter.userAdjustBeautyIntensity(progress);
            } else if (seekBar == filterAlphaSeekBar) {
                currentFilter.setFilterAlphaByUser(progress);
            }

            // The label shows the raw progress and appears without animation, so it follows the
            // drag exactly.
            if (nameAlphaController.alphaLayout != null && alphaText != null) {
                alphaText.setText(String.valueOf(progress));
                nameAlphaController.showSubView(nameAlphaController.alphaLayout, false);
            }
        }
    }

    /**
     * 开始调节时显示当前调节值
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (nameAlphaController.alphaLayout != null && alphaText != null && currentFilter != null) {
            // Shows the stored value of the bar being touched; any bar other than the beauty bar
            // shows the filter alpha.
            alphaText.setText(String.valueOf(seekBar == beautyIntensitySeekBar ? currentFilter.getUserAdjustedBeautyIntensity() : currentFilter.getFilterAlpha()));
            nameAlphaController.showSubView(nameAlphaController.alphaLayout, true);
        }
    }

    /**
     * 调节结束时，1000毫秒后隐藏调节值显示，并更新滤镜
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The label is shown again before the delayed hide is scheduled, so it stays visible until
        // the hide starts.
        nameAlphaController.showSubView(nameAlphaController.alphaLayout, true);
        nameAlphaController.hideAll(1000, true);
        // When there is no callback or it is processing, this release requests no apply, though
        // the dragged values are already stored in currentFilter.
        if (callback != null && !callback.isProcessing()) {
            callback.applyFilterWithMode(currentFilter, false);
        }
    }

    //endregion

    //region 内部子类

    private class SeekbarsWrapperController extends SubViewAnimator {
        /**
         * Looked up once, on the first wrapUi call, and then kept.
         */
        private ViewGroup seekbarsContainer;

        public SeekbarsWrapperController(String tag) {
            super(tag);
        }

        @Override
        protected long animateInSubView(View view, int displayedChildID, long delayMillis) {
            return super.animateInSubView(view, EmbellishResources.Anim.uxkit_anim__fade_out_quick, delayMillis);
        }

        @Override
        protected long animateOutSubView(View view, int displayedChildID, long delayMillis) {
            return super.animateOutSubView(view, EmbellishResources.Anim.uxkit_anim__fade_in_quick, delayMillis);
        }

        @Override
        public SubViewContainer wrapUi(int displayedChildID, View view, boolean isDefaultSubView) {
            super.wrapUi(displayedChildID, view, isDefaultSubView);
            if (seekbarsContainer == null) {
                seekbarsContainer = (ViewGroup) findViewById(EmbellishResources.Id.seekbars_container);
                // Being clickable makes the container consume touches that land on it.
                seekbarsContainer.setClickable(true);
            }
            return this;
        }
    }

    /**
     * Animates the filter name view and the alpha layout. Only alphaLayout uses fade animations
     * and returns their duration from the superclass; any other view switches visibility at once
     * and reports 0.
     */
    private class FilterNameAlphaController extends SubViewAnimator {
        private ViewGroup alphaLayout;

        public FilterNameAlphaController(String tag) {
            super(tag);
        }

        @Override
        protected long animateInSubView(View view, int displayedChildID, long delayMillis) {
            if (view == alphaLayout) {
                return super.animateInSubView(view, EmbellishResources.Anim.meitu_filters__anim_fade_out_medium_time, delayMillis);
            } else {
                // The running animation is cleared first so it cannot finish later and override
                // the visibility set here.
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);
            }
            return 0;
        }

        @Override
        protected long animateOutSubView(View view, int displayedChildID, long delayMillis) {
            if (view == alphaLayout) {
                return super.animateOutSubView(view, EmbellishResources.Anim.meitu_filters__anim_fade_in_short_time, delayMillis);
            } else {
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
            }
            return 0;
        }

        @Override
        public SubViewContainer wrapUi(int displayedChildID, View view, boolean isDefaultSubView) {
            super.wrapUi(displayedChildID, view, isDefaultSubView);
            // Filled on the first wrapUi call only, whichever view is wrapped first.
            if (alphaLayout == null) {
                alphaLayout = (ViewGroup) findViewById(EmbellishResources.Id.ll_show_filter_alpha);
            }
            if (alphaLayout != null) {
                alphaLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            return this;
        }
    }

    //endregion
}
