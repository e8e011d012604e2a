/*
 * Draws a vertical strip of section labels at a list's right edge and turns touches on it into a
 * section index that selects a group or list position. While a label is touched, it also shows
 * that label in a centered bubble. Labels come from the adapter when it implements SectionIndexer,
 * and the owning list forwards its size changes, draws and touches here. A four-state fade machine
 * runs on one Handler: each step updates fadeProgress, invalidates the list and schedules the next
 * message. The no-argument Handler binds to the Looper of the constructing thread, so this object
 * must be built on a Looper thread such as the UI thread.
 */
package com.renvozo.library.account.city.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.renvozo.library.account.util.AccountSdkSettings;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.display.DensityUtils;

public class SideIndexHelper {

    private ListView listView = null;
    private SectionIndexer sectionIndexer = null;
    private String[] sections = null;
    private float barWidth;
    private float padding;
    private float bubblePadding;
    /**
     * Strip bounds in list coordinates, set by updateRect and read by drawing, hit tests and
     * indexAt.
     */
    private RectF indexRect;
    private int viewWidth;
    private int viewHeight;

    /**
     * -1 means no label is touched and no bubble is drawn.
     */
    private int selectedIndex = -1;
    private boolean expandable = false;

    /**
     * Density is read first because the sizes below are in dp. Sections are set before updateRect
     * because it sizes the strip by their count.
     */
    public SideIndexHelper(Context context, ListView listView, boolean expandable) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.listView = listView;
        if (expandable) {
            this.setAdapter(((ExpandableListView) this.listView).getExpandableListAdapter());
        } else {
            this.setAdapter(this.listView.getAdapter());
        }

