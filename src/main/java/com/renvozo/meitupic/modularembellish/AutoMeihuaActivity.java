/*
 * Shows an image with one of a list of scene filters blended over it; the user picks a filter from
 * a horizontal list, sets its strength with a seek bar, holds a button to compare, then confirms
 * or cancels. onCreate builds the views and reads the filter entries from an XML resource. Once
 * setProcessedBitmap supplies an image, onStickerSwitch picks a starting filter from the
 * pipeline's image classification and face count on a background task. Taps on list items go
 * through FilterClickListener and scheduleProcess, which render a full-strength preview through
 * the shared ProcedureCallback. The intensities array, indexed by list position, is shared by the
 * seek bar, the overlay alpha and the apply step, while the busy flag keeps filter switches and
 * exits from overlapping until UiHandler clears it.
 */
package com.renvozo.meitupic.modularembellish;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.uxkit.widget.icon.IconView;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.views.AlphaImageView;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.WindowUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 智能优化
 */
public class AutoMeihuaActivity extends MTImageProcessActivity
        implements OnClickListener, OnSeekBarChangeListener {
    /**
     * Tip popup shown above the seek bar while dragging; created once in initViews and dismissed
     * in onStopTrackingTouch.
     */
    private PopupWindow tipPopup;
    private SeekBar intensitySeekBar;
    private TextView tipText;
    ImageView previewView;
    AlphaImageView overlapView = null;
    RecyclerView listView = null;
    View contrastButton = null;
    /**
     * Blend strength from 0 to 1 for each list position, used as the overlay alpha and as the
     * intensity when applying; sized to the item count plus one.
     */
    float[] intensities = null;
    /**
     * Starting strengths copied into intensities by position; initViews reads the first itemCount
     * + 1 entries, so the XML list must hold at most ten filters.
     */
    private float[] defaultIntensities = {0.0f, 0.85f, 0.9f, 1.0f, 0.9f, 0.7f, 0.8f, 0.8f, 1.0f, 1.0f, 1.0f};
    /**
     * True while the compare view (base bitmap only) is showing, so the overlay's touch listener
     * knows to restore the blend on release.
     */
    boolean contrastPressed = false;
    FilterAdapter adapter;
    private FilterClickListener clickListener;
    private ArrayList<FilterInfo> filters = null;
    private Resources resources = null;
    /**
     * Stays true until onStickerSwitch has made its automatic choice; until then showProgress
     * ignores requests to hide the progress view.
     */
    boolean firstSelection = true;
    /**
     * Set when a filter switch, apply or exit starts and cleared by UiHandler after any message;
     * volatile because background tasks and the UI thread both read it.
     */
    volatile boolean busy = false;
    /**
     * List position of the chosen filter; position 0 has no seek bar and no compare button.
     */
    int selectedIndex = 0;
    /**
     * True when afterCreate took the cached thumbnail as the base, which stops setProcessedBitmap
     * from replacing it.
     */
    private boolean hasPresetBitmap = false;
    /**
     * Unfiltered image drawn under the semi-transparent overlay.
     */
    Bitmap baseBitmap;
    /**
     * Copy of baseBitmap with beauty shaping applied, drawn as the underlay only when position 6
     * is chosen.
     */
    Bitmap shapedBitmap;
    /**
     * One callback object reused for every pipeline call; configure sets its parameters just
     * before each call.
     */
    ProcedureCallback procedureCallback = new ProcedureCallback();
    Handler uiHandler = new UiHandler(this);

    public AutoMeihuaActivity() {
        clickListener = new FilterClickListener();
    }

    //是否显示对比按钮
    private void updateContrastEnabled() {
        // Position 0 never compares; other positions compare when their strength is above zero, or
        // at position 6 when a shaped underlay exists, since that differs from the base even at
        // zero strength.
        if (selectedIndex == 0) {
            contrastButton.setEnabled(false);
        } else {
            contrastButton.setEnabled(intensities[selectedIndex] > 0 || selectedIndex == 6 && BitmapUtil.isBitmapValid(shapedBitmap));
        }
    }

    /**
     * Maps a classification code from the pipeline to a list position, e.g. codes 2 and 4 both
     * give position 4; any code not listed gives -1, which onStickerSwitch treats as unknown.
     */
    @IntRange(from = -1, to = 7)
    private int mapToFilterIndex(int imageClassification) {
        switch (imageClassification) {
            case 1:
                return 7;
            case 2:
            case 4:
                return 4;
            case 3:
                return 2;
            case 5:
                return 6;
            case 6:
                return 3;
            case 7:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Reloads the icon from the holder's labelResId and sets the selected state of icon and label
     * from the flag.
     */
    private void updateItemSelection(final FilterViewHolder holder, boolean saveOther) {
        if (holder == null) {
            return;
        }
        holder.icon.setIconRes(holder.labelResId);
        holder.icon.setSelected(saveOther);
        holder.label.setSelected(saveOther);
    }

    /**
     * Pressed shows only the base bitmap with the overlay hidden; released puts back the underlay
     * (shaped at position 6) and the overlay.
     */
    private void setContrastPreview(boolean enabled) {
        if (enabled) {
            previewView.setImageBitmap(baseBitmap);
            overlapView.setVisibility(View.INVISIBLE);
        } else {
            previewView.setImageBitmap(selectedIndex == 6 && BitmapUtil.isBitmapValid(shapedBitmap) ? shapedBitmap : baseBitmap);
            overlapView.setVisibility(View.VISIBLE);
        }
        contrastPressed = enabled;
    }

    /**
     * Reads the flag markFilterClicked writes to the same preferences file, keyed by the filter id
     * as text.
     */
    private boolean hasClickedFilter(int filterId) {
        SharedPreferences sharedPreferences = getSharedPreferences("automeihua_new_click", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(filterId + "", false);
    }

    /**
     * Walks the XML events and turns each filter tag into a FilterInfo; the first three attributes
     * are read by position (label, label resource name, filter id with 0 as default) and later
     * ones by name. A parse or IO error stops the walk and keeps the entries read so far.
     */
    private void loadFilters(int id) {
        if (null == filters) {
            filters = new ArrayList<FilterInfo>(9);
        } else {
            filters.clear();
        }
        XmlResourceParser xpp = getResources().getXml(id);
        try {
            while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xpp.getName().equals("filter")) {
                        FilterInfo info = new FilterInfo();
                        info.label = xpp.getAttributeValue(0);
                        info.labelResName = xpp.getAttributeValue(1);
                        info.filterId = xpp.getAttributeIntValue(2, 0);
                        final int count = xpp.getAttributeCount();
                        // Attributes after the third are matched by name, so their order in the
                        // tag does not matter.
                        for (int i = 3; i != count; ++i) {
                            if (xpp.getAttributeName(i).equals("statisticsId")) {
                                info.statisticsId = xpp.getAttributeValue(i);
                            } else if (xpp.getAttributeName(i).equals("isNewFilter")) {
                                info.isNew = xpp.getAttributeBooleanValue(i, false);
                            }
                        }
                        // A filter marked new stops showing the tag once the user has tapped it in
                        // an earlier session.
                        if (info.isNew && hasClickedFilter(info.filterId)) {
                            info.isNew = false;
                        }
                        filters.add(info);
                    }
                }
                xpp.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * When a valid thumbnail is cached, it is shown at once and a mutable ARGB_8888 copy becomes
     * the base, so later preview work does not draw on the shared cached bitmap.
     */
    private void afterCreate() {
        //获取传入的预览图
        if (BitmapUtil.isBitmapValid(ImageProcessCache.thumbnail)) {
            previewView.setImageBitmap(ImageProcessCache.thumbnail);

            //保存预览图
            baseBitmap = ImageProcessCache.thumbnail.copy(Bitmap.Config.ARGB_8888, true);
            hasPresetBitmap = true;
        }
    }

    /**
     * Shrinks shapedBitmap to the size that fits the original image within the screen, but only
     * when it is larger on both sides; e.g. with a fit of 1080x1440 a 2000x2666 bitmap is scaled
     * down, while 2000x1000 is kept.
     */
    final void onOpenMaterialCenter() {
        if (!com.renvozo.library.util.bitmap.BitmapUtil.isBitmapValid(shapedBitmap)) {
            return;
        }

        //超过屏幕适配尺寸时缩小
        int[] imageSize = BitmapUtils.calculateBitmapFitSize(procedure.getOriginalImage(), DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
        final int targetWidth = imageSize[0];
        final int targetHeight = imageSize[1];

        if (targetWidth > 0 && targetHeight > 0 && shapedBitmap.getWidth() > targetWidth && shapedBitmap.getHeight() > targetHeight) {
            Bitmap temp = shapedBitmap;
            shapedBitmap = Bitmap.createScaledBitmap(temp, targetWidth, targetHeight, false);
        }
    }

    /**
     * Runs on a background task: picks the starting position, renders its preview at full strength
     * with caching on, builds the shaped underlay for position 6, then updates the views on the UI
     * thread. An OutOfMemoryError posts message -1, which shows an error toast and clears busy.
     */
    private void onStickerSwitch() {
        TaskExecutor.getInstance().execute(() -> {
            try {
                //按识别类别选择滤镜，未识别时有人脸选6，否则选1
                int mapped = mapToFilterIndex(procedure.mProcessPipeline.getImageClassification());
                int filterIndex = mapped;
                if (mapped < 0) {
                    filterIndex = 1;
                    if (procedure.mProcessPipeline.getFaceCount() > 0) {
                        filterIndex = 6;
                    }
                }
                if (procedure != null) {
                    procedure.adjustProcessOnPreview(procedureCallback.configure(adapter.filters.get(filterIndex).filterId, 1.0f, true));
                    // shapedBitmap is built only while it is invalid, so later calls reuse it; the
                    // order copy, shrink, then shape in place keeps shaping on the smaller bitmap.
                    if (filterIndex == 6 && procedure.mProcessPipeline.getFaceCount() > 0
                            && com.renvozo.library.util.bitmap.BitmapUtil.isBitmapValid(baseBitmap)
                            && !BitmapUtil.isBitmapValid(shapedBitmap)) {
                        shapedBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        onOpenMaterialCenter();
                        ImageProcessPipeline.scenarioBeautyShape(shapedBitmap,
                                procedure.mProcessPipeline.getFaceData(),
                                procedure.mProcessPipeline.getInterPoint());
                    }
                }
                final int index = filterIndex;
                // Overlay gets the full-strength preview and the stored strength as alpha;
                // firstSelection is cleared before showProgress(false) so the progress view is
                // actually hidden.
                runOnUiThread(() -> {
                    selectedIndex = index;
                    overlapView.setBitmap(procedure.getPreviewProcessedImage().getImage());
                    overlapView.setBitmapAlpha(intensities[selectedIndex]);
                    previewView.setImageBitmap(index == 6 && BitmapUtil.isBitmapValid(shapedBitmap) ? shapedBitmap : baseBitmap);
                    updateSeekBar();
                    adapter.setSelectedIndex(selectedIndex);
                    adapter.notifyDataSetChanged();
                    listView.scrollToPosition(selectedIndex);
                    firstSelection = false;
                    showProgress(false);
                });
            } catch (OutOfMemoryError e) {
                Message message = uiHandler.obtainMessage(-1);
                if (message != null) {
                    message.sendToTarget();
                }
            }
        });
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.auto_meihua_title);
        previewView = (ImageView) findViewById(R.id.img_view_preview);
        overlapView = (AlphaImageView) findViewById(R.id.img_view_overlap);
        listView = (RecyclerView) findViewById(R.id.list_view);
        // A view cache of one keeps few detached item views alive.
        listView.setItemViewCacheSize(1);
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setScrollSpeed(500f);
        //cancel item transform animation
        if (listView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        listView.setLayoutManager(layoutManager);
        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        if (tipPopup == null) {
            final View contentView = View.inflate(this, R.layout.seekbar_tip_content, null);
            tipText = (TextView) contentView.findViewById(R.id.pop_text);
            tipPopup = new PopupWindow(contentView, PopupHelper.width, PopupHelper.height);
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        contrastButton = findViewById(R.id.btn_contrast);
        //对比Button按住监听
        contrastButton.setOnTouchListener((view, event) -> {
            view.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setContrastPreview(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setContrastPreview(false);
            }
            return false;
        });

        // A long press on the image also starts the compare view, but only when the compare button
        // is enabled.
        GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (contrastButton != null && contrastButton.isEnabled()) {
                    contrastButton.setPressed(true);
                    setContrastPreview(true);
                }
            }
        });
        // Consuming every event lets the gesture detector see the whole sequence; lifting or
        // cancelling the touch ends a compare started by long press.
        overlapView.setOnTouchListener((view, event) -> {
            view.performClick();
            gestureDetector.onTouchEvent(event);
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && contrastPressed) {
                if (contrastButton != null) {
                    contrastButton.setPressed(false);
                }
                setContrastPreview(false);
            }
            return true;
        });

        loadFilters(R.xml.meitu_auto_embellish__plist);
        // The adapter shares the filters list, so position n in the list, in filters and in
        // intensities all refer to the same filter.
        adapter = new FilterAdapter(filters, 0);

        intensities = new float[adapter.getItemCount() + 1];

        for (int i = 0; i < intensities.length; ++i) {
            intensities[i] = defaultIntensities[i];
        }

        listView.setAdapter(adapter);
    }

//  关闭美化大师界面
    private void finishWithResult() {
        if (busy) {
            return;
        }
        busy = true;
        EventLogger.onEvent(AnalyticsConfig.AUTO_EMBELLISH_EXIT);
        finish();
    }

    /**
     * Analytics code for the chosen position, "300" plus the position for 0 to 7, and "300" for
     * anything else.
     */
    private String getOptimizationType() {
        switch (selectedIndex) {
          case 0: return "300";
          case 1: return "301";
          case 2: return "302";
          case 3: return "303";
          case 4: return "304";
          case 5: return "305";
          case 6: return "306";
          case 7: return "307";
          default: return "300";
        }
    }

    /**
     * Logs the choice (strength as a percent, e.g. 0.85 gives 85) and exits at once for a filter
     * id of 0; otherwise runs the filter at the chosen strength without the preview cache inside
     * BaseDialog's execute2, builds the result when the procedure reports valid processing, and
     * finishes on the UI thread. An exception posts -1 instead, which clears busy and leaves the
     * screen open.
     */
    private void applyAndFinish() {
        if (busy) {
            return;
        }
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("优化类型", getOptimizationType());
        eventParams.put("透明度", String.valueOf((int)(intensities[selectedIndex] * 100)));
        eventParams.put("识别类别", String.valueOf(procedure.mProcessPipeline.getImageClassification()));
        EventLogger.logEventWithParams(AnalyticsConfig.AUTO_EMBELLISH_APPLY, eventParams);
        final FilterInfo info = adapter.filters.get(selectedIndex);
        if (info == null || info.filterId == 0) {
            finishWithResult();
        } else {
            busy = true;
            new BaseDialog(AutoMeihuaActivity.this, false) {
                @Override
                public void execute2() {
                    try {
                        if (procedure != null) {
                            // At position 6 with faces the filter is applied even at zero
                            // strength, since the shaping is part of the result; otherwise zero
                            // strength marks the image as unprocessed.
                            if (intensities[selectedIndex] != 0f || selectedIndex == 6 && procedure.mProcessPipeline.getFaceCount() > 0) {
                                procedure.adjustProcess(procedureCallback.configure(info.filterId, intensities[selectedIndex], false));
                            } else {
                                procedure.setImageProcessed(false, false);
                            }

                            if (procedure.hasValidProcessFromOriginal()) {
                                buildResultIntent();
                            }
                        }
                        runOnUiThread(() -> AutoMeihuaActivity.this.finish());
                    } catch (Exception e) {
                        Debug.b(e);
                        uiHandler.obtainMessage(-1).sendToTarget();
                    }
                }
            }.show2();
        }
    }

    /**
     * Stores that the chosen filter was tapped so loadFilters drops its new tag next time;
     * out-of-range positions are ignored.
     */
    private void markFilterClicked() {
        if (adapter == null || selectedIndex < 0 || selectedIndex >= adapter.getItemCount()) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("automeihua_new_click", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(adapter.filters.get(selectedIndex).filterId + "", true).apply();
    }

    /**
     * Renders the chosen filter at full strength with caching on, so dragging the seek bar only
     * changes the overlay alpha, e.g. strength 0.7 draws the preview at 70% over the base. Message
     * 128 then syncs the adapter and clears busy; an exception sends -1. The work starts through
     * BaseDialog with a 200 ms delay.
     */
    private void scheduleProcess() {
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null) {
                        procedure.adjustProcessOnPreview(procedureCallback.configure(adapter.filters.get(selectedIndex).filterId, 1.0f, true));
                    }
                    runOnUiThread(() -> {
                        if (procedure != null) {
                            overlapView.setBitmap(procedure.getPreviewProcessedImage().getImage());
                        }
                        overlapView.setBitmapAlpha(intensities[selectedIndex]);
                        setContrastPreview(false);
                    });
                    uiHandler.obtainMessage(128).sendToTarget();
                } catch (Exception e) {
                    Debug.b(e);
                    uiHandler.obtainMessage(-1).sendToTarget();
                }
            }
        }.showWithDelay(200);
    }

    /**
     * Positions above 0 show the seek bar at strength times 100, e.g. 0.85 gives 85; position 0
     * hides it. The compare button state follows either way.
     */
    final void updateSeekBar() {
        if (null == intensitySeekBar) {
            return;
        }
        if (selectedIndex > 0) {
            intensitySeekBar.setProgress((int) (intensities[selectedIndex] * 100));
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.INVISIBLE);
        }
        updateContrastEnabled();
    }

    @Override
    protected void setProcessedBitmap(Bitmap new_processedBmp) {
        super.setProcessedBitmap(new_processedBmp);
        if (!hasPresetBitmap && null != procedure && BitmapUtils.isValid(procedure.getProcessedImage())) {
            baseBitmap = procedure.getProcessedImage().getImage();
            previewView.setImageBitmap(baseBitmap);
        }

        onStickerSwitch();
    }

    @Override
    public void showProgress(boolean show) {
        if (!show && !firstSelection) {
            super.showProgress(false);
        }
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("智能优化", AppConstants.LARGE_IMAGE_SIZE, 0x4a2, 0, true);
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        synchronized (AutoMeihuaActivity.this) {
            int id = v.getId();
            if (id == R.id.btn_ok) {
                applyAndFinish();
            } else if (id == R.id.btn_cancel) {
                finishWithResult();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_auto_embellish__main);
        WindowUtils.setupDecorView(getWindow().getDecorView());
        initViews();
        updateSeekBar();
        resources = getResources();
        afterCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageProcessCache.thumbnail = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!isFinishing() && fromUser) {
            PopupHelper.showTip(tipPopup, tipText, seekBar);
            try {
                intensities[selectedIndex] = 1f * progress / 100f;
                overlapView.setBitmapAlpha(intensities[selectedIndex]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tipPopup.dismiss();
        updateContrastEnabled();
    }

    /**
     * One filter entry read from XML; a filter id of 0, the default when the attribute is missing,
     * makes applyAndFinish exit without applying.
     */
    class FilterInfo {
        public String label = null;
        public String labelResName = null;
        public int filterId = -1;
        public boolean isNew = false;
        public String statisticsId = null;
    }

    /**
     * Keeps its own selected position, apart from the activity's, which the activity pushes in
     * through setSelectedIndex before refreshing items.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private int selectedIndex = 0;
        ArrayList<FilterInfo> filters;

        public FilterAdapter(ArrayList<FilterInfo> filters, int selectedIndex) {
            this.filters = filters;
            this.selectedIndex = selectedIndex;
        }

        public FilterViewHolder createItemView(ViewGroup parent, int type) {
            View item = LayoutInflater.from(AutoMeihuaActivity.this).inflate(R.layout.meitu_auto_embellish__filter_item, parent, false);
            FilterViewHolder holder = new FilterViewHolder(item);
            holder.icon = (IconView) item.findViewById(R.id.galleryImage);
            holder.label = (TextView) item.findViewById(R.id.galleryText);
            holder.newTag = (TextView) item.findViewById(R.id.txt_view_new);

            return holder;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public void bindItem(FilterViewHolder holder, final int position) {
            final FilterInfo info = filters.get(position);
            // getIdentifier gives 0 when no string resource has that name.
            holder.labelResId = resources.getIdentifier(info.labelResName, "string", getPackageName());
            holder.label.setText(info.label);

            if (info.isNew) {
                holder.newTag.setText(getText(R.string.meitu_embellish__txt_new));
                holder.newTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.meitu_embellish__bg_new));
                holder.newTag.setVisibility(View.VISIBLE);
            } else {
                holder.newTag.setVisibility(View.INVISIBLE);
            }
            updateItemSelection(holder, position == selectedIndex);
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }


        @Override
        public void onBindViewHolder(final FilterViewHolder holder, final int i) {
            bindItem(holder, i);
        }

        @Override
        public FilterViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
            return createItemView(viewGroup, i);
        }
    }

    /**
     * Every item view shares the one FilterClickListener.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private IconView icon;
        private TextView label;
        private TextView newTag;
        private int labelResId;

        public FilterViewHolder(final View view) {
            super(view);
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Ignores taps while busy, on the already chosen item, or on a view with no list position. The
     * old position is notified before selectedIndex changes, so both old and new items redraw;
     * busy is cleared later by the message scheduleProcess sends.
     */
    private class FilterClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int position = listView.getChildPosition(v);
            if (busy || selectedIndex == position || position == -1) {
                return;
            }
            busy = true;

            adapter.setSelectedIndex(position);
            RecyclerViewScroller.smoothScrollToPosition(listView.getLayoutManager(), listView, position);

            // The holder is fetched before notifying so the new tag can be hidden at once.
            AutoMeihuaActivity.FilterViewHolder holder = (AutoMeihuaActivity.FilterViewHolder) listView.findViewHolderForPosition(position);
            adapter.notifyItemChanged(selectedIndex);
            adapter.notifyItemChanged(position);
            selectedIndex = position;
            scheduleProcess();
            updateSeekBar();

            if (holder != null) {
                holder.newTag.setVisibility(View.INVISIBLE);
            }

            markFilterClicked();
        }
    }

    /**
     * Carries the parameters for the next pipeline run and a per-filter-id cache of rendered
     * results saved under the pipeline's cache directory.
     */
    class ProcedureCallback implements ImageProcessProcedure.PipelineCallback {
        int filterId = -1;
        float intensity = -1;
        SparseArray<CacheIndex> cache = new SparseArray<CacheIndex>();
        boolean cacheEnabled;

        ProcedureCallback configure(int filterId, float intensity, boolean enableCache) {
            this.filterId = filterId;
            this.intensity = intensity;
            this.cacheEnabled = enableCache;

            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // A filter id or intensity of -1 means configure has not been called, so nothing runs;
            // cached results are only reused when caching was requested.
            if (pipeline != null && filterId != -1 && intensity != -1) {
                CacheIndex index = cache.get(filterId);
                if (cacheEnabled && index != null && index.isCached()) {
                    pipeline.pipeline_replace(index.getBitmap(), index.getFaceData());
                } else {
                    index = pipeline.pipeline_scenarioBeautify(filterId, intensity).cacheCurrent(pipeline.getCacheDir() + File.separator + "AutoMeihuaActivity" + filterId, true);
                    cache.put(filterId, index);
                }
            }
        }
    }

    /**
     * Message -1 shows an error toast, 0 and 129 do nothing, and 128 syncs the adapter's selected
     * position; other codes go to the base handler. Every message ends by clearing busy.
     */
    private static class UiHandler extends ActivityHandler<AutoMeihuaActivity> {
        public UiHandler(AutoMeihuaActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(AutoMeihuaActivity activity, Message msg) {
            switch (msg.what) {
                case -1: {
                    ToastUtil.show(R.string.meitu_auto_embellish__img_process_error);
                    break;
                }
                case 0:
                case 129: {
                    break;
                }
                case 128: {
                    activity.adapter.setSelectedIndex(activity.selectedIndex);
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }

            activity.busy = false;
        }
    }
}
