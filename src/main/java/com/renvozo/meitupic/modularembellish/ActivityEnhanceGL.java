/*
 * Hosts the photo enhance screen: it loads the image to edit from a cached processing procedure or
 * a cached original, hands it to a GL tune effect on a background task, and lets the user adjust
 * one of ten settings at a time. Item 0 is a stepped smart-fill level chosen on a thumb view; the
 * other nine share one seek bar whose progress per item is kept in values, turned into an effect
 * parameter by applyEffect and rendered at once. onCreate must run buildItems, bindViews and
 * prepare in that order, because the effect needs the preview view and seek bar that bindViews
 * looks up. On confirm the rendered bitmap is captured and given to the procedure or cached as a
 * new result; holding the compare button or long-pressing the preview shows the original.
 */
package com.renvozo.meitupic.modularembellish;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.core.processor.EnhanceProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.effect.PhotoTuneEffect;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.uxkit.widget.icon.IconView;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.view.ChooseThumbView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as click listener for the cancel and OK buttons and as change listener for the single
 * value seek bar.
 */
public class ActivityEnhanceGL extends MTFragmentActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ActivityEnhanceGL";

    // 未选中任何调节项
    private static final int NO_OP = -1;

    /**
     * Preference keys whose flag, true by default, says whether the dim and sharpen items still
     * carry their "new" mark; clearNewMarker sets them to false.
     */
    private static final String SHOW_BLOOM = "7.1_enhance_dim_sp";
    private static final String SHOW_SHARPEN = "6.0_enhance_sharp_sp";

    /**
     * Size of the value tip popup, converted from dp to pixels once when the class loads.
     */
    private static final int popupWidth = DensityUtils.dip2px(28f);
    private static final int popupHeight = DensityUtils.dip2px(25f);

    private RecyclerView selectorList = null;
    private ChooseThumbView thumbView;

    private SeekBar valueSeekBar = null;
    private TextView valueText = null;
    private PopupWindow tipPopup;

    /**
     * Seek bar progress per selector position, sized to ITEM_COUNT; positions 3 (sharpen) and 8
     * (fade) start at 0, the others at 100, the midpoint that applyEffect maps to 0.
     */
    private int[] values;

    private EnhanceAdapter adapter;
    private final ArrayList<EnhanceItem> items = new ArrayList<>();
    private final ItemClickListener itemClickListener = new ItemClickListener();

    private View contrastButton;
    /**
     * GL view that draws the effect; coverPreview lies over it with a static bitmap until the
     * first frame is drawn.
     */
    private MTGLSurfaceView mainPreview;
    ImageView coverPreview;

    /**
     * Stops the save dialog's body from running a second time while a capture is in progress.
     */
    private boolean saving = false;
    /**
     * True while the original is shown for comparison; the long-press release restores the edited
     * render only when this is set.
     */
    boolean contrastPressed = false;

    PhotoTuneEffect photoTuneEffect;

    /**
     * Image being edited, loaded in initEffect and handed to the effect in applySourceToEffect.
     */
    NativeBitmap sourceBitmap;
    Dialog loadingDialog;

    /**
     * Stores one item's progress and moves the seek bar to it; when called from onProgressChanged
     * with the same progress the seek bar reports no new change, so no loop forms.
     */
    private void setValue(int index, int value) {
        values[index] = value;
        valueSeekBar.setProgress(value);
        Debug.log(TAG, index + "  " + values[index]);
    }

    private int getValue(int index) {
        Debug.log(TAG, index + "  " + values[index]);
        return values[index];
    }

    private void prepare() {
        loadingDialog = new WaitingDialog(this);
        initEffect();
    }

    /**
     * The procedure cache holds weak references, so when the procedure for the intent's id is
     * still alive its pipeline's processed bitmap is used; otherwise the stale entry is removed
     * and the cached original, if a path was passed, is loaded instead. A null return makes
     * initEffect close the screen.
     */
    private NativeBitmap loadSourceBitmap() {
        String procedure_id = getIntent().getStringExtra("extra_process_source_procedure_id");
        WeakReference<ImageProcessProcedure> procedureRef = ImageProcessCache.procedureCache.get(procedure_id);
        if (procedureRef != null && procedureRef.get() != null) {
            return procedureRef.get().mProcessPipeline.processed();
        } else {
            ImageProcessCache.procedureCache.remove(procedure_id);
            String original_cache_path = getIntent().getStringExtra("extra_cache_path_as_original");
            if (original_cache_path != null) {
                CacheIndex originalIndex = CacheIndex.fromPath(original_cache_path);
                return originalIndex.getBitmap();
            } else {
                return null;
            }
        }
    }

    /**
     * The first time the dim (position 9) or sharpen (position 3) item is selected, its preference
     * flag is set to false and the in-memory item flag is cleared so the mark hides on the next
     * bind.
     */
    private void clearNewMarker(int position) {
        if (position == 9 && SharedPrefs.getBoolean(this, SHOW_BLOOM, true)) {
            SharedPrefs.putBoolean(this, SHOW_BLOOM, false);
            items.get(8).setNew(false);
        }
        if (position == 3 && SharedPrefs.getBoolean(this, SHOW_SHARPEN, true)) {
            SharedPrefs.putBoolean(this, SHOW_SHARPEN, false);
            items.get(3).setNew(false);
        }
    }

    /**
     * Builds the tune effect from the nested parameter dictionary inside the first entry of the
     * bundled plist and binds it to mainPreview, so bindViews must already have run. The
     * overridden listener makes a long press on the preview show the original until release.
     */
    private void initEffect() {
        photoTuneEffect = new PhotoTuneEffect(this,
                (MteDict) ((MteDict) new MtePlistParser().parse("glEffectParams.plist", getAssets()).objectForIndex(0)).objectForKey("增强"),
                mainPreview) {

            @Override
            protected MTGLBaseListener createListener() {
                MTGLBaseListener l = new MTGLBaseListener(mainPreview);
                l.setLongPressCallback(new MTGLBaseListener.LongPressCallback() {
                    @Override
                    public void onLongPress() {
                        setContrastMode(true);
                        contrastPressed = true;
                    }

                    @Override
                    public void onLongPressRelease() {
                        if (contrastPressed) {
                            setContrastMode(false);
                            contrastPressed = false;
                        }
                    }
                });
                return l;
            }
        };

        photoTuneEffect.setRenderMode(1);

        {
            // A static cover, the shared thumbnail when still usable and otherwise the source
            // image, is shown while the GL view prepares; the loading dialog appears only after a
            // 100 ms delay, and its null check covers the field having been cleared by the
            // first-frame callback.
            sourceBitmap = loadSourceBitmap();
            if (sourceBitmap != null) {
                coverPreview.setImageBitmap(BitmapUtil.isAvailable(ImageProcessCache.thumbnail) ? ImageProcessCache.thumbnail : sourceBitmap.getImage());
                coverPreview.postDelayed(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }, 100L);
                refreshCover();
            } else {
                // Without a source bitmap there is nothing to edit, so the screen closes at once.
                Log.e(TAG, "fail to load preview bitmap");
                finish();
            }
        }
    }

    // 在后台线程中把原图和明暗蒙版交给特效，并在首帧绘制后隐藏封面
    private void applySourceToEffect() {
        photoTuneEffect.updateImage(sourceBitmap);
        photoTuneEffect.requestRender();
        NativeBitmap shadowHighLightMask = EnhanceProcessor.getShadowHighLightMask(sourceBitmap, 30);
        photoTuneEffect.applyBitmapMask(shadowHighLightMask.getImage());
        // The native mask is recycled right after its image has been handed to the effect.
        shadowHighLightMask.recycle();
        // Smart fill starts at level 0, matching the thumb view's initial position.
        photoTuneEffect.setSmartFillLevel(0);
        photoTuneEffect.requestRender();
        photoTuneEffect.setRenderListener(new EnhanceRenderListener(this));
    }

    /**
     * Insertion order must match the EnhanceAdapter position constants, because positions also
     * index values, getLabel and the switch in applyEffect. Only the dim item reads its "new" flag
     * from preferences.
     */
    private void buildItems() {
        items.add(0, new EnhanceItem(R.string.icon_embellish_enhance_fill_light, R.string.meitu_enhance__exposure, false));
        items.add(1, new EnhanceItem(R.string.icon_embellish_bright, R.string.meitu_enhance__brightness, false));
        items.add(2, new EnhanceItem(R.string.icon_embellish_contrast_radio, R.string.meitu_enhance__contrast, false));
        items.add(3, new EnhanceItem(R.string.icon_embellish_sharpen, R.string.meitu_edit__sharpen, false));
        items.add(4, new EnhanceItem(R.string.icon_embellish_saturation, R.string.meitu_enhance__saturation, false));
        items.add(5, new EnhanceItem(R.string.icon_embellish_color_temperature, R.string.meitu_enhance__color_temperature, false));
        items.add(6, new EnhanceItem(R.string.icon_embellish_highlight_adjust, R.string.meitu_enhance__bloom, false));
        items.add(7, new EnhanceItem(R.string.icon_embellish_shadow_improve, R.string.meitu_enhance__dark, false));
        items.add(8, new EnhanceItem(R.string.icon_embellish_color_fade, R.string.meitu_enhance__fade, false));


        boolean isNew = SharedPrefs.getBoolean(ActivityEnhanceGL.this, SHOW_BLOOM, true);
        items.add(9, new EnhanceItem(R.string.icon_embellish_color_dim, R.string.embellish_effect_dim, isNew));
    }

    @SuppressLint("InflateParams")
    private void bindViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.mainmenu_enhance);

        thumbView = (ChooseThumbView) findViewById(R.id.enhance_value_ctv);

        // The thumb view starts at smart-fill level 0, which hasChanges treats as no fill.
        thumbView.setmPosition(0);
        thumbView.setOnCheckedPositionListener(new ThumbCheckedListener());


        mainPreview = (MTGLSurfaceView) findViewById(R.id.imgView_main_preview);
        contrastButton = findViewById(R.id.btn_contrast);
        contrastButton.setOnTouchListener(this::onContrastTouch);
        // Stays disabled until refreshContrastButton finds an edit through hasChanges.
        contrastButton.setEnabled(false);

        coverPreview = (ImageView) findViewById(R.id.imgView_cover_preview);
        selectorList = (RecyclerView) findViewById(R.id.enhance_selectors_list);
        selectorList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        selectorList.setItemViewCacheSize(1);
        adapter = new EnhanceAdapter(0);
        selectorList.setAdapter(adapter);
        {
            MTLinearLayoutManager linearLayoutManager = new MTLinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            linearLayoutManager.setScrollSpeed(500f);
            // Turning off change animations keeps notifyDataSetChanged on each selection from
            // cross-fading the rows.
            if (selectorList.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) selectorList.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            selectorList.setLayoutManager(linearLayoutManager);
        }

        valueSeekBar = (SeekBar) findViewById(R.id.enhance_value_seekbar);
        valueSeekBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        valueSeekBar.setOnSeekBarChangeListener(this);

        // The loop starts at 1 because item 0 is driven by the thumb view. The seek bar listener
        // is already attached, so each setProgress also calls onProgressChanged; updateTip returns
        // because the popup is not built yet and applyEffect returns because the effect does not
        // exist yet.
        values = new int[EnhanceAdapter.ITEM_COUNT];
        for (int i = 1; i < values.length; i++) {
            if (i == 3 || i == 8) {
                setValue(i, 0);
            } else {
                setValue(i, 100);
            }
        }

        LayoutInflater inflater = getLayoutInflater();

        View contentView = inflater.inflate(R.layout.seekbar_tip_content, null);
        valueText = (TextView) contentView.findViewById(R.id.pop_text);
        // Popup holding the value text, shown above the seek bar while it is dragged.
        tipPopup = new PopupWindow(contentView, popupWidth, popupHeight);

        // Selecting item 0 shows the thumb view and hides the seek bar.
        adapter.selectItem(0);
        setSeekBarMode(false);
    }

    /**
     * Shows the original while the compare button is held and restores the edited render on
     * release; every action returns true, so the view's own touch handling never runs.
     */
    private boolean onContrastTouch(View view, MotionEvent event) {
        view.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setPressed(true);
                setContrastMode(true);
                contrastPressed = true;
                return true;
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                setContrastMode(false);
                contrastPressed = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Halves the progress, then maps it: sharpen and fade use half/100, the other settings half/50
     * − 1, so a stored 100 becomes 50 and then 0, 160 becomes 80 and 0.6, and 0 becomes −1. Item 0
     * has no case, so for it only a re-render happens; the compare button is refreshed afterwards.
     */
    private void applyEffect(SeekBar seekBar) {
        if (photoTuneEffect == null) {
            return;
        }

        float value = 0;
        int progress = seekBar.getProgress();
        progress /= 2;
        switch (adapter.getSelected()) {
            case EnhanceAdapter.BRIGHTNESS:
                value = progress / 50f - 1f;
                photoTuneEffect.setBrightness(value);
                break;
            case EnhanceAdapter.CONTRAST:
                value = progress / 50f - 1f;
                photoTuneEffect.setContrast(value);
                break;
            case EnhanceAdapter.SHARPEN:
                value = progress / 100f;
                photoTuneEffect.setSharpen(value);
                break;
            case EnhanceAdapter.SATURATION:
                value = progress / 50f - 1f;
                photoTuneEffect.setSaturation(value);
                break;
            case EnhanceAdapter.COLOR_TEMP:
                value = progress / 50f - 1f;
                photoTuneEffect.setColorTemperature(value);
                break;
            case EnhanceAdapter.HIGHLIGHT:
                value = progress / 50f - 1f;
                photoTuneEffect.setHighlight(value);
                break;
            case EnhanceAdapter.SHADOW:
                value = progress / 50f - 1f;
                photoTuneEffect.setShadow(value);
                break;
            case EnhanceAdapter.FADE:
                value = progress / 100f;
                photoTuneEffect.setFade(value);
                break;
            case EnhanceAdapter.DIM:
                value = progress / 50f - 1f;
                photoTuneEffect.setVignette(value);
                break;
        }
        Log.d(TAG, adapter.getSelected() + "  " + value);
        photoTuneEffect.requestRender();
        refreshContrastButton();
    }

    /**
     * True shows the seek bar and false the smart-fill thumb view; the hidden one is made
     * invisible and keeps its layout space.
     */
    private void setSeekBarMode(boolean seekbar_mode) {
        if (seekbar_mode) {
            thumbView.setVisibility(View.INVISIBLE);
            valueSeekBar.setVisibility(View.VISIBLE);
        } else {
            thumbView.setVisibility(View.VISIBLE);
            valueSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Analytics labels by selector position in buildItems order; any other position yields an
     * empty string.
     */
    private String getLabel(int position) {
        switch (position) {
            case 0:
                return "智能补光";
            case 1:
                return "亮度";
            case 2:
                return "对比度";
            case 3:
                return "锐化";
            case 4:
                return "饱和度";
            case 5:
                return "色温";
            case 6:
                return "高光";
            case 7:
                return "暗部";
            case 8:
                return "褪色";
            case 9:
                return "暗角";
        }
        return "";
    }

    /**
     * Builds the save event parameters: the smart-fill level as one of four labels, and for
     * positions 1–9 the offset from neutral, where sharpen and fade report half their progress (60
     * gives "30") and the rest progress minus 100 (140 gives "40", 70 gives "-30").
     */
    private HashMap<String, String> buildResultParams() {
        HashMap<String, String> params = new HashMap<>();

        // A thumb position outside 0–3 keeps this first label.
        String intensity = "无";
        switch (thumbView.getmPosition()) {
            case 0:
                intensity = "无";
                break;
            case 1:
                intensity = "低";
                break;
            case 2:
                intensity = "中";
                break;
            case 3:
                intensity = "高";
                break;
        }

        params.put("智能补光", intensity);

        for (int i = 1; i < values.length; i++) {
            if (i == 3 || i == 8) {
                params.put(getLabel(i), String.valueOf(values[i] / 2));
            } else {
                params.put(getLabel(i), String.valueOf(values[i] - 100));
            }
        }

        return params;
    }

    /**
     * Switches the effect between the original and the edited render; before the effect exists
     * this does nothing, so early touches are ignored.
     */
    private void setContrastMode(boolean contrastMode) {
        if (photoTuneEffect != null) {
            if (contrastMode) {
                photoTuneEffect.showOriginal();
            } else {
                photoTuneEffect.showRedraw();
            }
            contrastPressed = contrastMode;
        }
    }

    private void refreshContrastButton() {
        if (contrastButton != null) {
            contrastButton.setEnabled(hasChanges());
        }
    }

    /**
     * With no changes the screen closes without setting a result. Otherwise the dialog's execute2
     * captures the current render and passes it to the live procedure, or, when the procedure is
     * gone but an original path was given, caches it under a new delegated index that is returned
     * in the result intent. The finally block dismisses, finishes and clears saving whatever
     * happens, so if capture or caching throws, no setResult call is reached.
     */
    private void save() {
        if (hasChanges()) {
            new BaseDialog(this, false) {

                @Override
                public void execute2() {
                    if (saving)
                        return;

                    try {
                        saving = true;

                        NativeBitmap processedBitmap = photoTuneEffect.captureBitmap();

                        String history_id = getIntent().getStringExtra("extra_process_source_procedure_id");

                        WeakReference<ImageProcessProcedure> procedureRef = ImageProcessCache.procedureCache.get(history_id);
                        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
                        if (procedure != null) {
                            procedure.accept(processedBitmap);
                            setResult(RESULT_OK);
                        } else {
                            // 流程已经不再，尝试以一个新项目的形式返回，交给上一个界面处理
                            ImageProcessCache.procedureCache.remove(history_id);
                            String original_cache_path = getIntent().getStringExtra("extra_cache_path_as_original");
                            if (original_cache_path != null) {
                                // The delegated cache path is built from the save directory, a
                                // fixed label and the processed state name.
                                CacheIndex index = CacheIndex.createDelegated(AppConstants.savePath + File.separator + "增强" + "_" + ImageState.PROCESSED.name());
                                index.cacheBitmap(processedBitmap);

                                Intent data = new Intent();
                                data.putExtra("extra_cache_path_as_process_result", index);
                                setResult(RESULT_OK, data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dismiss();
                        finish();
                        saving = false;
                    }
                }
            }.show2();
        } else {
            Log.d(TAG, "no operation");
            finish();
        }
    }

    /**
     * Positions 1–9 count as changed once they leave their neutral value, 0 for sharpen and fade
     * and 100 for the rest.
     */
    private boolean hasChanges() {
        // 智能补光档位不为0时总视为有修改
        if (thumbView.getmPosition() == 0) {
            for (int i = 1; i < values.length; i++) {
                if (i == 3 || i == 8) {
                    if (values[i] != 0) {
                        return true;
                    }
                } else {
                    if (values[i] != 100) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Runs applySourceToEffect on the shared TaskExecutor, off the UI thread.
     */
    public void refreshCover() {
        TaskExecutor.getInstance().execute(this::applySourceToEffect);
    }

    /**
     * Formats the tip as a whole percentage. Sharpen and fade show progress/2 as a fraction (60
     * gives 0.3, shown "30"); the others are measured from the seek bar midpoint, so with a max of
     * 200 a progress of 150 gives (150 − 100)/100 = 0.5, shown "50". Values within ±0.001 are
     * forced to 0 so the formatter never prints "-0".
     */
    public void updateTip(int progress) {
        if (tipPopup == null) {
            return;
        }
        float valueF;

        if (adapter.getSelected() == EnhanceAdapter.SHARPEN
                || adapter.getSelected() == EnhanceAdapter.FADE) {
            valueF = progress / 2f / 100f;
        } else {
            int maxProgress = valueSeekBar.getMax() >> 1;
            valueF = (progress - maxProgress) / (float) maxProgress;
        }
        if (valueF < 0.001f && valueF > -0.001f) {
            valueF = 0;
        }
        DecimalFormat formatter = new DecimalFormat("0");
        valueText.setText(formatter.format(valueF * 100f));
    }

    @Override
    public boolean isAutoCloseActivity() {
        return false;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btn_cancel) {
            EventLogger.onEvent(AnalyticsConfig.ENHANCE_CANCEL);
            finish();
        } else if (id == R.id.btn_ok) {
            // The save event is logged with buildResultParams before save runs, since save may
            // finish the screen at once.
            EventLogger.logEventWithParams(AnalyticsConfig.ENHANCE_SAVE, buildResultParams());
            save();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: items must exist before the adapter binds, and bindViews must set up the
        // views before prepare creates the effect on mainPreview.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_enhance__activity_enhance);
        buildItems();
        bindViews();
        prepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared static thumbnail used for the cover so it does not outlive this screen.
        ImageProcessCache.thumbnail = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press is logged as a cancel; default key handling then continues.
            EventLogger.onEvent(AnalyticsConfig.ENHANCE_CANCEL);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar != valueSeekBar) {
            return;
        }

        updateTip(progress);
        if (fromUser) {
            PopupHelper.show(tipPopup, null, valueSeekBar);
        }
        if (adapter.getSelected() != NO_OP) {
            setValue(adapter.getSelected(), progress);
        }
        applyEffect(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        updateTip(seekBar.getProgress());
        PopupHelper.show(tipPopup, null, valueSeekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A release anywhere within 95–105 snaps to exactly 100; the resulting onProgressChanged
        // stores and applies that value.
        if (seekBar == valueSeekBar && 95 <= seekBar.getProgress() && seekBar.getProgress() <= 105) {
            seekBar.setProgress(100);
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * One selector entry: icon and label string resources plus whether the "new" mark is shown.
     */
    private class EnhanceItem {

        int iconRes;
        int nameRes;

        boolean isNew;

        EnhanceItem(@StringRes int iconRes, @StringRes int nameRes, boolean isNew) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.isNew = isNew;
        }

        public void setNew(boolean aNew) {
            isNew = aNew;
        }
    }

    /**
     * Adapter for the horizontal selector row; it only tracks the selected position, reads item
     * data from the activity's items list, and binding the selected row pushes that item's stored
     * value into the seek bar.
     */
    private class EnhanceAdapter extends RecyclerView.Adapter<EnhanceViewHolder> {

        // 选择器数量
        static final int ITEM_COUNT = 10;
        // 智能补光
        static final int EXPOSURE = 0;
        // 亮度
        static final int BRIGHTNESS = 1;
        // 对比度
        static final int CONTRAST = 2;
        // 锐化
        static final int SHARPEN = 3;
        // 饱和度
        static final int SATURATION = 4;
        // 色温
        static final int COLOR_TEMP = 5;
        // 高光
        static final int HIGHLIGHT = 6;
        // 暗部
        static final int SHADOW = 7;
        // 褪色
        static final int FADE = 8;
        // 暗角
        static final int DIM = 9;

        private int selected = 0;

        EnhanceAdapter(int initSelected) {
            this.selected = initSelected;
        }

        public int getSelected() {
            return selected;
        }

        @Override
        public void onBindViewHolder(EnhanceViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public EnhanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        /**
         * Inflates one row and keeps its label, icon and "new" mark views in the holder.
         */
        public EnhanceViewHolder createHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.meitu_enhance__selector_item, parent, false);

            EnhanceViewHolder holder = new EnhanceViewHolder(itemView);
            holder.nameText = (TextView) itemView.findViewById(R.id.selector_text);
            holder.icon = (IconView) itemView.findViewById(R.id.icon_view);
            holder.newMark = (ImageView) itemView.findViewById(R.id.selector_is_new);

            return holder;
        }

        /**
         * Position 0 uses the thumb view and every other position the seek bar. Rebinding all rows
         * redraws selection state and, through bindHolder, loads the stored value of the newly
         * selected item.
         */
        void selectItem(int newSelected) {
            if (newSelected != 0) {
                setSeekBarMode(true);
            } else {
                setSeekBarMode(false);
            }
            clearNewMarker(newSelected);

            selected = newSelected;
            adapter.notifyDataSetChanged();
        }

        /**
         * Positions past the end of the list are skipped. Binding the selected row sets the seek
         * bar to its stored value, which triggers onProgressChanged and applyEffect for that item
         * whenever the value differs from the current progress.
         */
        public void bindHolder(EnhanceViewHolder holder, final int position) {
            if (position >= items.size()) {
                return;
            }

            EnhanceItem item = items.get(position);

            String name = getResources().getString(item.nameRes);

            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            }

            holder.icon.setIconRes(item.iconRes);
            holder.newMark.setVisibility(item.isNew ? View.VISIBLE : View.INVISIBLE);

            if (position != selected) {
                holder.icon.setSelected(false);
                holder.nameText.setSelected(false);
            } else {
                holder.nameText.setSelected(true);
                holder.icon.setSelected(true);
                valueSeekBar.setProgress(getValue(position));
            }
        }
    }

    /**
     * Every row shares one click listener, and the position is resolved at click time, so recycled
     * rows still report the right item.
     */
    private class EnhanceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        IconView icon;
        ImageView newMark;

        EnhanceViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(itemClickListener);
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // getChildAdapterPosition gives a negative value when the row has no current adapter
            // position, for example during layout changes, so such clicks are ignored.
            final int index = selectorList.getChildAdapterPosition(v);
            if (index >= 0) {
                adapter.selectItem(index);
                RecyclerViewScroller.smoothScrollToPosition(
                        selectorList.getLayoutManager(),
                        selectorList,
                        index
                );
                EnhanceItem item = items.get(index);
                if (item != null && item.isNew) {
                    item.isNew = false;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The checked thumb position is used directly as the effect's smart-fill level and rendered;
     * the compare button is refreshed because any level above 0 counts as a change.
     */
    private class ThumbCheckedListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onPositionChecked(int position) {
            photoTuneEffect.setSmartFillLevel(position);
            photoTuneEffect.requestRender();
            refreshContrastButton();
        }

        @Override
        public void onValueChanged(float alpha) {

        }

        @Override
        public void onDragEnd() {

        }
    }
}
