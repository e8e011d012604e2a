/*
 * Draws a horizontal recording-progress bar split into sections and tracks recorded time against a
 * total duration. Recorded time arrives through addRecordedDuration, and startSection/endSection
 * bracket a section, storing its duration and the x of its divider. A DrawThread posts an
 * invalidate every refreshInterval ms; each onDraw first advances the cursor toward the recorded
 * time, then paints the track, progress, dividers, delete highlight, minimum-time mark and cursor.
 * deleteSection takes two calls, the first highlighting the last section and the second removing
 * it. The section lists are shared with the draw and recover threads under their own locks, and
 * controller callbacks about crossing the minimum time or filling the bar are posted to the main
 * thread.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Custom control to draw a video section using the system canvas.
 */

public class TakeVideoBarView extends View {

    private static final String TAG = TakeVideoBarView.class.getSimpleName();

    private Paint cursorPaint = null;
    private Paint trackPaint = null;
    private Paint progressPaint = null;
    private Paint sectionPaint = null;
    private Paint deletePaint = null;
    private Paint limitPaint = null;
    private Paint fullPaint = null;
    /**
     * Receives section, delete and minimum-time notifications; most paths check it for null before
     * calling it.
     */
    private TakeVideoBar.TakeVideoController controller = null;

    private int sectionGap = 4;
    private int cursorWidth = 10;
    private int totalDuration = 0;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int backColor = 0;
    private int progressColor = 0;
    private int cursorColor = 0;
    private int lineColor = 0;
    private int deleteColor = 0;
    private int cursorUpdateInterval = 0;
    /**
     * Bit set of FLAG_SECTION_TAKING and FLAG_DELETE; volatile so that a write on one thread is
     * seen by readers on others.
     */
    private volatile int stateFlags = 0;
    private boolean cursorVisible = false;
    private long sectionStartTime;
    private long lastCursorBlinkTime = 0;
    private boolean pendingRestore = false;
    private boolean drawLimitLine = true;

    /**
     * Wall-clock time of the previous updateCursor call. It is 0 until the first frame, which
     * makes the first delta huge, but updateCursor clamps that delta to the recorded time not yet
     * shown.
     */
    private volatile long lastUpdateTime = 0;
    /**
     * Pixels per millisecond, viewWidth / totalDuration. It stays 0 until onSizeChanged or
     * setTotalTime sets it, and restoreSections defers its layout while it is 0.
     */
    private float pixelsPerMs = 0;

    /**
     * Each entry is the divider's left x, that is the section's end x minus sectionGap, so the
     * divider's right edge lands on the end. Access is synchronized on the list itself.
     */
    private final ArrayList<Float> sectionPositions = new ArrayList<>();//the end of one section
    /**
     * Durations in ms, one per finished section, kept parallel to sectionPositions;
     * removeLastSection drops the last entry of both.
     */
    private final ArrayList<Long> sectionDurations = new ArrayList<>();
    /**
     * Total ms reported through addRecordedDuration; elapsedDuration is the part of it the cursor
     * has already shown, and updateCursor never lets it exceed this value.
     */
    private final AtomicLong recordedDuration = new AtomicLong(0);
    private final AtomicLong elapsedDuration = new AtomicLong(0);
    /**
     * Set while onDetachedFromWindow joins the draw thread; onAttachedToWindow spins until it
     * clears, so two draw threads don't overlap.
     */
    private volatile boolean drawThreadStopping = false;
    private static int refreshInterval = 20;
    private DrawThread drawThread;
    private volatile float cursorPos = 0;
    private Path trackPath;

    private int leastTakedTime = 0;
    /**
     * Computed as leastTakedTime × pixelsPerMs, for example 2000 ms × 0.135 px/ms = 270 px on a
     * 1080-px bar with an 8000 ms total.
     */
    private float leastTakedTimeWidth = 0.0f;//大于此视图宽度认为满足最小拍摄时间

    /**
     * Background thread that rebuilds sectionPositions; DrawThread joins it before requesting its
     * first frame.
     */
    private Thread recoverThread = null;


