/*
 * Runs a skin-smoothing editing screen. It loads a source bitmap, either from a live procedure in
 * ImageProcessCache or from a cache path passed in the intent, and hands it to a
 * SkinBuffingRenderer that draws on a GL surface. The user switches between an automatic strength
 * slider and manual brush strokes through two radio tabs. Renderer work is started inside
 * BaseDialog.execute2 blocks or a TaskExecutor task, and each completion is posted back with
 * runOnUiThread to updateButtons, which refreshes the undo and compare buttons. Saving passes the
 * result bitmap to the live procedure or writes it to a cache entry returned in the result intent,
 * while cancelling resets the renderer to its source.
 */
package com.renvozo.meitupic.modularbeautify.buffing;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.MTGLRenderer.RenderListener;
import com.renvozo.library.opengl.callback.StrokeListener;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.meitupic.modularbeautify.OperateMode;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.meitupic.modularbeautify.buffing.render.BuffingRenderer;
import com.renvozo.meitupic.modularbeautify.buffing.render.SkinBuffingRenderer;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.ViewUtils;
import com.renvozo.view.ChooseThumbView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds the renderer, the two mode layouts and the save/cancel flags shared by the listeners
 * below; the renderer must exist before any listener that dereferences it without a null check can
 * fire.
 */
public class ActivityBuffing extends MTFragmentActivity implements View.OnClickListener {
    private static final String TAG = "ActivityBuffing";
    /**
     * 模式选择
     */
    OperateMode operateMode = OperateMode.AUTO;
    private View autoLayout;
    private View manualLayout;
    private PopupWindow tipPopup;
    private TextView tipText;
    private SeekBar intensitySeekBar;
    /**
     * Assigned once in onCreate; setModeProgress and the dialog bodies null-check it, but most
     * other callers assume onCreate has already run.
     */
    BuffingRenderer buffingEngine;
    /**
     * Set by cancelEdit and never cleared, so once a cancel starts, later cancels are ignored
     * until the activity finishes; volatile so a write from one thread is visible to reads from
     * another.
     */
    private volatile boolean closing;
    /**
     * True only while a save is in progress and cleared in saveResult's finally block; it stops a
     * second save and makes isBusy reject cancel during a save.
     */
    private volatile boolean applying;
    private UpShowView upShowView;
    /**
     * Keeps the manual-mode toast to one showing per activity instance.
     */
    private boolean manualTipShown = false;
    /**
     * Latched true by the first brush stroke and only read by reportModeUsage.
     */
    private boolean scrawled;
    /**
     * Set when the user leaves auto mode for manual while a strength is applied, so the usage
     * report can tell combined use from manual-only use.
     */
    private boolean autoApplied;
    /**
     * Static image shown until the GL surface renders its first frame, after which loadPreview
     * hides it.
     */
    ImageView coverView;
    View picContrastView; // 对比按钮

    /**
     * 模式选择的监听
     */
    private final RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ignores callbacks whose button is not checked, so only the newly selected tab drives
            // a mode switch.
            RadioButton radioButton = group.findViewById(checkedId);
            if (radioButton != null && !radioButton.isChecked()) {
                return;
            }

