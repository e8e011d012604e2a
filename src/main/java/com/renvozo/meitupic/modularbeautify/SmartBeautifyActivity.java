package com.renvozo.meitupic.modularbeautify;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.metadata.BuiltinParamsCache;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.processor.FaceSlimProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.dialog.listener.PopIconView;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog.DownloadProgressListener;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.views.AlphaImageView;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.RecycleUtil;
import com.renvozo.util.SystemUiUtil;
import com.renvozo.view.MTSeekBarTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as its own listener for button clicks, level radio changes, redirect progress from the
 * pop icon dialog and slider changes, so all these callbacks share the fields below.
 */
public class SmartBeautifyActivity extends MTImageProcessActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DownloadProgressListener,
        MTSeekBarTool.OnSeekBarToolChangeListener {
    //共享过来的缩略图,如果不为空,就用它来作为预览图片
    private boolean usingSharedBitmap = false;
    /**
     * Carries the completion messages from `applyProcess` back to `refreshPreview`; the message
     * `what` is the process type 1, 2 or 3.
     */
    private Handler handler = new UiHandler(this);
    private SkinBeautyProcedure skinBeautyProcedure = new SkinBeautyProcedure();//美颜存储过程
    private RenderProcedure renderProcedure = new RenderProcedure();//滤镜的Procedure
    /**
     * A single reusable callback: `withLevel` overwrites its level before each `adjustProcess`, so
     * `onPipelineReady` sees whichever level was set last.
     */
    private ShapeProcedure shapeProcedure = new ShapeProcedure();
    /**
     * Shared by every `FilterViewHolder`, which installs it on its item root; it resolves the
     * clicked row from the view itself, so one instance serves all rows.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();
    /**
     * Also used to index `filterAdapter.filters` when confirming, so it must be a valid list
     * position by then; `onStickerSwitch` sets it to 0 during creation.
     */
    private int selectedPosition = -1;      // 当前选择特效的索引

    /**
     * Holds the chosen item's `filterIndex` value from the XML, not its list position. `onCreate`
     * replaces the initial 0 with the first item's value, and `RenderProcedure` treats -1 as "no
     * filter".
     */
    private int filterIndex = 0;
    // 加上滤镜后的图片
    private android.graphics.Bitmap processedBitmap2 = null;
    /**
     * The native result of `SkinBeautyProcedure.beautifyBitmap` on the shape stash. `applyProcess`
     * recycles it before replacing it and `onDestroy` recycles it at the end.
     * `SkinBeautyProcedure.onPipelineReady` reuses it while it is valid instead of recomputing.
     */
    private NativeBitmap shapeBeautyBitmap = null;
    private android.graphics.Bitmap beautifiedBitmap = null; //美颜后的图片

    private ImageView previewImage; //显示美颜后结果
    private AlphaImageView overlapImageView = null; //叠加显示加滤镜后的图片
    /**
     * A horizontal list of filter items; clicks on its children are mapped back to positions
     * through `getChildPosition`.
     */
    private RecyclerView filterList = null;
    private boolean processing = false; //是否正在处理保存

    /**
     * Filled by `loadFilterList` and handed to `FilterAdapter` as the same list object, so an
     * alpha change stored through the adapter is visible here too.
     */
    private ArrayList<FilterItem> filters = null;
    private FilterAdapter filterAdapter;

    private Resources resources; //用于access drawable
    /*美颜的档次*/
    private CosmeticLevel cosmeticLevel = CosmeticLevel.LEVEL_GENERAL;
    /**
     * Its progress is a percentage from 0 to 100; `onProgressChanged` copies it into the selected
     * item and into the overlay opacity.
     */
    private MTSeekBarTool alphaSeekBar;
    private TextView alphaText;
    /**
     * Refers to whichever processing dialog was shown last; `applyProcess` clears it only if it
     * still refers to the finishing dialog, because a nested call may have replaced it.
     */
    private BaseDialog processingDialog;
    /**
     * Loaded in `onCreate` before any processing. When it is null, every pipeline callback below
     * returns early and `beautifyBitmap` returns an unchanged copy.
     */
    private MteDict beautyDict;

    // 美颜的三档数据
    public static enum CosmeticLevel {
        LEVEL_SLIGHT,
        LEVEL_GENERAL,
        LEVEL_EXTREME
    }

    // 美颜等级转换为XML字典的key
    private String levelToLabel(CosmeticLevel level) {
        // Each level picks the key of its own sub-dictionary inside `beautyDict`; the default
        // branch returns the same key as `LEVEL_GENERAL`, so an unexpected value is processed like
        // the general level.
        switch (level) {
            case LEVEL_SLIGHT:
                return "\u8f7b\u5ea6";
            case LEVEL_GENERAL:
                return "\u666e\u901a";
            case LEVEL_EXTREME:
                return "\u91cd\u5ea6";
            default:
                return "\u666e\u901a";
        }
    }

    //将某个特效加到选中状态
    private void setSelectedPosition(int position) {
        // Stores the index both here and in the adapter, then rebinds every row so the previous
        // highlight is cleared and the new one drawn.
        selectedPosition = position;
        filterAdapter.setSelectedIndex(position);
        filterAdapter.notifyDataSetChanged();
    }

    boolean showingOriginal = false;

    View contrastButton;

    @Override
    public void onProgress(long modularId, long subModelId) { //跳转相关
        Debug.log("SmartBeautifyActivity","onRedirect");
        if (modularId == 12L && subModelId == 201L) {
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("modular_id", modularId);
        intent.putExtra("sub_modular_id", subModelId);
        finishWithResult(intent);
    }

    // 应用当前效果后带着结果退出
    private void finishWithResult(final Intent resultIntent) {
        // With no valid processing from the original there is nothing to apply: the activity
        // finishes at once, and `processing` stops a second call from finishing twice.
        if (!procedure.hasValidProcessFromOriginal()) {
            if (!processing) {
                processing = true;
                if (resultIntent != null) {
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            }
            return;
        }
        // The work runs in the dialog's `execute2`. It appends the skin step, builds the result
        // intent, and in `finally` dismisses the dialog, sets the result and finishes. The
        // activity therefore closes even if the append throws.
        processingDialog = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    float alpha = 1.0f;
                    if (filterAdapter != null) {
                        // `selectedPosition` must be a valid index here; an out-of-range value
                        // throws, is logged by the catch, and the `finally` block still finishes
                        // the activity.
                        FilterItem item = filterAdapter.filters.get(selectedPosition);
                        if (item != null) {
                            // The item alpha is a percentage, so the default 80 becomes 0.8 for
                            // the final blend.
                            alpha = item.alpha * 1.0f / 100;
                        }
                    }
                    if (procedure != null) {
                        // `withParams` mutates the shared `SkinBeautyProcedure` and returns it;
                        // the callback added here reads the level and alpha set at this point.
                        procedure.appendProcess(skinBeautyProcedure.withParams(cosmeticLevel, alpha));
                    }
                    buildResultIntent();
                } catch (Exception e) {
                    Debug.printException(e);
                } finally {
                    processingDialog.dismiss();
                    processingDialog = null;
                    if (resultIntent != null) {
                        SmartBeautifyActivity.this.setResult(RESULT_OK, resultIntent);
                    }
                    SmartBeautifyActivity.this.finish();
                    processing = false;
                }
            }
        };
        processingDialog.show2();
    }

    @Override
    public boolean shouldInterrupt(long modularId) {
        // Only modular ids 11 and 12 return true; every other id returns false.
        if (modularId == 11L
                || modularId == 12L) {
            return true;
        }
        return false;
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        // The procedure name is the same key `onCreate` uses to load `beautyDict`, so the
        // procedure and the parameter dictionary come from the same entry.
        final ImageProcessProcedure imageProcessProcedure = new ImageProcessProcedure(
                "\u7f8e\u5bb9-\u4e00\u952e\u7f8e\u989c", AppConstants.PROCEDURE_SOURCE, 130, 0, true);
        // Automatic face data updates are turned off; `applyProcess` and the callbacks read face
        // data, inter points and face count directly from `mProcessPipeline`.
        imageProcessProcedure.setPipelineAutoUpdateFaceData(false);
        return imageProcessProcedure;
    }

    /**
     * Binds `FilterItem` rows, drawing the row at `selectedIndex` raised and framed; it does not
     * refresh on its own when the selection changes.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        /**
         * The same list object as the activity's `filters`, not a copy.
         */
        private ArrayList<FilterItem> filters;
        /**
         * `initFilterData` passes 1, but `onStickerSwitch` sets it to 0 straight away through
         * `setSelectedPosition`.
         */
        private int selectedIndex = -1;

        public FilterAdapter(ArrayList<FilterItem> filters, int selectedIndex) {
            this.filters = filters;
            this.selectedIndex = selectedIndex;
        }

        /**
         * Inflates the item layout once per holder and caches its child views, so `bindItem` never
         * searches the view tree.
         */
        public FilterViewHolder createItem(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meitu_autobeautify__effect_thumbnail_item, parent, false);
            FilterViewHolder viewHolder = new FilterViewHolder(view);

            viewHolder.thumbnail = view.findViewById(R.id.beautify_thumbnail_image);
            viewHolder.filterNameText = view.findViewById(R.id.filter_name);
            viewHolder.newBadge = view.findViewById(R.id.text_view_new);
            viewHolder.boxPodium = view.findViewById(R.id.box_podium);
            viewHolder.innerWrapper = view.findViewById(R.id.image_inner_wrapper);
            viewHolder.outerBox = view.findViewById(R.id.image_outer_box);

            return viewHolder;
        }

        /**
         * A selected row gets a red podium, a red frame padded on all four sides, and its outer
         * box pinned to the top. Other rows get no colour, no bottom padding and a box pinned to
         * the bottom, so the selected thumbnail appears lifted.
         */
        public void bindItem(FilterViewHolder viewHolder, int index) {
            // 选中状态
            if (index == selectedIndex) {
                viewHolder.boxPodium.setVisibility(View.VISIBLE);
                viewHolder.boxPodium.setBackgroundColor(getResources().getColor(R.color.primary_red));

                viewHolder.newBadge.setVisibility(View.INVISIBLE);

                viewHolder.innerWrapper.setBackgroundColor(getResources().getColor(R.color.primary_red));
                int paddingValue = getResources().getDimensionPixelSize(R.dimen.image_wrapper_frame_width);
                viewHolder.innerWrapper.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        viewHolder.outerBox.getLayoutParams();
                // Holders are recycled, so the rule from the other state is cleared (value 0)
                // before the new one is added; otherwise a reused row could hold both top and
                // bottom alignment.
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                viewHolder.outerBox.setLayoutParams(lp);

            } else {
                viewHolder.boxPodium.setVisibility(View.INVISIBLE);
                viewHolder.boxPodium.setBackgroundColor(0);

                viewHolder.innerWrapper.setBackgroundColor(0);
                int paddingValue = getResources().getDimensionPixelSize(R.dimen.image_wrapper_frame_width);
                viewHolder.innerWrapper.setPadding(paddingValue, paddingValue, paddingValue, 0);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        viewHolder.outerBox.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                viewHolder.outerBox.setLayoutParams(lp);
            }

            // 绑定数据
            if (index < filters.size()) {
                FilterItem item = filters.get(index);
                // The drawable is looked up at runtime by name, so each XML `thumb` attribute must
                // equal a drawable name in this package.
                int resID = resources.getIdentifier(item.thumbName, "drawable", getPackageName());
                viewHolder.thumbnail.setImageResource(resID);
                viewHolder.filterNameText.setText(item.name); //设置名字
                // 显示是否新特效
                if (!item.isNew) {
                    viewHolder.newBadge.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Only records the index and always returns true; the caller must notify the adapter to
         * redraw.
         */
        public boolean setSelectedIndex(int index) {
            selectedIndex = index;
            return true;
        }

        /**
         * Stores the slider value in the selected item, so each filter keeps its own strength when
         * the user switches back to it; it does nothing while no row is selected.
         */
        public void setSelectedAlpha(int alpha) {
            if (filters != null && selectedIndex != -1) {
                FilterItem item = filters.get(selectedIndex);
                item.alpha = alpha;
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }
    }

    // 滤镜数据结构
    private class FilterItem {
        public String name = null;
        public String thumbName = null;
        /**
         * A percentage that matches the slider's starting value of 80 set in
         * `onOpenMaterialCenter`.
         */
        public int alpha = 80;
        /**
         * Stays -1 when the XML omits the attribute, which `RenderProcedure` treats as no filter;
         * a present but non-integer value becomes 0 through the parser default.
         */
        public int filterIndex = -1;
        public boolean isNew = false;
    }

    // 滤镜项目点击事件 listener
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Views that are not bound give a negative position, and clicks are ignored while a
            // dialog is processing.
            int index = filterList.getChildPosition(v);
            if (index < 0 || processing) {
                return;
            }
            //拥有相同的索引
            if (selectedPosition == index) {
                return;
            }
            FilterAdapter adapter = filterAdapter;
            FilterItem item = adapter.filters.get(index);
            // The item's own `filterIndex` is recorded for `RenderProcedure`, separate from the
            // list position that is stored next.
            filterIndex = item.filterIndex; //记录滤镜索引
            selectedPosition = index;
            setSelectedPosition(index);
            // 设置为选定状态
            v.setSelected(true);
            RecyclerViewScroller.smoothScrollToPosition(
                    filterList.getLayoutManager(), filterList, index);
            //应用特效
            applyProcess(2);
            // The slider jumps to the value this item last used, default 80.
            updateAlphaProgress(item.alpha);
        }
    }

    @Override
    public void onStartTrackingTouch(MTSeekBarTool seekBar) {

    }

    @Override
    public void onProgressChanged(MTSeekBarTool seekBar, int progress, boolean fromUser) {
        // Only the overlay is faded: at progress 45 the filtered image is drawn at 0.45 opacity
        // over the beauty preview, so the visible result is a blend of the two.
        alphaText.setText(progress + "%");
        if (filterAdapter != null) {
            filterAdapter.setSelectedAlpha(progress);
        }
        overlapImageView.setBitmapAlpha(progress * 1.0f / 100.0f);
    }

    @Override
    public void onStopTrackingTouch(MTSeekBarTool seekBar) {

    }

    /**
     * Sets the label and the slider together so they never show different values.
     */
    private void updateAlphaProgress(int alpha) {
        alphaText.setText(alpha + "%");
        alphaSeekBar.setProgress(alpha);
    }

    /**
     * Finds the preview, overlay and list views, sets up the horizontal list, and wires the
     * contrast and long-press handling, the level radio group and the opacity slider.
     */
    private void onOpenMaterialCenter() {
        // 预览图
        previewImage = findViewById(R.id.smart_beautify_img_show);
        // 叠加图
        overlapImageView = (AlphaImageView) findViewById(R.id.img_view_overlap);
        // 效果列表
        filterList = (RecyclerView) findViewById(R.id.smart_beautify_listview);
        // `setSaveEnabled(false)` stops the list from saving and restoring its own state when the
        // activity is recreated; the filter list is rebuilt from XML instead.
        filterList.setItemViewCacheSize(1);
        filterList.setSaveEnabled(false);
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setScrollSpeed(500);
        // Turns off the default change animation so rows rebound on a selection change are not
        // cross-faded.
        if (filterList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) filterList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        filterList.setLayoutManager(layoutManager);

        // 设置对比

        contrastButton = findViewById(R.id.btn_beauty_contrast);
        // Holding the contrast button shows the original image until it is released.
        contrastButton.setOnTouchListener(new ContrastTouchListener());
        // 长按，显示原始图片的 listener
        final GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                //显示原图
                if (contrastButton != null) {
                    contrastButton.setPressed(true);
                }
                showOriginal(true);
            }
        });
        // Touches on the overlay go through a listener built from this activity and the gesture
        // detector.
        overlapImageView.setOnTouchListener(SmartBeautifyGestureTouchListener.create(this, mGestureDetector));

        RadioGroup radioGroup = findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        alphaSeekBar = findViewById(R.id.seekbar_alpha_control);
        alphaText = findViewById(R.id.tvw_alpha_seekbar_switch);
        alphaText.setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        // Matches the default `FilterItem.alpha`, so the slider and the first item agree before
        // any click.
        alphaSeekBar.setProgress(80);
    }

    // 松手或取消时恢复显示处理后的图片
    boolean onOverlapTouch(GestureDetector mGestureDetector, View view, MotionEvent event) {
        view.performClick();
        mGestureDetector.onTouchEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                && showingOriginal) {
            if (contrastButton != null) {
                contrastButton.setPressed(false);
            }
            showOriginal(false);
        }
        return true;
    }

    /**
     * Builds the filter data, attaches the adapter and selects row 0. When a valid shared
     * thumbnail exists, the preview shows it and `usingSharedBitmap` stops `setProcessedBitmap`
     * from replacing it; otherwise `processedBitmap2` is still null here.
     */
    private void onStickerSwitch() {
        resources = getResources();
        initFilterData();
        filterList.setAdapter(filterAdapter);
        setSelectedPosition(0);
        if (BitmapUtil.isValid(ImageProcessCache.thumbnail)) {
            processedBitmap2 = ImageProcessCache.thumbnail;
            usingSharedBitmap = true;
        }
        previewImage.setImageBitmap(processedBitmap2);
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    //点击确认按钮
    private void applyAndExit() {
        // Ignores the tap while a dialog is already processing or the activity is finishing.
        if (processing) {
            return;
        }

        ModuleLauncher.reportAppsFlyerEvent(this, "mr_retouchyes");

        // The slider value only feeds the analytics parameters; it falls back to 100 when the
        // slider has not been created.
        int level = 100;
        if (alphaSeekBar == null) {
            level = 100;
        } else {
            level = alphaSeekBar.getProgress();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("滑竿值", level + "");
        params.put("一键美颜效果", filterIndex + "");
        // Each level is logged under its own label value.
        switch (cosmeticLevel) {
            case LEVEL_SLIGHT:
                params.put("一键美颜程度", "低");
                break;
            case LEVEL_GENERAL:
                params.put("一键美颜程度", "中");
                break;
            case LEVEL_EXTREME:
                params.put("一键美颜程度", "高");
                break;
        }
        EventLogger.logEventWithParams(AnalyticsConfig.SMART_BEAUTY_APPLY, params);

        // Nothing to apply, so it exits through the cancel path, which finishes because
        // `processing` is still false here.
        if (!procedure.hasValidProcessFromOriginal()) {
            cancelAndFinish();
            return;
        }
        // 设置标志
        processing = true;

        // Same work as in `finishWithResult`, but no result is set; `finally` always finishes the
        // activity even if the append or `buildResultIntent` throws.
        processingDialog = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    float alpha = 1.0f;
                    if (filterAdapter != null) {
                        FilterItem item = filterAdapter.filters.get(selectedPosition);
                        if (item != null) {
                            alpha = item.alpha * 1.0f / 100;
                        }
                    }
                    if (procedure != null) {
                        procedure.appendProcess(skinBeautyProcedure.withParams(cosmeticLevel, alpha));
                    }
                    buildResultIntent();
                } catch (Exception e) {
                    Debug.printException(e);
                } finally {
                    processingDialog.dismiss();
                    processingDialog = null;
                    finish();
                    processing = false;
                }
            }
        };
        processingDialog.show2();
    }

    //点击取消按钮
    private void cancelAndFinish() {
        // `processing` is set before finishing, so further taps on the buttons do nothing while
        // the activity closes.
        if (processing) {
            return;
        }
        processing = true;
        // 直接退出, 不进行任何操作
        finish();
    }

    // 响应各种处理完成的message
    private static class UiHandler extends ActivityHandler<SmartBeautifyActivity> {

        public UiHandler(SmartBeautifyActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(SmartBeautifyActivity activity, Message msg) {
            // Types 1, 2 and 3 all refresh the preview the same way; any other `what` is ignored.
            switch (msg.what) {
                //step1
                case 1:
                    //显示美颜后
                    activity.refreshPreview();
                    break;
                //step2
                case 2:
                case 3:
                    activity.refreshPreview();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Draws the beauty result in the bottom view and the filtered result in the overlay above it;
     * either bitmap may still be null before the first processing finishes.
     */
    private void refreshPreview() {
        previewImage.setImageBitmap(beautifiedBitmap);
        // 叠加层显示加滤镜后的图片
        overlapImageView.setBitmap(processedBitmap2);
    }

    // 滤镜页面的viewholder
    private class FilterViewHolder extends RecyclerView.ViewHolder {
        // 缩略图
        private ImageView thumbnail;
        // 滤镜名字
        private TextView filterNameText;
        // 新特效标志
        private TextView newBadge;
        public View boxPodium;
        public View innerWrapper;
        public RelativeLayout outerBox;

        /**
         * Every holder shares one click listener, which maps the clicked view back to its position
         * in the list.
         */
        public FilterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    // 初始化滤镜数据
    private void initFilterData() {
        // The XML list is loaded first because the adapter is built from the `filters` list it
        // fills.
        loadFilterList(R.xml.meitu_autobeautify__plist);
        filterAdapter = new FilterAdapter(filters, 1);
    }


    // 从传入的xmlid中，载入效果列表 xml
    private void loadFilterList(int resID) {
        // Reuses the list if one exists, so reloading replaces the items rather than adding to
        // them. Only START_TAG events named `filter` create items; other tags and unknown
        // attributes are skipped. For example, `filterIndex="3"` with no `isNewFilter` gives an
        // item with filterIndex 3, isNew false and alpha 80.
        FilterItem item;
        if (filters == null) {
            filters = new ArrayList<FilterItem>(10);
        } else {
            filters.clear();
        }
        int attrCount = 0;
        String name = null;
        XmlResourceParser xml = getResources().getXml(resID);
        try {
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    name = xml.getName();
                    if (name.equals("filter")) {
                        item = new FilterItem();
                        // 解析XML参数
                        attrCount = xml.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            if (xml.getAttributeName(i).equals("name")) {
                                item.name = xml.getAttributeValue(i);
                            } else if (xml.getAttributeName(i).equals("filterIndex")) {
                                item.filterIndex = xml.getAttributeIntValue(i, 0);
                            } else if (xml.getAttributeName(i).equals("thumb")) {
                                item.thumbName = xml.getAttributeValue(i);
                            } else if (xml.getAttributeName(i).equals("isNewFilter")) {
                                item.isNew = xml.getAttributeBooleanValue(i, false);
                            }
                        }
                        filters.add(item);
                    }
                }
                // Advances one parser event; the loop stops at END_DOCUMENT. On a parse or IO
                // exception, the items read so far stay in the list.
                xml.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When asked to show, it displays the pipeline's original image and hides the overlay, but
     * only if that image is valid; otherwise the view is left as it was. When asked to hide, it
     * puts back the beauty result and the overlay.
     */
    private void showOriginal(boolean flag) {
        if (flag) {
            NativeBitmap original = procedure.mProcessPipeline.fetch(ImageState.ORIGINAL);
            if (BitmapUtils.isValid(original)) {
                previewImage.setImageBitmap(original.getImage());
                overlapImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            previewImage.setImageBitmap(beautifiedBitmap);
            overlapImageView.setVisibility(View.VISIBLE);
        }

        showingOriginal = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The `isPressed` check limits reprocessing to taps by the user, so checking a radio
        // button from code does not start a type 3 pass.
        View checkedView = findViewById(checkedId);
        if (checkedView != null && checkedView.isPressed()) {
            if (checkedId == R.id.radio_one) {
                cosmeticLevel = CosmeticLevel.LEVEL_SLIGHT;
            } else if (checkedId == R.id.radio_two) {
                cosmeticLevel = CosmeticLevel.LEVEL_GENERAL;
            } else if (checkedId == R.id.radio_three) {
                cosmeticLevel = CosmeticLevel.LEVEL_EXTREME;
            }
            applyProcess(3);
        }
    }

    /**
     * @param processType 处理类型：1 初始处理，2 切换滤镜，3 切换美颜档次
     */
    private void applyProcess(final int processType) {
        // Types 1 and 3 rerun the shape step, append the filter render, then rebuild the beauty
        // preview from the shape stash. Type 2 restores the skin stash and appends only the
        // render. A message with the process type then reaches `UiHandler`, and `finally` clears
        // `processing` and closes the dialog.
        processingDialog = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    processing = true;
                    if (procedure != null) {
                        if (processType == 1 || processType == 3) {
                            // The render is appended only after the shape step succeeds, and
                            // `processedBitmap2` changes only when both calls return true.
                            if (procedure.adjustProcess(shapeProcedure.withLevel(cosmeticLevel), false)) {
                                if (procedure.appendProcess(renderProcedure.withParams(cosmeticLevel, filterIndex), false)) {
                                    processedBitmap2 = procedure.getProcessedImage().getImage();
                                }
                            }
                            // This stash is written by `ShapeProcedure.onPipelineReady`; the old
                            // native bitmap is recycled before it is replaced so only one copy
                            // stays alive.
                            NativeBitmap nativeBitmapTemp = procedure.mProcessPipeline.fetchStash("process_tag_shape_beauty");
                            if (BitmapUtils.isValid(nativeBitmapTemp)) {
                                if (BitmapUtils.isValid(shapeBeautyBitmap)) {
                                    shapeBeautyBitmap.recycle();
                                    shapeBeautyBitmap = null;
                                }
                                shapeBeautyBitmap = skinBeautyProcedure.beautifyBitmap(nativeBitmapTemp, procedure.mProcessPipeline.getFaceData(),
                                        procedure.mProcessPipeline.getInterPoint(), cosmeticLevel, procedure.mProcessPipeline.getFaceCount() > 0);
                                if (BitmapUtils.isValid(shapeBeautyBitmap)) {
                                    beautifiedBitmap = shapeBeautyBitmap.getImage();
                                } else {
                                    // If beautifying produced no valid bitmap, the preview falls
                                    // back to the original image.
                                    beautifiedBitmap = procedure.getOriginalImage().getImage();
                                }
                            }
                        } else {
                            if (processType == 2) {
                                // `applyBeautyPipeline` stashes this tag at the end of the shape
                                // step. If it cannot be restored, the code falls back to a full
                                // type 3 pass, which opens a new dialog and replaces
                                // `processingDialog`.
                                if (procedure.mProcessPipeline.fromStash("process_tag_skin_processed")) {
                                    if (procedure.appendProcess(renderProcedure.withParams(cosmeticLevel, filterIndex))) {
                                        processedBitmap2 = procedure.getProcessedImage().getImage();
                                    }
                                } else {
                                    //如果merge stash 失败，重新渲染塑形步骤
                                    applyProcess(3);
                                }
                            }
                        }
                    }
                    // Sent even when nothing above changed, so the preview is redrawn with the
                    // current bitmaps; it is skipped only when an exception is thrown before this
                    // line.
                    handler.obtainMessage(processType).sendToTarget();
                } catch (Exception e) {
                    Debug.printException(e);
                } finally {
                    processing = false;
                    dismiss();
                    // A nested `applyProcess(3)` may already have replaced the field with its own
                    // dialog, so it is cleared only if it still points to this one.
                    if (processingDialog == this) {
                        processingDialog = null;
                    }
                }
            }
        };
        processingDialog.show2();
    }

    /**
     * 美颜Procedure
     */
    private class SkinBeautyProcedure implements ImageProcessProcedure.PipelineCallback {
        // 美颜等级
        CosmeticLevel cosmeticLevel = null;
        // 跟随美肤调整的alpha
        float alpha = -1f;

        /**
         * Works on a copy, so the stash bitmap passed in stays unchanged. It returns the copy
         * untouched when `beautyDict` is null, no face was found, or the level has no
         * sub-dictionary. Otherwise it slims the face using the level's amount, then applies skin
         * beauty.
         */
        public NativeBitmap beautifyBitmap(NativeBitmap bmp,
                                           FaceData faceData,
                                           InterPoint interPoint,
                                           CosmeticLevel level, boolean isFaceValid) {
            NativeBitmap dst = bmp.copy();
            if (beautyDict == null) {
                return dst;
            }
            //如果没有人脸 那么还是不要做精细的处理吧
            if (!isFaceValid) {
                return dst;
            }
            MteDict levelDict = beautyDict.dictForKey(levelToLabel(level));
            if (levelDict == null) {
                return dst;
            }
            FaceSlimProcessor.autoSlimFace(dst, interPoint, levelDict.floatValueForKey("\u7626\u8138\u7a0b\u5ea6"));

            MteDict skinxml = beautyDict.dictForKey("7\u7ea7\u7f8e\u989c\u5904\u7406");
            // The skin strength is the skin dictionary's `alpha` times a factor from the level
            // dictionary; for example, 0.8 × 0.5 gives 0.4.
            float skinBeautyAlpha = beautyDict.dictForKey("7\u7ea7\u7f8e\u989c\u5904\u7406").floatValueForKey("alpha") * levelDict.floatValueForKey("\u7f8e\u989c\u7a0b\u5ea6");
            BeautyProcessor.skinBeauty(dst, faceData, interPoint, skinxml, skinBeautyAlpha);

            return dst;
        }

        /**
         * Returns itself so the call can be passed straight to `appendProcess`.
         */
        SkinBeautyProcedure withParams(CosmeticLevel level, float val) {
            //非线程安全
            cosmeticLevel = level;
            alpha = val;
            return this;
        }

        /**
         * Reuses the bitmap prepared by `applyProcess` when it is valid; otherwise it recomputes
         * from the pipeline's shape stash. It then mixes the result into the pipeline with the
         * alpha from `withParams`; a bitmap recomputed here is not kept in `shapeBeautyBitmap`.
         */
        @Override
        public void onPipelineReady(ImageProcessPipeline pipe) {
            NativeBitmap bitmapTemp = shapeBeautyBitmap;
            if (!BitmapUtils.isValid(bitmapTemp)) {
                bitmapTemp = beautifyBitmap(pipe.fetchStash("process_tag_shape_beauty"),
                        pipe.getFaceData(),
                        pipe.getInterPoint(),
                        cosmeticLevel, pipe.getFaceCount() > 0);
            }

            pipe.pipeline_alphaMix(bitmapTemp, alpha);
        }
    }

    /**
     * 滤镜Procedure
     */
    private class RenderProcedure implements ImageProcessProcedure.PipelineCallback {
        CosmeticLevel cosmeticLevel = null;
        // 滤镜索引
        int filterIndex = -1;

        RenderProcedure withParams(CosmeticLevel level, int index) {
            //非线程安全
            cosmeticLevel = level;
            filterIndex = index;
            return this;
        }

        /**
         * A `filterIndex` of -1 means no filter is rendered; a missing dictionary or level entry
         * also skips rendering. Otherwise the filter is rendered at a strength read from the level
         * dictionary.
         */
        @Override
        public void onPipelineReady(ImageProcessPipeline pipe) {
            if (pipe == null) {
                return;
            }
            // 特效
            if (filterIndex != -1) {
                if (beautyDict == null) {
                    return;
                }
                MteDict levelDict = beautyDict.dictForKey(levelToLabel(cosmeticLevel));
                if (levelDict == null) {
                    return;
                }
                pipe.pipeline_renderProc(filterIndex, levelDict.floatValueForKey("\u7279\u6548\u7a0b\u5ea6"));
            }

        }
    }

    private class ShapeProcedure implements ImageProcessProcedure.PipelineCallback {
        CosmeticLevel cosmeticLevel = null;

        ShapeProcedure withLevel(CosmeticLevel level) {
            cosmeticLevel = level;
            return this;
        }

        /**
         * Mixes the shape-stash bitmap in at the level's factor, then slims the face. The result
         * is stashed as `process_tag_skin_processed` so that a type 2 filter change can restart
         * from it.
         */
        public void applyBeautyPipeline(NativeBitmap bmp, ImageProcessPipeline pipe, CosmeticLevel level) {
            if (pipe == null) {
                return;
            }
            if (beautyDict == null) {
                return;
            }
            MteDict levelDict = beautyDict.dictForKey(levelToLabel(level));
            if (levelDict == null) {
                return;
            }
            pipe.pipeline_alphaMix(bmp, levelDict.floatValueForKey("\u7f8e\u989c\u7a0b\u5ea6"))
                    //  瘦脸
                    .pipeline_autoSlimFace(beautyDict.dictForKey("\u7626\u8138"),
                            levelDict.floatValueForKey("\u7626\u8138\u7a0b\u5ea6"))
                    //stash, 以后使用 stash 结果和 tag 即可获得相同结果
                    .pipeline_stash_apply("process_tag_skin_processed");

        }


        /**
         * Eye zoom, eye brightening and spot removal read only `beautyDict` sub-entries, not the
         * level, so the result is the same for all three levels and can be cached in a stash.
         */
        public void applyEyeAndSpotFixes(ImageProcessPipeline pipe) {
            if (pipe == null) {
                return;
            }
            if (beautyDict == null) {
                return;
            }

            //  大眼
            pipe.pipeline_autoZoomEye(beautyDict.dictForKey("\u653e\u5927\u773c\u775b"),
                    beautyDict.dictForKey("\u653e\u5927\u773c\u775b").floatValueForKey("alpha"))
                    //  亮眼
                    .pipeline_autoBrightEye(beautyDict.dictForKey("\u4eae\u773c"),
                            beautyDict.dictForKey("\u4eae\u773c").floatValueForKey("alpha"))
                    //  祛斑祛痘
                    .pipeline_autoRemoveSpots(beautyDict.dictForKey("\u795b\u6591\u795b\u75d8"));
        }

        /**
         * Dark-circle removal and skin beauty, again independent of the level; each step reads its
         * own sub-dictionary and that dictionary's `alpha`.
         */
        public void applyBlackEyeAndSkin(ImageProcessPipeline pipe) {
            if (pipe == null) {
                return;
            }
            if (beautyDict == null) {
                return;
            }
            //  祛黑眼圈
            pipe.pipeline_autoRemoveBlackEye(beautyDict.dictForKey("\u795b\u9ed1\u773c\u5708"),
                    beautyDict.dictForKey("\u795b\u9ed1\u773c\u5708").floatValueForKey("alpha"))
                    //  美肤
                    .pipeline_skinBeauty(beautyDict.dictForKey("7\u7ea7\u7f8e\u989c\u5904\u7406"),
                            beautyDict.dictForKey("7\u7ea7\u7f8e\u989c\u5904\u7406").floatValueForKey("alpha"));
        }

        /**
         * Does nothing when no level has been set. The level-independent steps are computed once
         * and stashed; a level change then only repeats the blend and slim in
         * `applyBeautyPipeline`.
         */
        @Override
        public void onPipelineReady(ImageProcessPipeline pipe) {
            if (pipe == null) {
                return;
            }
            // 一键美颜，高中低三档
            if (cosmeticLevel != null) {

                NativeBitmap bitmapTemp = pipe.fetchStash("process_tag_shape_beauty");

                // 如果 shape_beauty 的 stash 无效，重新生成
                if (!BitmapUtils.isValid(bitmapTemp)) {

                    // On a cache miss it restarts from the PROCESSED state and stashes after each
                    // group: `process_tag_shape_beauty` after the eye and spot fixes, and
                    // `process_tag_skin_care` after the skin step. It then re-reads the shape
                    // stash and gives up if that is still invalid.
                    pipe.pipeline_to_state(ImageState.PROCESSED);
                    applyEyeAndSpotFixes(pipe);
                    pipe.pipeline_stash_apply("process_tag_shape_beauty");
                    applyBlackEyeAndSkin(pipe);
                    pipe.pipeline_stash_apply("process_tag_skin_care");
                    //需要重新生成 stash
                    bitmapTemp = pipe.fetchStash("process_tag_shape_beauty");

                    if (!BitmapUtils.isValid(bitmapTemp)) {
                        return;
                    }
                } else if (!pipe.fromStash("process_tag_skin_care", ImageState.PROCESSED)
                        && pipe.fromStash("process_tag_shape_beauty", ImageState.PROCESSED)) {
                    applyBlackEyeAndSkin(pipe);
                    pipe.pipeline_stash_apply("process_tag_skin_care");
                }

                applyBeautyPipeline(bitmapTemp, pipe, cosmeticLevel);//应用美颜Pipeline
            }

        }
    }


    /**
     * Only the level is saved; `onCreate` restores it after the views and the filter list are
     * built.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存即可,恢复时再恢复
        outState.putSerializable("mSmartBeautifyLevel", cosmeticLevel);

    }

    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        if (!usingSharedBitmap) {
            if (procedure != null && BitmapUtils.isValid(procedure.getProcessedImage())) {
                processedBitmap2 = procedure.getProcessedImage().getImage();
                refreshPreview();
            }
        }
        applyProcess(1);
        if (getIntent().getData() != null) {
            afterCreate();
        }
    }


    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    /**
     * `beautyDict` is loaded before any processing can start. `onOpenMaterialCenter` must run
     * before `onStickerSwitch`, which uses `filterList` and `previewImage`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beautyDict = BuiltinParamsCache.getParams("\u7f8e\u5bb9-\u4e00\u952e\u7f8e\u989c");
        setContentView(R.layout.meitu_autobeautify__activity_smartbeautify);
        SystemUiUtil.hideNavigationBar(getWindow().getDecorView());
        SystemUiUtil.setFullScreen(getWindow().getDecorView());

        onOpenMaterialCenter();
        onStickerSwitch();
        bindClickListeners();

        if (savedInstanceState != null) {
            cosmeticLevel = (CosmeticLevel) savedInstanceState.get("mSmartBeautifyLevel");
        }
        // `filterIndex` is still 0 here, so it reads the first item's value; an XML that produced
        // no items makes this `get(0)` throw.
        filterIndex = filters.get(filterIndex).filterIndex;
    }

    public void onInterrupted(long modularId) {

    }

    /**
     * Views drop their bitmaps before those bitmaps are recycled, and the shared thumbnail is
     * cleared. Exceptions are only logged, so `super.onDestroy` always runs.
     */
    @Override
    public void onDestroy() {
        try {
            previewImage.setImageBitmap(null);
            overlapImageView.setBitmap(null);
            ImageProcessCache.thumbnail = null;
            BitmapUtils.recycle(shapeBeautyBitmap);
            RecycleUtil.recycle(beautifiedBitmap);
            RecycleUtil.recycle(processedBitmap2);
            System.gc();
        } catch (Exception e) {
            Debug.printException(e);
        }
        super.onDestroy();
    }

    // 返回键直接退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back logs a cancel and finishes without the `processing` check; Menu is consumed and
        // does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.onEvent(AnalyticsConfig.SMART_BEAUTY_CANCEL);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pressing shows the original and releasing restores the preview; it returns false in every
     * case.
     */
    private class ContrastTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();

            if (procedure != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showOriginal(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    showOriginal(false);
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * OK confirms and Cancel logs then exits. The percentage label toggles the slider with an in
     * or out animation and swaps its own background to match.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {  //记录确定次数
            applyAndExit();
        } else if (id == R.id.btn_cancel) {
            EventLogger.onEvent(AnalyticsConfig.SMART_BEAUTY_CANCEL);
            cancelAndFinish();
        } else if (id == R.id.tvw_alpha_seekbar_switch) {
            if (alphaSeekBar.getVisibility() == View.INVISIBLE) {
                alphaSeekBar.setVisibility(View.VISIBLE);

                Animation leftInAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.in_animation);
                alphaSeekBar.startAnimation(leftInAnimation);

                alphaText.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.beauty_hairdressing__vertical_seekbar_precentage_bg));
            } else {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(
                        this, R.anim.out_animation);
                alphaSeekBar.startAnimation(fadeOutAnimation);
                alphaSeekBar.setVisibility(View.INVISIBLE);

                alphaText.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.beauty_hairdressing__vertical_seekbar_precentage_bg_selected));
            }
        }
    }

    /**
     * Shows the redirect icon through `PopIconView`; its click action comes from
     * `SmartBeautifyActivityRunnable.create(this)`.
     */
    public void afterCreate() {
        final PopIconView popIconView = new PopIconView(this, ((ImageView) findViewById(R.id.iv_redirect_icon)), 3);
        popIconView.showIcon(1);
        popIconView.setOnClickAction(SmartBeautifyActivityRunnable.create(this));
    }

    // 点击时保存当前处理结果
    void saveProcessedImage() {
        NativeBitmap processedImage = procedure.getProcessedImage();
        if (BitmapUtils.isValid(processedImage)) {
            BitmapUtils.saveBitmap(processedImage, ModuleLauncher.getSavePath(1), true);
        }
    }

}