    public TakeVideoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, CameraResources.styleable.TakeVideoBar_Style);
        // The attribute is in seconds with a default of 8, stored as ms: 8 becomes 8000.
        totalDuration = ta.getInt(CameraResources.styleable.TakeVideoBar_Style_totalTime, 8) * 1000; //seconds
        cursorUpdateInterval = ta.getInt(CameraResources.styleable.TakeVideoBar_Style_cursorUpdate, 500); //milliseconds
        String colorBack = ta.getString(CameraResources.styleable.TakeVideoBar_Style_backColor);
        String colorCursor = ta.getString(CameraResources.styleable.TakeVideoBar_Style_cursorColor);
        String colorProgress = ta.getString(CameraResources.styleable.TakeVideoBar_Style_progressColor);
        String colorLine = ta.getString(CameraResources.styleable.TakeVideoBar_Style_lineColor);
        String colorDelete = ta.getString(CameraResources.styleable.TakeVideoBar_Style_deleteColor);

        // Minimum recording time in ms, default 2000; it is scaled to pixels as
        // leastTakedTimeWidth.
        leastTakedTime = ta.getInt(CameraResources.styleable.TakeVideoBar_Style_leastTakedTime, 2000);

        // Each color attribute is a string parsed by Color.parseColor; an absent attribute falls
        // back to a fixed ARGB default.
        if (colorProgress != null) {
            progressColor = Color.parseColor(colorProgress);
        } else
            progressColor = 0xFF00FF00;

        if (colorBack != null) {
            backColor = Color.parseColor(colorBack);
        } else
            backColor = 0xFF888888;

        if (colorCursor != null) {
            cursorColor = Color.parseColor(colorCursor);
        } else
            cursorColor = 0xFFFFFF00;

        if (colorLine != null) {
            lineColor = Color.parseColor(colorLine);
        } else
            lineColor = 0xFF0000FF;

        if (colorDelete != null) {
            deleteColor = Color.parseColor(colorDelete);
        } else
            deleteColor = 0xFFFF0000;

        ta.recycle();

        initPaints();

        lastCursorBlinkTime = System.currentTimeMillis();

        // The divider and cursor widths are 2 dp in pixels, truncated to int, replacing the field
        // defaults; at density 3 both are 6 px.
        sectionGap = (int) (2 * getResources().getDisplayMetrics().density);
        cursorWidth = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public float getCursorPos() {
        return cursorPos;
    }

    public float getLeastTakedTimeWidth() {
        return leastTakedTimeWidth;
    }

    private boolean drawProgressBar(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawMyVideoProgressBar canvas is null");
            return false;
        }

        // While the full-background mode is on, the whole canvas gets fullPaint and nothing else,
        // and fullDrawn makes onDraw skip later frames.
        if (fullBackground) {
            canvas.drawPaint(fullPaint);
            fullDrawn = true;
            return true;
        }

        if (trackPath == null) {
            trackPath = new Path();
        }

        trackPath.reset();
        // The track is a stroked line along the vertical center, from 0 to viewWidth.
        trackPath.moveTo(0, viewHeight / 2);
        trackPath.lineTo(viewWidth, viewHeight / 2);
        canvas.drawPath(trackPath, trackPaint);

        // Progress fills 0..cursorPos; a cursor at 0 draws no progress.
        if (cursorPos != 0 && cursorPos <= viewWidth) {
            canvas.drawRect(0, 0, cursorPos, viewHeight, progressPaint);
        }


        //draw a divider at the end of each section
        float endFlag = 0;

        // The lock is held while reading, so recoverSections or endSection can't change the list
        // mid-iteration.
        synchronized (sectionPositions) {
        for (int i = 0; i < sectionPositions.size(); i++) {
            float end = sectionPositions.get(i);

            // A divider is drawn only if it starts more than 0.1 px past the previous divider's
            // right edge, so overlapping dividers draw once. For example, a divider at 100 with
            // gap 6 sets endFlag to 106, and a next end at 104 is skipped.
            if (end > endFlag + 0.1) {
                float rectRight = end + sectionGap;
                endFlag = rectRight;
                canvas.drawRect(end, 0, rectRight, viewHeight, sectionPaint);
            }

        }

        // In delete state the last section is tinted from just after the previous divider (or from
        // 0 if it is the only section) to the right edge of its own divider.
        if (isDeleting() && sectionPositions.size() > 0) {
            float start;
            if (sectionPositions.size() == 1) {
                start = 0;
            } else {
                start = sectionPositions.get(sectionPositions.size() - 2) + sectionGap;
            }
            float end = sectionPositions.get(sectionPositions.size() - 1) + sectionGap;
            canvas.drawRect(start, 0, end, viewHeight, deletePaint);
        }
        }
        // The minimum-time mark disappears once the cursor reaches it.
        if (drawLimitLine && cursorPos < leastTakedTimeWidth) {
            canvas.drawRect(leastTakedTimeWidth, 0, leastTakedTimeWidth + sectionGap, viewHeight, limitPaint);
        }

        if (controller != null) {
            // Converts cursorPos back to ms and reports it to the controller on every frame.
            int time = (int) (cursorPos / pixelsPerMs);
            controller.onSectionStart(time);
        }

        // While a section is being taken the cursor stays solid; otherwise it blinks every
        // cursorUpdateInterval ms.
        if (isSectionTaking() || shouldBlinkCursor()) {
            //cursor
            canvas.drawRect(cursorPos, 0, cursorPos + cursorWidth, viewHeight, cursorPaint);
        }

        return true;
    }

    private void initPaints() {

        limitPaint = new Paint();
        limitPaint.setColor(Color.parseColor("#80ffffff"));

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A color of 0 leaves the paint's default color.
        if (backColor != 0) {
            trackPaint.setColor(backColor);
        }
        trackPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 6 dp, converted to pixels by DensityUtils.
        trackPaint.setStrokeWidth(DensityUtils.dip2fpx(6));


        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (cursorColor != 0) {
            cursorPaint.setColor(cursorColor);
        }

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (progressColor != 0) {
            progressPaint.setColor(progressColor);
        }
        sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sectionPaint.setColor(lineColor);

        deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (deleteColor != 0) {
            deletePaint.setColor(deleteColor);
        }

        fullPaint = new Paint();
        fullPaint.setColor(getResources().getColor(CameraResources.color.color1a1825));
    }

    // advances the cursor by the recorded time not shown yet
    private boolean updateCursor() {
        long timeElapsed = elapsedDuration.get();
        long timeRecorded = recordedDuration.get();

        long currentTime = System.currentTimeMillis();
        // The delta is the wall-clock time since the last frame, clamped so elapsed never passes
        // recorded: with elapsed 1000, recorded 1040 and a 60 ms frame, the cursor advances by
        // only 40 ms.
        long timeDelta = currentTime - lastUpdateTime;
        lastUpdateTime = currentTime;

        if (timeElapsed + timeDelta > timeRecorded) {
            timeDelta = timeRecorded - timeElapsed;
        }

        // When nothing new has been recorded the cursor doesn't move; the false result is ignored
        // by onDraw.
        if (timeDelta == 0) {
            return false;
        }

        elapsedDuration.addAndGet(timeDelta);
        float posDelta = timeDelta * pixelsPerMs;

        // This is checked before cursorPos moves, so the crossing is seen only on the one frame
        // that steps over leastTakedTimeWidth; onTakeStart is posted to the main looper.
        if (crossesLimitForward(posDelta) && controller != null) {
            //满足最小拍摄时间时访问处理逻辑
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    controller.onTakeStart();
                }
            });
        }

        cursorPos += posDelta;

        // Reaching the right edge clamps the cursor, posts onDeleteStart and closes the open
        // section.
        if (cursorPos >= viewWidth) {
            cursorPos = viewWidth;
            if (controller != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.onDeleteStart();
                    }
                });
            }

            endSection();
        }

        return true;
    }

    private void removeLastSection() {

        // Each list is trimmed under its own lock; an empty list is left as it is.
        synchronized (sectionPositions) {
            if (sectionPositions.size() > 0) {
                sectionPositions.remove(sectionPositions.size() - 1);
            }
        }
        synchronized (sectionDurations) {
            if (sectionDurations.size() > 0) {
                sectionDurations.remove(sectionDurations.size() - 1);
            }
        }
    }

    /**
     * Callbacks raised from updateCursor, addRecordedDuration and deleteSection's minimum-time
     * check go through this handler so the controller runs them on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean isSectionTaking() {
        return (stateFlags & FLAG_SECTION_TAKING) > 0;
    }

    private boolean isDeleting() {
        return (stateFlags & FLAG_DELETE) > 0;
    }

    private void setSectionTakingState(boolean value) {
        if (value) {
            this.stateFlags |= FLAG_SECTION_TAKING;
        } else {
            this.stateFlags &= ~FLAG_SECTION_TAKING;
        }
    }

    public void startSection() {
        // Starting a section cancels a pending delete highlight.
        if (isDeleting()) {
            setDeleingState(false);
            invalidate();
        }

        // A full bar calls onDeleteStart directly on the caller's thread and doesn't start a
        // section.
        if (isFull()) {
            if (controller != null) {
                controller.onDeleteStart();
            }
            return;
        }

        setSectionTakingState(true);
        // The section start is taken in recorded time, so endSection's duration is a difference of
        // recorded times.
        sectionStartTime = recordedDuration.get();
    }

    public void addRecordedDuration(long duration) {
        // Reaching totalDuration posts onDeleteStart and closes the section; the recorded time may
        // overshoot the total by the last increment.
        long upated = recordedDuration.addAndGet(duration);
        if (upated >= totalDuration) {
            if (controller != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.onDeleteStart();
                    }
                });
            }
            endSection();
        }
    }

    public void restoreSections(ArrayList<Long> sections) {
        // Null or empty input keeps the current state.
        if (sections == null || sections.size() <= 0) {
            return;
        }

        long elapsed = 0;
        synchronized (sectionDurations) {
            sectionDurations.clear();
            sectionDurations.addAll(sections);
            for (int i = 0; i < sections.size(); i++) {
                elapsed += sections.get(i);
            }
        }

        // Both counters are set to the sum, so the cursor doesn't animate through the restored
        // time; durations 2000 and 1500 give 3500.
        elapsedDuration.set(elapsed);
        recordedDuration.set(elapsed);

        //only restore sections when width and height of view is OK
        if (pixelsPerMs != 0) {
            recoverSections();
        } else {
            // onSizeChanged picks up this flag and runs recoverSections once pixelsPerMs is known.
            pendingRestore = true;
        }
    }

    public void recoverSections() {
        if (sectionPositions == null) {
            Debug.logWarning(TAG, "mTakedTimeArray is null");
            return;
        }
        // get total time for each section
        recoverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds divider positions from cumulative durations. With 0.135 px/ms and a gap
                // of 6, durations 2000 and 1500 give 264 and 466.5, and the cursor goes to 466.5 +
                // 6 = 472.5, clamped to 0..viewWidth.
                synchronized (sectionPositions) {
                    sectionPositions.clear();
                    long fTime = 0;
                    for (int i = 0; i < sectionDurations.size(); i++) {
                        fTime = fTime + sectionDurations.get(i);
                        float xPos = fTime * pixelsPerMs;
                        sectionPositions.add(xPos - sectionGap);
                    }

                    cursorPos = sectionPositions.size() > 0 ? sectionPositions.get(sectionPositions.size() - 1) + sectionGap : 0;

                    if (cursorPos < 0) {
                        cursorPos = 0;
                    } else if (cursorPos > viewWidth) {
                        cursorPos = viewWidth;
                    }
                }
            }
        });

        // The thread is stored in recoverThread so that a DrawThread started afterwards joins it
        // first.
        recoverThread.setName("thread-recover");
        recoverThread.start();
    }

    public boolean shouldBlinkCursor() {
        long currentTime = System.currentTimeMillis();

        // Flips the cursor phase once cursorUpdateInterval ms have passed since the last flip;
        // calls in between return the current phase.
        if (currentTime - lastCursorBlinkTime >= cursorUpdateInterval) {
            cursorVisible = !cursorVisible;
            lastCursorBlinkTime = currentTime;
        }
        return cursorVisible;
    }

    public void endSection() {
        // Only an open section is closed; repeated calls return here.
        if (!isSectionTaking()) {
            return;
        }
        setSectionTakingState(false);
        long sectionEndTime = recordedDuration.get();
        long sectionDuration = sectionEndTime - sectionStartTime;

        // A section with no recorded time adds nothing, and the lists stay unchanged.
        if (sectionDuration <= 0) {
            return;
        }

        synchronized (sectionDurations) {
            sectionDurations.add(sectionDuration);
        }

        // The divider is placed from the total recorded time, not from cursorPos, so it marks
        // where the cursor will end even if it hasn't caught up yet.
        float fPos = sectionEndTime * pixelsPerMs;
        synchronized (sectionPositions) {
            sectionPositions.add(fPos - sectionGap);
        }
    }

    public void deleteSection() {
        // The first call only marks the last section for deletion and reports
        // SECTION_CAN_NOT_DELETE; with no sections it reports SECTION_CAN_TAKE instead.
        if (!isDeleting()) {
            if (sectionPositions.size() > 0) {
                setDeleingState(true);
                invalidate();
                controller.onSectionEnd(SECTION_CAN_NOT_DELETE);
            } else {
                if (controller != null) {
                    controller.onSectionEnd(SECTION_CAN_TAKE);
                }
            }

        } else {
            // On the second call the event is logged even when nothing ends up deleted.
            EventLogger.onEvent(CameraStatsEvents.CAMERA_VIDEO_DELETE);
            if (sectionPositions.size() > 0) {
                if (controller != null) {
                    // If deletable, the cursor moves back to the end of the previous section (or
                    // to 0), the last duration is taken off both counters and both lists are
                    // trimmed. Otherwise the controller gets onDeleteConfirm and the section
                    // stays.
                    if (controller.isDeletable()) {
                        int positionCount = sectionPositions.size();
                        // Kept so that a backward crossing of the minimum-time mark can be
                        // detected after the move.
                        float lastPos = this.cursorPos;
                        //set cursor pos
                        if (positionCount > 1) {
                            float previousSectionEndPos = sectionPositions.get(positionCount - 2);
                            cursorPos = previousSectionEndPos + sectionGap;
                        } else {
                            cursorPos = 0;
                        }
                        if (cursorPos > viewWidth) {
                            cursorPos = viewWidth;
                        }

                        // Read before removeLastSection trims the list.
                        long lastDuration = this.sectionDurations.get(this.sectionDurations.size() - 1);
                        removeLastSection();
                        elapsedDuration.addAndGet(-lastDuration);
                        recordedDuration.addAndGet(-lastDuration);
                        if (sectionPositions.size() >= 1) {
                            controller.onSectionEnd(SECTION_CAN_DELETE);
                        } else {

                            controller.onSectionEnd(SECTION_CAN_TAKE);
                        }

                        if (crossesLimitBackward(lastPos) && controller != null) {
                            //当进度条从大于此视图宽度变为小于此宽度时，认为不满足最小拍摄时间时访问处理逻辑
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    controller.onTakeEnd();
                                }
                            });
                        }
                    } else {
                        controller.onSectionEnd(SECTION_CAN_DELETE);
                        controller.onDeleteConfirm();
                    }
                    // The delete state ends after either outcome.
                    setDeleingState(false);
                    invalidate();
                }
            } else {
                if (controller != null) {
                    controller.onSectionEnd(SECTION_CAN_TAKE);
                }
            }


        }

    }

    /**
     * 是否穿过最小拍摄时间
     */
    private boolean crossesLimitForward(float posOff) {

        // Returns true only on the step that goes from below the mark to at or past it: with the
        // mark at 270, cursor 265 and a step of 10 it returns true, and the next step from 275
        // returns false.
        if (cursorPos < leastTakedTimeWidth && cursorPos + posOff >= leastTakedTimeWidth) {
            return true;
        }
        return false;
    }

    private boolean crossesLimitBackward(float lastPos) {
        // Mirrors crossesLimitForward for deletion: true when the cursor was past the mark before
        // the move and now sits at or before it.
        if (lastPos > leastTakedTimeWidth && cursorPos <= leastTakedTimeWidth) {
            return true;
        }
        return false;

    }

    public void reset() {
        if (elapsedDuration != null) {
            elapsedDuration.set(0);
        }

        if (recordedDuration != null) {
            recordedDuration.set(0);
        }

        if (sectionPositions != null) {
            sectionPositions.clear();
        }

        if (sectionDurations != null) {
            sectionDurations.clear();
        }

        // 0 is the value of SECTION_CAN_TAKE.
        if (controller != null) {
            controller.onSectionEnd(0);
        }

        // Only the taking flag is cleared here; a delete state stays as it was.
        setSectionTakingState(false);
        sectionStartTime = 0;
        cursorVisible = false;
        lastCursorBlinkTime = 0;
        lastUpdateTime = 0;
        cursorPos = 0;
        pendingRestore = false;
        fullBackground = false;
        fullDrawn = false;
    }

    public boolean isFull() {
        // Before measurement viewWidth is 0, so this returns true even with nothing recorded.
        return cursorPos >= viewWidth;
    }

    public volatile boolean running = true;

    private boolean fullBackground = false;
    private boolean fullDrawn = false;

    private final class DrawThread extends Thread {
        public DrawThread() {
            super("DrawProcessBarThread");
            // Sets the shared flag when the thread is constructed, so a thread built after a stop
            // still runs its loop.
            running = true;
        }

        @Override
        public void run() {
            // Waits for a pending recoverSections to finish before the first frame is requested.
            if (recoverThread != null) {
                try {
                    recoverThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    recoverThread = null;
                }
            }
            while (running) {
                // Requests a redraw every refreshInterval (20 ms); each onDraw moves the cursor,
                // so this loop drives the animation.
                postInvalidate();
                try {
                    sleep(refreshInterval);
                } catch (InterruptedException e) {
                    Debug.logException(TAG, e);
                    break;
                }
            }
            // Clears the flag that onAttachedToWindow spins on.
            drawThreadStopping = false;
        }
    }

    public void setDeleingState(boolean value) {
        if (value) {
            this.stateFlags |= FLAG_DELETE;
        } else {
            this.stateFlags &= ~FLAG_DELETE;
        }
    }

    public void setITakeController(TakeVideoBar.TakeVideoController controller) {
        this.controller = controller;
    }

    public void setNeedToDrawLimitLine(boolean drawLimitLine) {
        this.drawLimitLine = drawLimitLine;
    }

    public void setTotalTime(int seconds) {
        // Passing 0, or the current total, is ignored. Otherwise the scale, the minimum-time width
        // and the divider positions are recomputed from the stored durations; for example, 1080 px
        // over 15 s gives 0.072 px/ms.
        if (seconds == 0 || totalDuration == seconds * 1000) {
            return;
        }
        totalDuration = seconds * 1000;
        pixelsPerMs = (float) viewWidth / totalDuration;
        leastTakedTimeWidth = leastTakedTime * pixelsPerMs;
        recoverSections();
    }

    public long getCurrentVideoDuration() {
        return recordedDuration.get();
    }

    public int getCurrentVideoSectionCount() {
        if (sectionPositions != null) {
            return sectionPositions.size();
        } else {
            return 0;
        }
    }

    public long getRemainDuration() {
        // Can be negative when the last addRecordedDuration overshot totalDuration: a total of
        // 8000 and recorded time of 8030 give -30.
        return totalDuration - recordedDuration.get();
    }

    /**
     * The camera's video controller is this bar: it counts the recorded sections and the time
     * left, which the camera reads as its recorder's.
     */
    public TakeVideoBarView getRecorder() {
        return this;
    }

    public long getRemainingDuration() {
        return getRemainDuration();
    }

    /** Closes the running section when the recorder stops. */
    public void pauseSection() {
        endSection();
    }

    /**
     * Brings the bar back to the sections recorded so far (time and cursor at the end of the last
     * one), dropping what a recorder error left uncounted.
     */
    public void restoreLastSection() {
        // The copy matters because restoreSections clears sectionDurations before refilling it.
        // Recorded and elapsed time are reset to the sum of the finished sections.
        restoreSections(new ArrayList<>(sectionDurations));
    }

    public void refreshProgress() {
        postInvalidate();
    }

    public List<Long> getSelectionList() {
        if (sectionDurations != null) {
            synchronized (sectionDurations) {
                // Returns the live list, not a copy; the lock is released on return.
                return sectionDurations;
            }
        }
        return null;
    }

    public int getTakedTimeArrayLength() {
        return sectionPositions.size();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Spins until a previous draw thread has finished stopping.
        while (drawThreadStopping)
            ;
        running = true;
        drawThread = new DrawThread();
        drawThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (drawThread != null) {
            // Setting running to false ends the loop, and join blocks until the thread exits.
            drawThreadStopping = true;
            running = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Debug.logException(TAG, "onDetachedFromWindow", e);
            } finally {
                drawThreadStopping = false;
            }
        } else {
            drawThreadStopping = false;
        }
        super.onDetachedFromWindow();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width and height are cached here; onSizeChanged derives pixelsPerMs from viewWidth.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        if (totalDuration == 0)
            return;

        // The scale is recomputed only when the size actually changes, and any restore waiting for
        // a valid scale runs now.
        if (oldw != w || oldh != h) {
            pixelsPerMs = (float) viewWidth / totalDuration;
            leastTakedTimeWidth = leastTakedTime * pixelsPerMs;

            if (pendingRestore) {
                pendingRestore = false;
                recoverSections();
            }
        }
    }

    /**
     * Bits in stateFlags.
     */
    private static final int FLAG_SECTION_TAKING = 0x01;
    private static final int FLAG_DELETE = 0x01 << 1;

    /**
     * Status codes passed to controller.onSectionEnd.
     */
    public static final int SECTION_CAN_TAKE = 0;
    public static final int SECTION_CAN_DELETE = 1;
    public static final int SECTION_CAN_NOT_DELETE = 2;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cursor advances on every frame; drawing is skipped only when the full background has
        // already been painted once.
        updateCursor();
        if ((fullBackground && !fullDrawn) || !fullBackground) {
            drawProgressBar(canvas);
        }
    }
}