            // Taps less than 400 ms apart are dropped.
            if (MTFragmentActivity.isTooOften(400L)) {
                // The dropped tap's check is reverted so the tabs keep showing the current mode.
                group.setOnCheckedChangeListener(null);
                group.check(operateMode == OperateMode.MANUAL ? R.id.radio_two : R.id.radio_one);
                group.setOnCheckedChangeListener(this);
                return;
            }
            // Returning to auto resets progress to 0; setModeProgress only applies it when the
            // renderer reports pending changes.
            if (checkedId == R.id.radio_one) {
                operateMode = OperateMode.AUTO;
                setModeProgress(0);
                manualLayout.setVisibility(View.GONE);
                autoLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.radio_two) {
                // If an auto strength is already applied it is committed first and recorded in
                // autoApplied, so strokes start from the smoothed image; otherwise applyLastStep
                // is run before painting.
                showManualTips();
                buffingEngine.setListener(null);
                if (buffingEngine.isStrengthApplied()) {
                    startAutoProcess();
                    autoApplied = true;
                } else {
                    startManualProcess();
                }
                operateMode = OperateMode.MANUAL;
                autoLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showManualTips() {
        if (manualTipShown) {
            return;
        }
        toastOnUIThread(getString(R.string.meitu_smooth__buffing_manual_tips), 0);
        manualTipShown = true;
    }

    /**
     * Maps a 0..1 brush value to a size of 15 to 25 dp, converted to pixels; for example, position
     * 2 gives 2/4 = 0.5, so 15 + 10 * 0.5 = 20 dp.
     */
    private void applyIntensity(float progress) {
        final float density = DensityUtils.dip2px(15f + 10 * progress);
        buffingEngine.updateStrength(density);
    }

    /**
     * Only acts when hasPendingChanges is true. It applies progress/100 as the strength (0 becomes
     * 0f) and moves the slider to 0 for a zero progress or 50 otherwise, then refreshes the
     * buttons when the renderer's callback fires.
     */
    private void setModeProgress(final int progress) {
        if (buffingEngine == null) {
            return;
        }
        if (buffingEngine.hasPendingChanges()) {
            new BaseDialog(this, false) {
                @Override
                public void execute2() {
                    buffingEngine.applyStrength(progress / 100f, new BuffingRenderer.Callback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateButtons();
                                }
                            });
                        }
                    });
                }
            }.show2();
            intensitySeekBar.setProgress(progress == 0 ? 0 : 50);
        }
    }

    /**
     * Commits the current auto strength through the renderer and refreshes the buttons on the UI
     * thread once the callback reports completion.
     */
    private void startAutoProcess() {
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                if (buffingEngine != null) {
                    buffingEngine.commit(new BuffingRenderer.Callback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateButtons();
                                }
                            });
                        }
                    });
                }
            }
        }.show2();
    }

    /**
     * Runs applyLastStep on the renderer, the path taken when entering manual mode with no
     * strength applied, then refreshes the buttons on the UI thread.
     */
    private void startManualProcess() {
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                if (buffingEngine != null) {
                    buffingEngine.applyLastStep(new BuffingRenderer.Callback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateButtons();
                                }
                            });
                        }
                    });
                }
            }
        }.show2();
    }

    /**
     * 画笔大小选择的监听
     */
    private class ThumbCheckListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onDragEnd() {
            upShowView.hide();
        }

        @Override
        public void onPositionChecked(int position) {
            // Discrete positions are divided by 4, so positions 0 to 4 map to brush values 0,
            // 0.25, 0.5, 0.75 and 1.
            Debug.d(TAG, "onClick: " + position);
            applyIntensity(position / 4f);
            upShowView.show();
        }

        @Override
        public void onValueChanged(float value) {
            // Continuous drag values go to applyIntensity unscaled.
            Debug.d(TAG, "onMoveValue: " + value);
            applyIntensity(value);
            upShowView.show();
        }
    }

    /**
     * 强度 SeekBar 监听
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes that arrive after finish has been called are ignored.
            if (isFinishing()) {
                return;
            }
            // Only user drags change the strength, as progress/100 (for example 50 becomes 0.5f);
            // the programmatic setProgress in setModeProgress does not reach the renderer.
            if (fromUser) {
                PopupHelper.showTip(tipPopup, tipText, seekBar);
                Debug.d(TAG, "onProgressChanged: " + progress);
                if (buffingEngine != null) {
                    buffingEngine.setStrength(progress / 100f);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The tip popup stays visible during the drag and is dismissed here; the buttons
            // refresh once per drag rather than on every tick.
            tipPopup.dismiss();
            updateButtons();
        }
    };

    /**
     * Receives brush callbacks from the renderer; each finished stroke refreshes the buttons so
     * undo and compare reflect the new stroke.
     */
    private StrokeListener scrawlListener = new StrokeListener() {
        @Override
        public void onPress() {

        }

        @Override
        public void onStrokeEnd() {
            updateButtons();
        }

        @Override
        public void onStrokeBegin() {
            Debug.d(TAG, "scrawlStart");
            // Marks that manual painting happened at least once; it is never reset.
            if (!scrawled) {
                scrawled = true;
            }
        }

        @Override
        public void onRelease() {
            Debug.d(TAG, "scrawlUp");
        }

        @Override
        public void onZoomGesture() {

        }
    };

    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel logs its event after cancelEdit, so the event is recorded even when cancelEdit
        // returns early because the screen is busy.
        if (id == R.id.btn_ok) {
            saveResult();
        } else if (id == R.id.btn_cancel) {
            cancelEdit();
            EventLogger.onEvent(AnalyticsConfig.BUFFING_CANCEL);
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meitu_smooth__activity_beauty_buffing);

        ViewUtils.setupDecorView(getWindow().getDecorView());

        // Undo and compare start disabled until updateButtons finds a change to undo or compare.
        findViewById(R.id.btn_undo).setEnabled(false);
        findViewById(R.id.pic_contrast).setEnabled(false);

        intensitySeekBar = findViewById(R.id.seekbar_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        manualLayout = findViewById(R.id.layout_manual);
        autoLayout = findViewById(R.id.layout_auto);
        TextView txtSlide = findViewById(R.id.txt_name);
        txtSlide.setText(R.string.brush_size);


        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);

        // 对比
        picContrastView = findViewById(R.id.pic_contrast);
        // Holding the compare button calls startEditing on press and finishEditing on release;
        // every event is consumed so the view keeps receiving the gesture.
        picContrastView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setPressed(true);
                        buffingEngine.startEditing();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.setPressed(false);
                        buffingEngine.finishEditing();
                        return true;
                    }
                    default: {
                        return true;
                    }
                }
            }
        });
        coverView = findViewById(R.id.img_cover_view);
        // A cached thumbnail is shown as the cover when usable; otherwise the full source is
        // loaded here; a missing source is left to loadPreview, which closes the activity.
        if (BitmapUtil.isAvailable(ImageProcessCache.thumbnail)) {
            coverView.setImageBitmap(ImageProcessCache.thumbnail);
        } else {
            NativeBitmap source = loadSourceBitmap();
            if (source != null) {
                coverView.setImageBitmap(source.getImage());
            }
        }
        //画笔大小选择
        ChooseThumbView chooseThumbView = findViewById(R.id.sb_penSize);

        // The brush selector starts at position 2, the middle of the five positions, but no size
        // is applied until the listener fires.
        chooseThumbView.setmPosition(2);

        //设置选择监听
        chooseThumbView.setOnCheckedPositionListener(new ThumbCheckListener());


        // The tip popup is built once and reused by every slider drag through PopupHelper.showTip.
        if (tipPopup == null) {
            View content = View.inflate(this, R.layout.seekbar_tip_content, null);
            tipText = content.findViewById(R.id.pop_text);
            tipPopup = new PopupWindow(content, PopupHelper.POPUP_WIDTH, PopupHelper.POPUP_HEIGHT);
        }

        MagnifierFrameView magnifierView = findViewById(R.id.magnifier_frame_view);
        MTGLSurfaceView surfaceView = findViewById(R.id.gl_surface_view);
        upShowView = findViewById(R.id.up_show_view);
        // The renderer is created and initialised with the GL views and the stroke listener before
        // getListener is called and before loadPreview hands it a source.
        buffingEngine = new SkinBuffingRenderer();
        buffingEngine.init(this, surfaceView, upShowView, magnifierView, scrawlListener);
        //长按监听
        MTGLBaseListener listener = buffingEngine.getListener();
        // In auto mode, a long press on the canvas works like holding the compare button, and an
        // up or cancel event releases it.
        if (listener != null) {
            final GestureDetector detector = new GestureDetector(
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            super.onLongPress(e);
                            if (operateMode == OperateMode.AUTO) {
                                if (picContrastView != null) {
                                    picContrastView.setPressed(true);
                                }
                                buffingEngine.startEditing();
                            }
                        }
                    });
            listener.setExternalTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    detector.onTouchEvent(event);
                    if ((event.getActionMasked() == MotionEvent.ACTION_CANCEL
                            || event.getActionMasked() == MotionEvent.ACTION_UP)
                            && operateMode == OperateMode.AUTO) {
                        if (picContrastView != null) {
                            picContrastView.setPressed(false);
                        }
                        buffingEngine.finishEditing();
                    }
                    // Returning false leaves the touch unconsumed by this external listener.
                    return false;
                }
            });
        }
        ViewStub stub = findViewById(R.id.layout_bottom_operation_two_tab);
        stub.inflate();

        RadioGroup modeGroup = findViewById(R.id.radiogroup);
        // The first tab is checked before the listener is attached, so the initial selection does
        // not trigger a mode switch.
        modeGroup.check(R.id.radio_one);
        modeGroup.setOnCheckedChangeListener(modeChangeListener);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Runs last because it uses buffingEngine, coverView and operateMode, which are all set up
        // above.
        loadPreview();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same cancel path as the cancel button and is always consumed, even
        // when cancelEdit ignores it because the screen is busy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.onEvent(AnalyticsConfig.BUFFING_CANCEL);
            cancelEdit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the usage label from the renderer state and the two latched flags. If the renderer is
     * neither modified nor has a strength applied, the "neither" label wins regardless of the
     * flags. For example, scrawled true, autoApplied false and the renderer modified gives the
     * manual-only label.
     */
    private void reportModeUsage() {
        HashMap<String, String> map = new HashMap<>();

        if (!buffingEngine.isModified()
                && !buffingEngine.isStrengthApplied()) {
            map.put("使用模式", "都不用");
        } else if (scrawled && autoApplied) {
            map.put("使用模式", "手动加自动");
        } else if (!scrawled && autoApplied) {
            map.put("使用模式", "纯自动");
        } else if (scrawled) {
            map.put("使用模式", "纯手动");
        } else if (buffingEngine.isStrengthApplied()) {
            map.put("使用模式", "纯自动");
        } else {
            map.put("使用模式", "都不用");
        }

        EventLogger.logEventWithParams(AnalyticsConfig.BUFFING_MODE_USAGE, map);
    }

    /**
     * The usage report is sent before the change check, so saving with no changes is logged too
     * and then handled like a cancel.
     */
    private void saveResult() {
        reportModeUsage();
        if (!buffingEngine.isModified()
                && !buffingEngine.isStrengthApplied()) {
            cancelEdit();
            return;
        }
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                // Guards against a second save running while one is already in progress.
                if (applying) {
                    return;
                }
                try {
                    applying = true;

                    NativeBitmap bitmap = buffingEngine.getResultBitmap();
                    String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");

                    WeakReference<ImageProcessProcedure> procedureRef = ImageProcessCache.procedureCache.get(procedureId);
                    // A procedure that is still reachable receives the bitmap directly, and the
                    // result is RESULT_OK with no intent data.
                    if (procedureRef != null && procedureRef.get() != null) {
                        procedureRef.get().accept(bitmap);
                        setResult(RESULT_OK);
                    } else {
                        // A dead or missing weak entry is dropped from the shared cache. The
                        // bitmap is then written to a cache entry under the processed state only
                        // when the intent carried an original cache path; otherwise the activity
                        // finishes without setting a result.
                        ImageProcessCache.procedureCache.remove(procedureId);
                        String imageProcessCase = getIntent().getStringExtra("extra_cache_path_as_original");
                        if (imageProcessCase != null) {
                            CacheIndex resultCache = CacheIndex.createDelegated(AppConstants.CACHE_DIR + File.separator + "美容-磨皮"
                                    + "_" + ImageState.PROCESSED.name());
                            resultCache.cacheBitmap(bitmap);
                            Intent intent = new Intent();
                            intent.putExtra("extra_cache_path_as_process_result", resultCache);
                            setResult(RESULT_OK, intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    buffingEngine.releaseSnapshot();
                    dismiss();
                    finish();
                    applying = false;
                }
            }
        }.show2();
    }

    /**
     * closing is set before resetToSource, so repeated back or cancel presses during the reset
     * return early.
     */
    private void cancelEdit() {
        if (isBusy() || closing) {
            return;
        }
        closing = true;
        buffingEngine.resetToSource();
        finish();
    }

    private void showHelp() {
        HelpLauncher.openHelp(this, 1701);
    }

    /**
     * Undoes through the renderer and recomputes which buttons are enabled.
     */
    private void undo() {
        buffingEngine.undo();
        updateButtons();
    }

    /**
     * Prefers the processed output of the live procedure named in the intent, and drops its cache
     * entry if the weak reference is gone. It falls back to the cached original path, and returns
     * null when neither is available. onCreate calls it only when the thumbnail is unusable, and
     * loadPreview calls it every time.
     */
    private NativeBitmap loadSourceBitmap() {
        String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");

        WeakReference<ImageProcessProcedure> procedureRef = ImageProcessCache.procedureCache.get(procedureId);

        if (procedureRef != null && procedureRef.get() != null) {
            return procedureRef.get().mProcessPipeline.processed();
        } else {
            ImageProcessCache.procedureCache.remove(procedureId);
            String imageProcessCase = getIntent().getStringExtra("extra_cache_path_as_original");
            if (imageProcessCase == null) {
                return null;
            }
            CacheIndex data = CacheIndex.fromPath(imageProcessCase);
            return data.getBitmap();
        }
    }

    /**
     * With no source the activity finishes immediately. Otherwise setSource runs on a TaskExecutor
     * thread, and its first rendered frame hides the cover image on the UI thread.
     */
    private void loadPreview() {
        final NativeBitmap bitmap = loadSourceBitmap();
        if (bitmap == null) {
            Debug.e(TAG, "fail to load preview bitmap");
            finish();
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                buffingEngine.setSource(bitmap, new RenderListener() {
                    @Override
                    public void onImageLoaded() {

                    }

                    @Override
                    public void onFilterChanged() {

                    }

                    @Override
                    public void onFirstFrame() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                coverView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
        // setOperateMode runs inside the dialog with the initial mode, and the buttons are
        // refreshed afterwards.
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                // currentThreadTimeMillis counts only the time the current thread spent running,
                // so the logged duration leaves out waiting time.
                long start = SystemClock.currentThreadTimeMillis();
                buffingEngine.setOperateMode(operateMode);
                long end = SystemClock.currentThreadTimeMillis();
                Debug.d(TAG, "load data time :" + (end - start));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateButtons();
                    }
                });
            }
        }.show2();
    }

    /**
     * Blocks cancelling while the activity is finishing, saving or already closing.
     */
    private boolean isBusy() {
        return isFinishing() || applying || closing;
    }

    /**
     * Undo is enabled only in manual mode when the renderer can undo. Compare is enabled whenever
     * there is any change, whether from strokes or from an applied strength.
     */
    final void updateButtons() {
        //撤销
        findViewById(R.id.btn_undo).setEnabled(operateMode == OperateMode.MANUAL && buffingEngine.canUndo());
        //对比
        findViewById(R.id.pic_contrast).setEnabled(buffingEngine.isModified() || buffingEngine.isStrengthApplied());
    }
}