        this.barWidth = 16 * density;
        this.padding = 6 * density;
        this.bubblePadding = 5 * density;
        this.expandable = expandable;
        this.updateRect(listView.getWidth(), listView.getHeight(), 0, 0);
    }

    /**
     * Splits the strip, less padding at top and bottom, into equal slots and clamps positions
     * outside them. Example: top 100, height 200, padding 6 and 10 sections give slots of 18.8. A
     * y of 150 gives (150-100-6)/18.8 = 2.3, so index 2, and a y of 300 gives 9. With no sections
     * the result is 0.
     */
    private int indexAt(float y) {
        if (sections == null || sections.length == 0 || y < indexRect.top + padding) {
            return 0;
        } else if (y >= indexRect.top + indexRect.height() - padding) {
            return sections.length - 1;
        } else {
            return (int) ((y - indexRect.top - padding) / ((indexRect.height() - 2 * padding) / sections.length));
        }
    }

    private static final int STATE_HIDDEN = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOWN = 2;
    private static final int STATE_HIDING = 3;

    private final static int FADE_TIMEOUT = 3000;
    private final static int FADE_INTERVAL = 10;
    private final static double FADE_FACTOR = 0.2;

    private int state = STATE_HIDDEN;
    private float fadeProgress;
    private float density;
    private float scaledDensity;

    private boolean touching = false;
    private boolean showBubble = true;

    private void setState(int state) {
        if (state < STATE_HIDDEN || state > STATE_HIDING) {
            return;
        }

        this.state = state;
        switch (this.state) {
            case STATE_HIDDEN:
                handler.removeMessages(0);
                break;
            case STATE_SHOWING:
                fadeProgress = 0;
                scheduleAnimation(0);
                break;
            case STATE_SHOWN:
                handler.removeMessages(0);
                break;
            case STATE_HIDING:
                // Fade-out starts from 1 but waits FADE_TIMEOUT, 3000 ms, before its first step.
                fadeProgress = 1;
                scheduleAnimation(FADE_TIMEOUT);
                break;
        }
    }

    private void scheduleAnimation(long delay) {
        // Keeps at most one pending animation message by dropping earlier ones.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    private boolean isInIndexRect(float x, float y) {
        // Horizontally only the left edge is checked, so any x at or right of it counts. Top and
        // bottom are inclusive.
        return x >= indexRect.left && y >= indexRect.top
                && y <= indexRect.top + indexRect.height();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (state) {
                case STATE_SHOWING:
                    // Each step covers 20% of the remaining gap: 0, 0.2, 0.36, 0.488 and so on.
                    // After 11 steps the gap is 0.8^11, about 0.086, so progress passes 0.9 and
                    // snaps to 1. The message scheduled next then finds STATE_SHOWN and starts
                    // hiding.
                    fadeProgress += (1 - fadeProgress) * FADE_FACTOR;
                    if (fadeProgress > 0.9) {
                        fadeProgress = 1;
                        setState(STATE_SHOWN);
                    }
                    listView.invalidate();
                    scheduleAnimation(FADE_INTERVAL);
                    break;
                case STATE_SHOWN:
                    setState(STATE_HIDING);
                    break;
                case STATE_HIDING:
                    // Shrinks progress by 20% per step and snaps to 0 below 0.1, again after 11
                    // steps. The message scheduled after the switch to STATE_HIDDEN does nothing.
                    fadeProgress -= fadeProgress * FADE_FACTOR;
                    if (fadeProgress < 0.1) {
                        fadeProgress = 0;
                        setState(STATE_HIDDEN);
                    }
                    listView.invalidate();
                    scheduleAnimation(FADE_INTERVAL);
                    break;
                case STATE_HIDDEN:
                    break;
            }
        }
    };

    private int getIndexColor() {
        // Uses the configured color resource when its id is positive, else a fixed default.
        return AccountSdkSettings.getCityIndexColorId() > 0 ? ResourceUtils.getColor(AccountSdkSettings.getCityIndexColorId()) : Color.parseColor("#747ed6");
    }

    private int getTextColor() {
        // Bubble text falls back to the index color when no preview color is configured.
        return AccountSdkSettings.getCityIndexPreviewColorId() > 0 ? ResourceUtils.getColor(AccountSdkSettings.getCityIndexPreviewColorId()) : getIndexColor();
    }

    public void show() {
        // Hidden starts a fade-in, and hiding restarts the hide delay with progress back at 1.
        // Showing and shown are left alone.
        if (state == STATE_HIDDEN) {
            setState(STATE_SHOWING);
        } else if (state == STATE_HIDING) {
            setState(STATE_HIDING);
        }
    }

    public void updateRect(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if (sections != null && sections.length > 0) {
            // Height is DensityUtils.dip2fpx(17f) per section plus padding at both ends, centered
            // vertically when it fits. Example: a 34 px slot, 20 sections, 12 px padding and a
            // 1000 px view give height 704 and top 148. Otherwise the strip spans the height minus
            // padding and is inset from the right edge.
            float height = DensityUtils.dip2fpx(17f) * sections.length + padding * 2;
            float top = (viewHeight - height) / 2f;
            if (top > 0) {
                indexRect = new RectF(w - barWidth,
                        (viewHeight - height) / 2, w, (viewHeight - height) / 2 + height);
            } else {
                indexRect = new RectF(w - padding - barWidth,
                        padding, w - padding, h - padding);
            }
        } else {
            indexRect = new RectF(w - padding - barWidth,
                    padding, w - padding, h - padding);
        }

    }

    public void draw(Canvas canvas) {
        // Alpha 0 leaves the strip's rounded background fully transparent.
        Paint indexbackgroundPaint = new Paint();
        indexbackgroundPaint.setColor(getIndexColor());
        indexbackgroundPaint.setAlpha(0);

        indexbackgroundPaint.setAntiAlias(true);
        canvas.drawRoundRect(indexRect, 5 * density, 5 * density,
                indexbackgroundPaint);

        if (showBubble && sections != null && sections.length > 0
                && selectedIndex >= 0) {
            // Preview is shown when selectedIndex >= 0
            Paint previewPaint = new Paint();
            previewPaint.setColor(Color.BLACK);
            previewPaint.setAlpha(0);
            previewPaint.setAntiAlias(true);
            previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            Paint previewTextPaint = new Paint();
            previewTextPaint.setColor(getTextColor());
            previewTextPaint.setAntiAlias(true);
            previewTextPaint.setTextSize(50 * scaledDensity);

            float previewTextWidth = previewTextPaint
                    .measureText(sections[selectedIndex]);
            // The bubble is a square as tall as the text plus bubblePadding on each side, centered
            // in the list view. Its fill paint also has alpha 0.
            float previewSize = 2 * bubblePadding + previewTextPaint.descent()
                    - previewTextPaint.ascent();
            RectF previewRect = new RectF(
                    (viewWidth - previewSize) / 2,
                    (viewHeight - previewSize) / 2,
                    (viewWidth - previewSize) / 2 + previewSize,
                    (viewHeight - previewSize) / 2 + previewSize);

            canvas.drawRoundRect(previewRect, 5 * density, 5 * density,
                    previewPaint);
            // Centers the text horizontally and puts the baseline bubblePadding below the top
            // minus the negative ascent, with one-pixel nudges.
            canvas.drawText(sections[selectedIndex], previewRect.left
                            + (previewSize - previewTextWidth) / 2 - 1,
                    previewRect.top + bubblePadding - previewTextPaint.ascent() + 1,
                    previewTextPaint);
        }

        Paint indexPaint = new Paint();
        indexPaint.setColor(getIndexColor());
        indexPaint.setAlpha(255);
        indexPaint.setAntiAlias(true);

        indexPaint.setTextSize(11 * scaledDensity);
        indexPaint.setFakeBoldText(true);
        if (sections != null && sections.length > 0) {

            // Uses the same slot height as indexAt, so drawn labels line up with touch positions.
            float sectionHeight = (indexRect.height() - 2 * padding)
                    / sections.length;
            float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint
                    .ascent())) / 2;
            for (int i = 0; i < sections.length; i++) {
                // Centers each label within a width equal to the text size, not the strip width.
                float paddingLeft = (indexPaint.getTextSize() - indexPaint
                        .measureText(sections[i])) / 2;
                canvas.drawText(sections[i], indexRect.left + paddingLeft,
                        indexRect.top + padding + sectionHeight * i + paddingTop
                                - indexPaint.ascent(), indexPaint);
            }
        }
    }

    public void setAdapter(Adapter adapter) {
        // A non-SectionIndexer adapter leaves the previous sections in place, and getSections must
        // return a String[] or the cast throws. indexRect is not resized here; it follows the new
        // count on the next updateRect.
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Every event first sets the shown state and cancels pending fade messages, so the
        // not-hidden check on down always passes.
        setState(STATE_SHOWN);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state != STATE_HIDDEN
                        && isInIndexRect(ev.getX(), ev.getY())) {
                    setState(STATE_SHOWN);
                    touching = true;

                    // The section index is passed straight through as the group or list position,
                    // not through getPositionForSection.
                    selectedIndex = indexAt(ev.getY());
                    if (sectionIndexer != null && listView != null) {
                        if (expandable) {
                            ((ExpandableListView) listView).setSelectedGroup(selectedIndex);
                        } else {
                            listView.setSelection(selectedIndex);
                        }
                        // Consumes the event only when a SectionIndexer and a list exist;
                        // otherwise the list handles it.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a down inside the strip. A drag outside it keeps the last
                // selection and is left to the list.
                if (touching && isInIndexRect(ev.getX(), ev.getY())) {

                    selectedIndex = indexAt(ev.getY());
                    if (sectionIndexer != null && listView != null) {
                        if (expandable) {
                            ((ExpandableListView) listView).setSelectedGroup(selectedIndex);
                        } else {
                            listView.setSelection(selectedIndex);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    selectedIndex = -1;
                }
                // Always true because of the setState call on entry, so each up or cancel starts
                // the 3000 ms hide delay.
                if (state == STATE_SHOWN) {
                    setState(STATE_HIDING);
                }
                break;
        }
        return false;
    }

    public void hide() {
        if (state == STATE_SHOWN) {
            setState(STATE_HIDING);
        }
    }

}
