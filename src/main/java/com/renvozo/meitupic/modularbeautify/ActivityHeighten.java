/*
 * Implements a height-stretch editing screen: two draggable horizontal lines mark a band of the
 * preview bitmap, and a two-direction seek bar stretches that band vertically through an
 * EffectLinearStretch effect drawn on the preview. Touch handlers, the seek bar listeners and the
 * stretch callbacks share fields such as stretchOffset, progressLimit, needsReset and
 * pendingRefresh. syncSeekBar must run before a drag so the slice range comes from the current
 * line positions and the bar restarts at its midpoint. Finished line drags and confirm append the
 * stretch ratios to the ImageProcessProcedure through StretchCallback, and confirm commits the
 * result in a dialog before a handler message closes the activity.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.renvozo.analytics.EventLogger;
import com.renvozo.cpeffect.widget.CompoundEffectPreview;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.uxkit.widget.TwoDirSeekBar;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.meitupic.modularbeautify.stretch.EffectLinearStretch;
import com.renvozo.meitupic.modularbeautify.widget.RectBoundIndicateLine;
import com.renvozo.meitupic.modularbeautify.widget.RectIndicateBlock;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.WindowUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 美容-增高
 *
 */
public class ActivityHeighten extends CompoundEffectActivityBase
        implements OnClickListener, OnTouchListener, SeekBar.OnSeekBarChangeListener, EffectLinearStretch.StretchListener, RectBoundIndicateLine.SizeChangeListener {

    private static final String TAG = "ActivityHeighten";

    /**
     * Pixel padding kept below the image when bounding the stretch region; this initial value is
     * replaced in onCreate by 47 dp converted with the display density.
     */
    private int defaultPadding = 47 * 2;
    /**
     * Replaced in onCreate by 60 dp in pixels; half of it is added to half of customPaddingDip to
     * form the preview's minimal vertical padding.
     */
    private int minPadding = 60 * 2;
    /**
     * -1 means no custom padding has been reported; onSizeChanged stores dValue here, and any
     * other value replaces defaultPadding (halved) in setStretchRange and sets the maximum height
     * in showBitmap.
     */
    private int customPaddingDip = -1;

    /**
     * 3500 ms; the three limit toasts are only shown when more than this has passed since
     * lastToastTime.
     */
    public long toastIntervalMillis = 1000 * 3 + 500;                     //弹出提示的时间间隔，单位毫秒

    EffectLinearStretch linearStretch;                          //对位图进行增高处理的类
    /**
     * Messages 1, 2 and 3 are posted here and all pending ones are removed in onDestroy.
     */
    Handler uiHandler = new HeightenHandler(this);
    /**
     * When true, syncSeekBar recomputes the slice even if needsReset is false; starts true, is
     * cleared after a seek bar release or a line drag, and is set again by resetStretch.
     */
    boolean pendingRefresh = true;
    TwoDirSeekBar heightSeekBar;
    boolean contrastPressed = false;                            //原图对比标志位
    private Button resetButton;
    /**
     * Set after layout, applyChanges, line drags and reset so that the next syncSeekBar re-reads
     * the line positions; syncSeekBar clears it.
     */
    private boolean needsReset;
    /**
     * Installed instead of this activity whenever progress changes must not stretch the image; it
     * only pushes the progress back down to the limit.
     */
    private OnSeekBarChangeListener clampListener;
    private boolean hasNoChanges = true;                           //记录图片是否改变
    /**
     * Derived in onProgressChanged as offset times bitmapHeight / 3000 and reapplied by
     * onStretchFinished.
     */
    private int stretchOffset = 0;                              //当前进行了的增高操作的增高像素个数
    private ArrayList<RectBoundIndicateLine> stretchLines = new ArrayList<>(2);    //用于记录增高线对象
    private RectIndicateBlock indicateBlock;                    //两条线之间的区域指示框
    /**
     * While it is set, onTouch refuses events from the other line, so only one line is dragged at
     * a time.
     */
    private RectBoundIndicateLine activeLine;                   //记录当前操作的线，用于在两线重叠时区分
    View contrastButton;                                        //原图对比按钮
    /**
     * Set only once a drag has actually moved the line; on release it triggers applying the
     * stretch and resetting the seek bar.
     */
    private boolean lineMovedFlag = false;

    /**
     * 处理延迟刷新指示线、恢复滑动条监听以及结束页面
     */
    private static class HeightenHandler extends ActivityHandler<ActivityHeighten> {

        public HeightenHandler(ActivityHeighten activity) {
            super(activity);
        }

        @Override
        protected void onMessage(ActivityHeighten activity, Message msg) {
            // Message 1 follows resetStretch after 100 ms, message 2 follows the processing
            // dialog, and message 3 follows a seek bar release after 150 ms and puts clampListener
            // back.
            switch (msg.what) {
                case 1:
                    activity.updateBlock();
                    activity.setLinesVisible(true);
                    activity.setBlockVisible(false);
                    break;
                case 2:
                    activity.finish();
                    break;
                case 3:
                    activity.setLinesVisible(true);
                    activity.setSeekListener(false);
                    break;
            }
        }
    }


    /**
     * Default of 200 is replaced by the real bar maximum in initViews; the midpoint progress means
     * no stretch.
     */
    private int seekBarMax = 100 * 2;
    /**
     * Holds an offset, not a progress; with the default maximum it is 200 / 2 + 1 = 101, the same
     * value resetStretch and syncSeekBar assign and onOffsetChanged tests as "no limit found yet",
     * while 0 means the stretch limit is already reached.
     */
    private int progressLimit = seekBarMax / 2 + 1;

    /**
     * Maps progress to a signed offset around the midpoint and clamps out-of-range input; with a
     * maximum of 200, progress 150 gives 50, -5 gives -100 and 250 gives 100.
     */
    private int progressToOffset(int progress) {
        if (progress >= 0 && progress <= seekBarMax) {
            return progress - seekBarMax / 2;
        } else if (progress < 0) {
            return -(seekBarMax / 2);
        } else {
            return (seekBarMax / 2);
        }
    }

    /**
     * Inverse of progressToOffset with clamping; with a maximum of 200, offset -30 gives 70, and
     * offset 101 is above 100 so it gives 200, the bar maximum.
     */
    private int offsetToProgress(int offset) {
        if (offset >= -(seekBarMax / 2) && offset <= seekBarMax / 2) {
            return seekBarMax / 2 + offset;
        } else if (offset < -(seekBarMax / 2)) {
            return 0;
        } else {
            return seekBarMax;
        }
    }

    /**
     * Later code reads stretchLines by indices 0 and 1, so this must leave exactly two lines in
     * the list; the upper/lower types set here are reassigned by updateBlock.
     */
    private void addIndicateViews(ViewGroup parent) {
        RectBoundIndicateLine line = (RectBoundIndicateLine) View.inflate(getApplicationContext(), R.layout.meitu_height__indicate_line2, null);
        line.setType(1);
        line.setSizeChangeListener(this);
        stretchLines.add(line);
        parent.addView(line);
        line = (RectBoundIndicateLine) View.inflate(getApplicationContext(), R.layout.meitu_height__indicate_line2, null);
        line.setType(2);
        line.setSizeChangeListener(this);
        stretchLines.add(line);
        parent.addView(line);
        // Hidden because their bounds are only set once a bitmap is shown and layoutLines runs.
        setLinesVisible(false);

        indicateBlock = (RectIndicateBlock) View.inflate(getApplicationContext(), R.layout.meitu_height__indicate_block2, null);
        indicateBlock.setIndicateText(getString(R.string.meitu_height__area_indicate));
        parent.addView(indicateBlock);
        setBlockVisible(false);
    }

    /**
     * 根据两条线的位置设置增高区域，区域限制在预览区域底部留白之上
     */
    private void setStretchRange(RectBoundIndicateLine firstLine, RectBoundIndicateLine secondLine) {
        // Stays 0 when the upper line is above the bitmap; when either line is null nothing is
        // passed to the effect.
        int start = 0;
        if (firstLine != null && secondLine != null) {
            // Half of the free vertical space around the centered bitmap; subtracting it turns a
            // line's top into a bitmap row, e.g. preview 1000, bitmap 600 gives margin 200, so a
            // line at 350 maps to row 150.
            float margin = (previewView.getHeight() - linearStretch.getBitmap().getHeight()) * 0.5F;
            int[] lineTops = new int[2];
            lineTops[0] = (int) (firstLine.getOffsetTop() - margin);
            lineTops[1] = (int) (secondLine.getOffsetTop() - margin);
            // Sorting makes the result independent of which line is above the other.
            Arrays.sort(lineTops);
            int top = lineTops[0];
            int bottom = lineTops[1];
            int padding;
            // The custom value is halved here, while showBitmap uses it unhalved for the maximum
            // height.
            if (customPaddingDip != -1) {
                padding = customPaddingDip / 2;
            } else {
                padding = defaultPadding;
            }
            // Limit comes from the preview's bottom minus the padding; the start row is kept one
            // below the limit so a range of at least one row remains.
            int limit = previewView.getBottom() - padding;
            if (top >= limit) {
                top = limit - 1;
            }
            if (top >= 0) {
                start = top;
            }
            int end;
            if (bottom >= limit) {
                end = limit;
            } else {
                end = bottom;
            }
            // Lines on the same row would give an empty slice, so one row is added.
            if (start == end) {
                end = start + 1;
            }
            // An invalid range is only printed and the method returns normally.
            try {
                linearStretch.setSlicePositions(start, end);
            } catch (EffectLinearStretch.InvalidStretchParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pressing shows the original image and hides the lines, releasing restores the stretched
     * view; only ACTION_DOWN and ACTION_UP change state and every action returns true so the
     * button keeps the gesture.
     */
    boolean onContrastTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                setContrastState(true);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                setContrastState(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Every path returns false, so the SeekBar still receives each event and moves its thumb
     * itself.
     */
    boolean onSeekBarTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // syncSeekBar sets the bar back to the midpoint; this runs with clampListener
                // installed so that reset applies no offset, then this activity is installed so
                // the following drag stretches the image.
                setSeekListener(false);
                syncSeekBar();
                setSeekListener(true);
                // Lines are hidden only when the touch lands on the thumb itself.
                if (heightSeekBar.getSeekBarThumb().getBounds().contains((int) event.getX(), (int) event.getY())) {
                    setLinesVisible(false);
                }
                // Below the limit the effect refits and the bar handles the drag; at the limit a
                // throttled toast is shown.
                if (!linearStretch.isLimitReached()) {
                    linearStretch.refit();
                    return false;
                }
                long timeMillis = System.currentTimeMillis();
                if (timeMillis - lastToastTime > toastIntervalMillis) {
                    toastOnUIThread(getString(R.string.meitu_height__stretch_reach_limit));
                    lastToastTime = timeMillis;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After release the effect tries to fit, and message 3 shows the lines and
                // restores clampListener 150 ms later.
                linearStretch.tryFit();
                Message msg = Message.obtain();
                msg.what = 3;
                uiHandler.sendMessageDelayed(msg, 150);
                // Cleared so the next syncSeekBar only recomputes when needsReset is set.
                pendingRefresh = false;
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Each event goes to the gesture detector, whose long press enters contrast mode; lifting or
     * cancelling while contrast is active leaves it, and true is returned for every event.
     */
    boolean onPreviewTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        v.performClick();
        gestureDetector.onTouchEvent(event);
        if ((event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) && contrastPressed) {
            if (contrastButton != null) {
                contrastButton.setPressed(false);
            }
            setContrastState(false);
        }
        return true;
    }

    /**
     * INVISIBLE rather than GONE keeps the lines laid out while hidden.
     */
    private void setLinesVisible(boolean flag) {
        for (RectBoundIndicateLine line : stretchLines) {
            line.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setBlockVisible(boolean flag) {
        indicateBlock.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Invalidating makes the preview redraw with the original or the stretched image at once.
     */
    private void setStretchPreviewing(boolean showOriginal) {
        linearStretch.setShowOriginal(showOriginal);
        previewView.invalidate();
    }

    /**
     * The result is committed only when the procedure has a valid process from the original; any
     * exception is printed, and the activity then closes through message 2 in either case.
     */
    private void runProcessTask() {
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    if (ActivityHeighten.this.procedure != null) {
                        if (ActivityHeighten.this.procedure.hasValidProcessFromOriginal()) {
                            ActivityHeighten.this.commitResult();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dismiss();
                // Left true so further OK clicks are ignored until the activity finishes.
                ActivityHeighten.this.isProcessing = true;
                Message msg = Message.obtain();
                msg.what = 2;
                ActivityHeighten.this.uiHandler.sendMessage(msg);
            }
        }.show2();
    }

    /**
     * Lines are hidden while the original is shown, and contrastPressed lets onPreviewTouch end
     * contrast mode on release.
     */
    private void setContrastState(boolean pressed) {
        setStretchPreviewing(pressed);
        setLinesVisible(!pressed);
        contrastPressed = pressed;
    }

    /**
     * Guards the OK branch of onClick against running the commit twice.
     */
    private boolean isProcessing;

    /**
     * Compared by identity; returns null when the argument is neither of the two lines.
     */
    private RectBoundIndicateLine otherLine(RectBoundIndicateLine activeLine) {
        if (stretchLines != null) {
            if (activeLine == stretchLines.get(0)) {
                return stretchLines.get(1);
            } else if (activeLine == stretchLines.get(1)) {
                return stretchLines.get(0);
            }
        }
        return null;
    }

    /**
     * lineMoved marks that the 8-pixel threshold was passed; lineReleased is true between gestures
     * and after the first pointer lifts, which stops ACTION_UP and ACTION_MOVE handling until the
     * next ACTION_DOWN; touchStartY and lineStartOffset hold the raw Y and line top at
     * ACTION_DOWN.
     */
    private boolean lineMoved;
    private boolean lineReleased = true;
    private int touchStartY = 0;
    private int lineStartOffset = 0;

    /**
     * true routes progress into onProgressChanged, which stretches the image; false installs
     * clampListener, which only clamps.
     */
    final void setSeekListener(boolean b) {
        heightSeekBar.setOnSeekBarChangeListener(b ? this : clampListener);
    }

    private void initViews() {
        resetButton = (Button) findViewById(R.id.button_reset);
        resetButton.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.button_help).setOnClickListener(this);

        View contrastView = findViewById(R.id.button_pic_contrast);
        contrastView.setOnTouchListener(HeightenTouchListener.create(this));
        // Stays disabled until a change exists; onProgressChanged, onStopTrackingTouch and
        // applyChanges enable it.
        contrastView.setEnabled(false);
        contrastButton = contrastView;

        ViewGroup root = (ViewGroup) findViewById(R.id.stretch_view_container);
        addIndicateViews(root);


        View seekBarView = findViewById(R.id.heighten_seekbar);
        heightSeekBar = (TwoDirSeekBar) seekBarView;
        // progressLimit is not recomputed here, so it keeps the 101 derived from the initial
        // maximum of 200.
        seekBarMax = heightSeekBar.getMax();
        seekBarView.setOnTouchListener(HeightenAltTouchListener.create(this));

        // With a maximum of 200, a limit of 101 gives offsetToProgress 200 so nothing is clamped,
        // while a limit of 0 gives 100 and keeps the bar at or below the midpoint.
        clampListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= offsetToProgress(progressLimit)) {
                    seekBar.setProgress(offsetToProgress(progressLimit));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Places the lines evenly over the centered bitmap: with two lines, bitmap height 600 and
     * preview height 1000, the top is 200 and the lines land at 400 and 600; these positions are
     * stored as defaults for resetStretch.
     */
    private void layoutLines() {
        Bitmap bitmap = linearStretch.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int lineNum = stretchLines.size();
        for (int i = 0; i < lineNum; i++) {
            int top = (previewView.getHeight() - h) / 2;
            int left = (previewView.getWidth() - w) / 2;
            // Dividing h first truncates, so the spacing is a whole number of pixels.
            int lineTop = top + h / (lineNum + 1) * (i + 1);

            RectBoundIndicateLine line = stretchLines.get(i);
            line.setBounds(left, top, left + w, top + h);
            line.setOffsetTop(lineTop);
            line.setDefaultTopOffset(lineTop);
            line.setOnTouchListener(this);
        }
        updateBlock();
        setLinesVisible(true);
        // Forces the following syncSeekBar to take the slice from the new line positions and set
        // the bar to its midpoint.
        needsReset = true;
        setSeekListener(false);
        syncSeekBar();
    }

    /**
     * Returns early for an invalid bitmap, leaving the block's last layout in place; otherwise the
     * upper line gets type 1 and the lower type 2 and the block spans the gap between them.
     */
    private void updateBlock() {
        Bitmap bitmap = linearStretch.getBitmap();
        if (!BitmapHelper.isValid(bitmap)) {
            return;
        }

        int lineNum = stretchLines.size();
        SparseArray<RectBoundIndicateLine> sa = new SparseArray<>();
        int[] lineTops = new int[lineNum];
        for (int i = 0; i < lineNum; i++) {
            RectBoundIndicateLine line = stretchLines.get(i);
            lineTops[i] = line.getOffsetTop();
            // Lines are keyed by their top so they can be found again after the tops are sorted;
            // onTouch keeps the two tops from being equal.
            sa.append(lineTops[i], line);
        }
        Arrays.sort(lineTops);
        RectBoundIndicateLine leftLine = sa.get(lineTops[0]);
        RectBoundIndicateLine rightLine = sa.get(lineTops[1]);

        leftLine.setType(1);
        rightLine.setType(2);

        // The block starts at the left of the upper line's rectangle, is as wide as the bitmap and
        // as tall as the distance between the lines.
        indicateBlock.setBlockLayout(leftLine.getRect().left, leftLine.getOffsetTop(),
                bitmap.getWidth(), rightLine.getOffsetTop() - leftLine.getOffsetTop());
    }

    /**
     * Restores the padding, the original bitmap and the default line positions, moves the bar to
     * its midpoint under clampListener, resets the procedure and disables reset and contrast until
     * a new change.
     */
    private void resetStretch() {
        if (customPaddingDip != -1) {
            previewView.setMinimalVerticalPadding(customPaddingDip / 2 + minPadding / 2);
        } else {
            previewView.setMinimalVerticalPaddingInDip(77);
        }
        linearStretch.setBitmap(originalBitmap);
        linearStretch.reset();
        linearStretch.postRedraw();
        for (RectBoundIndicateLine line : stretchLines) {
            line.setOffsetTop(line.getDefaultTopOffset());
        }
        setLinesVisible(false);

        // The lines are shown and the block recomputed 100 ms later by message 1, after the effect
        // has been reset and asked to redraw.
        Message msg = Message.obtain();
        msg.what = 1;
        uiHandler.sendMessageDelayed(msg, 100);
        heightSeekBar.setOnSeekBarChangeListener(clampListener);
        heightSeekBar.setProgress(seekBarMax / 2);
        this.stretchOffset = 0;
        this.progressLimit = 101;
        this.needsReset = true;
        this.pendingRefresh = true;
        setSeekListener(false);
        if (procedure != null) {
            procedure.resetProcess();
        }
        resetButton.setEnabled(false);
        contrastButton.setEnabled(false);
        hasNoChanges = true;
    }

    /**
     * Records the slider stretch only when the bar is off its midpoint; ratios go to the procedure
     * only when the effect reports it saved, while hasNoChanges is cleared whenever the bar is off
     * the midpoint.
     */
    private void applyChanges() {
        if (heightSeekBar.getProgress() != seekBarMax / 2) {
            if (linearStretch.isSaved()) {
                linearStretch.postRedraw();
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
                if (procedure != null) {
                    // procedureCallback is one shared instance; setStretchParams overwrites its
                    // fields and returns it.
                    procedure.appendProcess(procedureCallback.setStretchParams(linearStretch.getStartRatio(), linearStretch.getEndRatio(), linearStretch.getScale()));
                }
            }
            hasNoChanges = false;
        }
        // Set in every case so the next syncSeekBar starts from the committed state.
        needsReset = true;
    }

    /**
     * Does nothing unless needsReset or pendingRefresh is set; it leaves clampListener installed,
     * so callers that want stretching install this activity afterwards.
     */
    final void syncSeekBar() {
        if (needsReset || pendingRefresh) {
            setStretchRange(stretchLines.get(0), stretchLines.get(1));
            // Cached for the pixel-to-progress conversions in onOffsetChanged and
            // onProgressChanged.
            bitmapHeight = linearStretch.getBitmap().getHeight();
            heightSeekBar.setOnSeekBarChangeListener(clampListener);
            heightSeekBar.setProgress(seekBarMax / 2);
            stretchOffset = 0;
            // A limit of 0 blocks any positive offset, while 101 marks that no limit has been
            // measured yet.
            if (linearStretch.isLimitReached()) {
                progressLimit = 0;
            } else {
                progressLimit = 101;
            }
            needsReset = false;
        }
    }


    /**
     * Holds the latest start ratio, end ratio and scale for the pipeline; -1 marks a value as
     * unset.
     */
    private class StretchCallback implements ImageProcessProcedure.PipelineCallback {
        float stretchTop = -1, stretchBottom = -1, stretchFactor = -1;

        StretchCallback setStretchParams(float top, float bottom, float factor) {
            this.stretchTop = top;
            this.stretchBottom = bottom;
            this.stretchFactor = factor;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline == null) {
                return;
            }
            // Nothing is added to the pipeline until setStretchParams has stored all three values.
            if (stretchTop == -1 || stretchBottom == -1 || stretchFactor == -1) {
                return;
            }

            pipeline.pipeline_stretchVertical(stretchTop, stretchBottom, stretchFactor);
        }
    }

    private StretchCallback procedureCallback = new StretchCallback();
    /**
     * Snapshot of the stretch bitmap height taken at the last syncSeekBar.
     */
    private int bitmapHeight;

    /**
     * Cancel and back leave without committing, OK commits once, reset restores the original and
     * help opens a help page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            EventLogger.onEvent(AnalyticsConfig.HEIGHTEN_CANCEL);
            setSeekListener(false);
            finish();
        } else if (id == R.id.btn_ok) {
            if (!isProcessing) {
                isProcessing = true;
                // Commits the current slider stretch first, so hasNoChanges reflects it before
                // choosing between processing and finishing.
                applyChanges();
                setSeekListener(false);
                if (!hasNoChanges) {
                    runProcessTask();
                } else {
                    isProcessing = false;
                    finish();
                }
                // The logged value is progress minus 100, which equals the signed offset with a
                // bar maximum of 200.
                EventLogger.logEvent(AnalyticsConfig.HEIGHTEN_CONFIRM, "滑竿", "" + (heightSeekBar.getProgress() - 100));
            }
        } else if (id == R.id.button_reset) {
            setSeekListener(false);
            resetStretch();
        } else if (id == R.id.button_help) {
            HelpLauncher.openHelp(this, 1607);
        }
    }


    /**
     * initViews does not read the padding fields, so converting them to pixels afterwards is
     * enough for later layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_height__activity_heighten);
        WindowUtil.setupDecorView(getWindow().getDecorView());
        initViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        defaultPadding = (int) (metrics.density * 47.0F);
        minPadding = (int) (metrics.density * 60.0F);
    }

    /**
     * Removing all messages keeps delayed messages 1, 2 and 3 from touching views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        if (linearStretch != null) {
            linearStretch.release();
        }
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the cancel button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setSeekListener(false);
            EventLogger.onEvent(AnalyticsConfig.HEIGHTEN_CANCEL);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @NonNull
    @Override
    public CompoundEffectPreview createPreview() {
        View view = findViewById(R.id.view_heighten);
        // A long press on the preview enters contrast mode and presses the contrast button.
        GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (contrastButton != null) {
                    contrastButton.setPressed(true);
                }
                setContrastState(true);
            }
        });
        view.setOnTouchListener(HeightenGestureTouchListener.create(this, gestureDetector));
        CompoundEffectPreview preview = (CompoundEffectPreview) view;
        // Same padding rule as resetStretch and onSizeChanged: custom value halved plus half of
        // minPadding, else 77 dp.
        if (customPaddingDip != -1) {
            preview.setMinimalVerticalPadding(customPaddingDip / 2 + minPadding / 2);
        } else {
            preview.setMinimalVerticalPaddingInDip(77);
        }
        preview.setNeedTouchEditHelper(false);
        return preview;
    }

    /**
     * The procedure is created only once; a fresh start copies a live source procedure found in
     * the cache by the intent's id, else starts from the cache path if given, while a recreated
     * activity restores its saved state.
     */
    @Override
    public ImageProcessProcedure createProcedure(Bundle savedInstanceState) {
        if (procedure == null) {
            procedure = new ImageProcessProcedure("美容-增高", AppConstants.PATH_MEIZHUANG, 131, 0, false);
        }

        if (savedInstanceState == null) {
            String id = getIntent().getStringExtra("extra_process_source_procedure_id");
            WeakReference srcRef = ImageProcessCache.procedureCache.get(id);
            // A cleared weak reference means the source is gone, so its entry is dropped and the
            // cache path is used instead.
            if (srcRef == null || srcRef.get() == null) {
                ImageProcessCache.procedureCache.remove(id);
                String cacheIndex = getIntent().getStringExtra("extra_cache_path_as_original");
                if (cacheIndex != null) {
                    CacheIndex index = CacheIndex.fromPath(cacheIndex);
                    procedure.startFromCacheIndex(index);
                }
            } else {
                procedure.startFromProcedure((ImageProcessProcedure) srcRef.get());
            }
        } else {
            procedure.restoreInstanceState(savedInstanceState);
        }
        return procedure;
    }

    @Override
    protected void showBitmap(Bitmap bitmap) {
        // The effect is created and added to the preview only on the first call, with a maximum
        // height equal to the preview height minus padding on both sides.
        if (linearStretch == null) {

            // 增高前，添加操作对象
            linearStretch = new EffectLinearStretch(previewView, 2, 3, 1);
            linearStretch.setListener(this);
            if (customPaddingDip != -1) {
                linearStretch.setMaxHeight(previewView.getHeight() - 2 * customPaddingDip);
            } else {
                linearStretch.setMaxHeight(previewView.getHeight() - 2 * defaultPadding - 1);
            }
            previewView.addEffect(linearStretch);
        }
        // Each new bitmap replaces the effect's bitmap and puts the lines back to evenly spaced
        // positions.
        linearStretch.setBitmap(bitmap);
        layoutLines();
    }

    /**
     * 回调时应用当前的增高偏移量
     */
    @Override
    public void onStretchFinished(EffectLinearStretch stretch) {
        // Keeps the stored slider offset applied after a stretch pass ends.
        stretch.applyOffset(stretchOffset);
    }

    /**
     * 达到界限时调用，使滑动条同步
     */
    @Override
    public void onOffsetChanged(EffectLinearStretch stretch, float offset) {
        // Acts only while the limit is still the 101 sentinel; the pixel offset becomes bar units,
        // e.g. offset 60 with bitmapHeight 1200 gives 3000 * 60 / 1200 = 150.
        if (progressLimit == 101) {
            int limit = (int) (3000.0F * offset / bitmapHeight);
            // A limit of at least 1 keeps 0 free to mean that the limit was reached at the
            // midpoint.
            if (limit <= 0) {
                limit = 1;
            }
            progressLimit = limit;
            // Pulls the bar to the measured limit and shows a throttled toast.
            heightSeekBar.setProgress(offsetToProgress(progressLimit));

            long timeMillis = System.currentTimeMillis();
            if (timeMillis - lastToastTime > toastIntervalMillis) {
                toastOnUIThread(getString(R.string.meitu_height__stretch_reach_limit));
                lastToastTime = timeMillis;
            }
        }
    }

    @Override
    public void onSliceChanged(EffectLinearStretch stretch, Rect currentRect, int maxOffsetY) {
        // maxOffsetY is used as an index into stretchLines, and indices beyond the two lines are
        // ignored.
        if (stretchLines != null && stretchLines.size() > maxOffsetY) {
            RectBoundIndicateLine line = stretchLines.get(maxOffsetY);
            // The line moves to the lower of the slice bottom and the effect's last bottom.
            line.setOffsetTop(currentRect.bottom < linearStretch.getLastBottom() ? currentRect.bottom : linearStretch.getLastBottom());
            Log.d(TAG, "Established current bottom: " + linearStretch.getLastBottom() + " stretchedRect: " + currentRect.bottom + " reach limit: " + linearStretch.isLimitReached());
        }
    }

    @Override
    public void onSizeChanged(RectBoundIndicateLine line, int type, int dValue, int dTop, int dBottom) {
        if (line == null) {
            return;
        }
        // Only the two stretch lines may change the padding; a dValue of -1 restores the 77 dp
        // default.
        if (line == stretchLines.get(0) || line == stretchLines.get(1)) {
            customPaddingDip = dValue;
            if (customPaddingDip == -1) {
                previewView.setMinimalVerticalPaddingInDip(77);
            } else {
                previewView.setMinimalVerticalPadding(customPaddingDip / 2 + minPadding / 2);
            }
        }
    }

    /**
     * seekBar进度改变，调用该方法，使对象同步
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Programmatic changes (fromUser false) enable the reset and contrast buttons; user
        // changes below the limit stretch the image, and any change at or above the limit is
        // pulled back with a toast for the user.
        setLinesVisible(false);
        int offset = progressToOffset(progress);
        if (offset != 0) {
            if (!fromUser) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }
            hasNoChanges = false;
        } else {
            if (!fromUser) {
                resetButton.setEnabled(linearStretch.isSaved());
                contrastButton.setEnabled(linearStretch.isSaved());
            }
            // At the midpoint the image still counts as changed when the effect holds a saved
            // stretch.
            hasNoChanges = !linearStretch.isSaved();
        }
        if (offset < progressLimit) {
            if (fromUser) {
                // Converts bar units to pixels, e.g. bitmapHeight 1200 and offset 50 give 1200 /
                // 3000 * 50 = 20 pixels.
                int offset_current = (int) (bitmapHeight / 3000f * offset);
                // Applied while the bitmap is shorter than the preview, or when the new offset is
                // smaller than the current one, so shrinking stays possible once the image fills
                // the preview.
                if (linearStretch.getBitmap().getHeight() < previewView.getHeight() || stretchOffset > offset_current) {
                    stretchOffset = offset_current;
                    linearStretch.applyOffset(offset_current);
                }
            }
        } else {
            seekBar.setProgress(offsetToProgress(progressLimit));
            if (fromUser) {
                long timeMillis = System.currentTimeMillis();
                if (timeMillis - lastToastTime > toastIntervalMillis) {
                    toastOnUIThread(getString(R.string.meitu_height__stretch_reach_limit));
                    lastToastTime = timeMillis;
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch: " + String.valueOf(seekBar.getProgress()));
        // Releases within 5 of the midpoint snap to it, e.g. 97 with a maximum of 200 becomes 100.
        if (Math.abs(seekBar.getProgress() - seekBarMax / 2) < 5) {
            seekBar.setProgress(seekBarMax / 2);
            return;
        } else {
            // Off the midpoint the buttons are enabled; at the midpoint they follow whether the
            // effect holds a saved stretch.
            if (progressToOffset(seekBar.getProgress()) != 0) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            } else {
                resetButton.setEnabled(linearStretch.isSaved());
                contrastButton.setEnabled(linearStretch.isSaved());
            }
        }
    }

    /**
     * 拖动增高线，移动超过8个像素才开始跟随
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Moves a line after the finger travels 8 pixels, keeps it inside the stretched bitmap and
        // apart from the other line, and on release commits the stretch and resets the bar; true
        // is returned for every event.
        v.performClick();
        if (v instanceof RectBoundIndicateLine) {
            RectBoundIndicateLine currentLine = (RectBoundIndicateLine) v;
            // While one line is being dragged, the other line gets no events.
            if (activeLine != null && activeLine != currentLine) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lineReleased = false;
                    lineMoved = false;
                    v.setPressed(true);
                    // Bringing the line to the front keeps it on top when both lines overlap the
                    // same area.
                    v.bringToFront();
                    updateBlock();
                    lineStartOffset = currentLine.getOffsetTop();
                    // Raw screen Y is used so the delta does not change as the line view itself
                    // moves.
                    touchStartY = (int) event.getRawY();
                    activeLine = currentLine;
                    lineMovedFlag = false;
                    setBlockVisible(true);
                    break;
                // Handled only if the first pointer has not already released the line.
                case MotionEvent.ACTION_UP:
                    if (!lineReleased) {
                        lineStartOffset = 0;
                        v.setPressed(false);
                        activeLine = null;
                        setBlockVisible(false);
                        if (lineMovedFlag) {
                            // The limit is recomputed before committing so the next slider drag
                            // starts with the right bound.
                            if (linearStretch.isLimitReached()) {
                                progressLimit = 0;
                            } else {
                                progressLimit = 101;
                            }
                            applyChanges();
                            // The bar returns to its midpoint under clampListener so the reset
                            // applies no offset.
                            heightSeekBar.setOnSeekBarChangeListener(clampListener);
                            heightSeekBar.setProgress(seekBarMax / 2);
                            this.stretchOffset = 0;
                            this.needsReset = true;
                            this.pendingRefresh = false;
                            setSeekListener(false);
                            setLinesVisible(true);
                            lineMovedFlag = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The line only starts following after a move of 8 pixels from the touch
                    // start.
                    int dTop = (int) (event.getRawY() - touchStartY);
                    if (Math.abs(dTop) >= 8) {
                        lineMoved = true;
                    }
                    if (!lineReleased && lineMoved) {
                        dTop += lineStartOffset;
                        // leftEdge is the top of the stretched image in the preview: preview 1000,
                        // bitmap 600 and slice offset 40 give (1000 - 640) / 2 = 180 and rightEdge
                        // 820, so the line stays between 181 and 819.
                        int leftEdge = (previewView.getHeight() - (linearStretch.getBitmap().getHeight() + linearStretch.getSliceOffset())) / 2;
                        if (dTop <= leftEdge) {
                            dTop = leftEdge + 1;
                        }
                        int rightEdge = (linearStretch.getBitmap().getHeight() + leftEdge + linearStretch.getSliceOffset());
                        if (dTop >= rightEdge - 1) {
                            dTop = rightEdge - 1;
                        }
                        RectBoundIndicateLine leftLine = otherLine(currentLine);
                        // Equal tops would make updateBlock find a single line, so the moving line
                        // is shifted one pixel up, or down when it sits at the top edge.
                        if (leftLine != null && leftLine.getOffsetTop() == dTop) {
                            if (dTop > leftEdge + 1) {
                                dTop -= 1;
                            } else {
                                dTop += 1;
                            }
                            currentLine.setOffsetTop(dTop);//防止交迭
                        } else {
                            currentLine.setOffsetTop(dTop);
                        }
                        updateBlock();
                        lineMovedFlag = true;
                    }
                    break;
                // When the first pointer lifts, the line is released for the rest of the gesture;
                // unlike ACTION_UP this branch also clears hasNoChanges when the limit is reached.
                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getActionIndex() == 0) {
                        lineStartOffset = 0;
                        v.setPressed(false);
                        activeLine = null;
                        setBlockVisible(false);
                        lineReleased = true;
                        if (lineMovedFlag) {
                            if (linearStretch.isLimitReached()) {
                                progressLimit = 0;
                                hasNoChanges = false;
                            } else {
                                progressLimit = 101;
                            }
                            applyChanges();
                            heightSeekBar.setOnSeekBarChangeListener(clampListener);
                            heightSeekBar.setProgress(seekBarMax / 2);
                            this.stretchOffset = 0;
                            this.needsReset = true;
                            this.pendingRefresh = false;
                            setSeekListener(false);
                            setLinesVisible(true);
                            lineMovedFlag = false;
                        }
                    }
                    break;
            }

        }
        return true;
    }

    /**
     * Shared by the three throttled limit toasts; starting at 0 lets the first toast show.
     */
    long lastToastTime = 0;           //上一次提示操作界限的时间，单位毫秒

}
