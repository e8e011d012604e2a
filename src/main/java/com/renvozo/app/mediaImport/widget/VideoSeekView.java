/*
 * Draws and drives a trim bar for picking a slice of a video: two handles cut from one bitmap with
 * its middle stretched between them, plus a thin playback indicator. setDurationMs is expected
 * first, since it derives the ms-per-pixel scale and the one-second and fifteen-second handle
 * spacing from VideoEditConstants.computeSeekSpec. Touch drags move one handle at a time through
 * onSeekMove, which clamps the span and, near the screen edges, asks the listener to scroll. The
 * listener's scroll view feeds back through moveBy and setOffset. On release finishSeek may
 * recentre the pair and reports onSeekEnd, while ProgressTimer callbacks slide the indicator
 * across the selection.
 */
package com.renvozo.app.mediaImport.widget;

import static com.renvozo.app.mediaImport.constants.VideoEditConstants.defaultSeekMode;
import static com.renvozo.app.mediaImport.constants.VideoEditConstants.edgePadding;
import static com.renvozo.app.mediaImport.constants.VideoEditConstants.handleTotalWidth;
import static com.renvozo.app.mediaImport.constants.VideoEditConstants.handleWidth;
import static com.renvozo.app.mediaImport.constants.VideoEditConstants.screenWidth;
import static com.renvozo.app.mediaImport.constants.VideoEditConstants.trackWidth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.app.mediaImport.constants.VideoEditConstants;
import com.renvozo.app.mediaImport.constants.VideoEditConstants.SeekMode;
import com.renvozo.app.mediaImport.util.ProgressTimer;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;

import java.text.DecimalFormat;

/**
 * Positions are screen pixels from the view's left edge; leftPos and rightPos are the outer edges
 * of the handles, and the selected range lies edgePadding inside each of them.
 */
public class VideoSeekView extends View implements ProgressTimer.ProgressListener
{
    /**
     * The indicator is centred on its x by subtracting and adding half of this width.
     */
    private static final int indicatorWidth = DensityUtils.dip2px(2f);
    private Paint textPaint;
    private Paint shadePaint;
    private Rect leftEdgeRect;
    private Rect rightEdgeRect;
    private Rect middleEdgeRect;
    private Rect leftHandleRect;
    private Rect rightHandleRect;
    private Rect middleRect;
    private int leftPos;
    private int rightPos;
    private RectF indicatorRect;
    private Bitmap seekBarBitmap;
    /**
     * Set by beginSeek and cleared by finishSeek, so onSeekStart fires once per drag even if
     * beginSeek is called again.
     */
    private volatile boolean seekStarted;
    private VideoSeekListener seekListener;
    private DecimalFormat timeFormat;

    /**
     * Which handle the finger holds; RELEASE means none, and both moveBy and onSeekMove branch on
     * it.
     */
    public enum Action
    {
        SEEKING_LEFT,
        SEEKING_RIGHT,
        RELEASE
    }

    private Action action = Action.RELEASE;
    private SeekMode seekMode = defaultSeekMode;

    /**
     * During a drag the calls come as onHandleTouched, then onSeekStart once, then onRangeChanged
     * and onTimeChanged on each move, and onSeekEnd on release.
     */
    public interface VideoSeekListener
    {

        /**
         * 当用户开始拖动左右Handle的时候
         */
        void onSeekStart();

        /**
         * 当用户手指滑动到屏幕边缘时候，通知外部滚动
         *
         * @param scrollOffsetPx 运动距离px
         */
        void onScrollOffset(float scrollOffsetPx);

        /**
         * 当时间轴发生改变时，回调
         *
         * @param startMs 开始时间，单位：ms
         * @param endMs 结束时间
         */
        void onRangeChanged(long startMs, long endMs);

        /**
         * 当选中时长改变时，回调
         *
         * @param newTime 将显示的时间值（秒），1.0到15.0之间
         */
        void onTimeChanged(String newTime);

        /**
         * 拖动结束时回调
         */
        void onSeekEnd();

        /**
         * 手指点击到Handle时候
         */
        void onHandleTouched();
    }

    public VideoSeekView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        // Formats seconds with one decimal digit, e.g. 6000 ms becomes 6.0; the separator follows
        // the default locale.
        timeFormat = new DecimalFormat(".0");

        seekStarted = false;
        leftPos = 0;
        rightPos = 0;
        leftHandleRect = new Rect();
        rightHandleRect = new Rect();
        middleRect = new Rect();
        // Default bounds span the whole screen until setPositionBounds narrows them; edgeLimit is
        // the closest a dragged handle may get to either screen edge before the bar scrolls
        // instead.
        minLeft = 0;
        maxRight = screenWidth;
        edgeLimit = handleTotalWidth;

        leftEdgeRect = new Rect();
        rightEdgeRect = new Rect();
        middleEdgeRect = new Rect();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.dip2px(12f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setColor(Color.parseColor("#B3ffffff"));
        indicatorRect = new RectF();
        // Every rect below takes its height from this bitmap, so all parts draw at the bitmap's
        // own height.
        seekBarBitmap = BitmapFactory.decodeResource(getResources(), CameraResources.DrawableIds.meitu_camera__seek_bar);

        // Slices the bitmap into a left cap and a right cap handleWidth wide and the middle
        // between them; onDraw stretches only the middle to fit the selection.
        leftEdgeRect.set(0, 0, handleWidth, seekBarBitmap.getHeight());
        rightEdgeRect.set(seekBarBitmap.getWidth() - handleWidth, 0, seekBarBitmap.getWidth(), seekBarBitmap
                .getHeight());
        middleEdgeRect.set(handleWidth, 0, seekBarBitmap.getWidth() - handleWidth, seekBarBitmap.getHeight());
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawBitmap(seekBarBitmap, leftEdgeRect, leftHandleRect, textPaint);
        //中间部分拉伸
        canvas.drawBitmap(seekBarBitmap, middleEdgeRect, middleRect, textPaint);
        canvas.drawBitmap(seekBarBitmap, rightEdgeRect, rightHandleRect, textPaint);
        // The indicator stays hidden from beginSeek until finishSeek.
        if (!indicatorHidden)
        {
            canvas.drawRect(indicatorRect, shadePaint);
        }
    }

    private float lastTouchX = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Remembered so ACTION_MOVE applies only the change since the previous event.
                lastTouchX = event.getX();
                if (isTouchingLeft(lastTouchX))
                {
                    if (seekListener != null)
                    {
                        seekListener.onHandleTouched();
                    }
                    action = Action.SEEKING_LEFT;
                } else if (isTouchingRight(lastTouchX))
                {
                    if (seekListener != null)
                    {
                        seekListener.onHandleTouched();
                    }
                    action = Action.SEEKING_RIGHT;
                } else
                {
                    // A press outside both handles falls through to return false, so under
                    // Android's touch rules this view gets no further events of that gesture.
                    break;
                }
                beginSeek();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (action == Action.SEEKING_LEFT)
                {
                    lastTouchX = leftPos;
                } else if (action == Action.SEEKING_RIGHT)
                {
                    lastTouchX = rightPos;
                }
                action = Action.RELEASE;
                // ACTION_CANCEL ends the drag the same way as lifting the finger, including any
                // recentring.
                finishSeek();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                onSeekMove(event.getX());
                return true;
        }
        return false;
    }

    private void finishSeek()
    {
        updateSeekMode();
        if (seekMode == SeekMode.MODE_CENTER)
        {
            // A local offset, not the field: the shift that puts the handles' midpoint at the
            // screen centre, e.g. screen 1080 and handles at 100 and 500 give 540 - 300 = 240,
            // moving them to 340 and 740 and reporting -240 to the listener.
            int offset = screenWidth / 2 - (rightPos + leftPos) / 2;
            leftPos += offset;
            rightPos += offset;

            leftHandleRect.set(leftPos, 0, leftPos + handleWidth, seekBarBitmap.getHeight());
            rightHandleRect.set(rightPos - handleWidth, 0, rightPos, seekBarBitmap.getHeight());
            middleRect.set(leftHandleRect.right, 0, rightHandleRect.left, seekBarBitmap.getHeight());
            if (seekListener != null)
            {
                seekListener.onScrollOffset(-offset);
            }
        }
        // The indicator returns to the start of the selection, edgePadding inside the left handle.
        indicatorRect.set(leftPos + edgePadding - indicatorWidth / 2, 0, leftPos + edgePadding + indicatorWidth / 2, seekBarBitmap.getHeight());

        indicatorHidden = false;
        Debug.log("VideoSeekView", "seekEnd");
        seekStarted = false;
        if (seekListener != null)
        {
            seekListener.onSeekEnd();
        }
    }

    private void onSeekMove(float x)
    {
        // Adding the float change to the int positions truncates the fraction on every event.
        float diffX = x - lastTouchX;
        lastTouchX = x;

        if (action == Action.SEEKING_LEFT)
        {
            leftPos += diffX;
            // Compared with the rect as last drawn, leftPos below its left edge means the finger
            // moved left this step.
            if (isLeftBeforeTrack())
            {
                // The 15 s limit or minLeft wins first; otherwise a handle pushed inside edgeLimit
                // is pinned there and the listener is asked to scroll by half the gap between
                // finger and handle, so a finger further past the edge asks for more.
                if (!clampLeftForMaxSpan() && leftPos < edgeLimit)
                {
                    leftPos = edgeLimit;
                    clampLeftForMaxSpan();
                    if (seekListener != null)
                    {
                        seekListener.onScrollOffset(-Math.abs(x - leftPos) * 0.5f);
                    }
                }
            } else if (isLeftOutOfRange())
            {
                // Moving right, the one-second minimum is checked first; otherwise a handle past
                // screenWidth - edgeLimit is pinned and the listener is asked to scroll the other
                // way.
                if (!clampLeftForMinSpan() && leftPos > screenWidth - edgeLimit)
                {
                    leftPos = screenWidth - edgeLimit;
                    clampLeftForMinSpan();
                    if (seekListener != null)
                    {
                        seekListener.onScrollOffset(Math.abs(x - leftPos) * 0.5f);
                    }
                }
            }
            // Rebuilt after clamping, so the next move compares against the final position.
            leftHandleRect.set(leftPos, 0, leftPos + handleWidth, seekBarBitmap.getHeight());
        } else if (action == Action.SEEKING_RIGHT)
        {
            rightPos += diffX;
            // Mirrors the left side: moving right is checked against the 15 s span and maxRight,
            // moving left against the one-second span and edgeLimit.
            if (isRightBeyondHandle())
            {
                if (!clampRightForMaxSpan() && rightPos > screenWidth - edgeLimit)
                {
                    rightPos = screenWidth - edgeLimit;
                    clampRightForMaxSpan();
                    if (seekListener != null)
                    {
                        seekListener.onScrollOffset(Math.abs(x - rightPos) * 0.5f);
                    }
                }
            } else if (isRightBeforeHandle())
            {
                if (!clampRightForMinSpan() && rightPos < edgeLimit)
                {
                    rightPos = edgeLimit;
                    clampRightForMinSpan();
                    if (seekListener != null)
                    {
                        seekListener.onScrollOffset(-Math.abs(x - rightPos) * 0.5f);
                    }
                }
            }
            rightHandleRect.set(rightPos - handleWidth, 0, rightPos, seekBarBitmap.getHeight());
        }
        // Runs on every move, even one that clamped back to the same place.
        notifyPositionChanged();
    }

    private void notifyPositionChanged()
    {
        middleRect.set(leftHandleRect.right, 0, rightHandleRect.left, seekBarBitmap.getHeight());
        invalidate();
        // Positions are shifted by the scroll offset and converted with msPerPx; e.g. msPerPx 10,
        // offset 0, edgePadding 16, leftPos 84 and rightPos 616 give 1000 ms and 6000 ms, and a
        // label of 6.0.
        long left = (long) (msPerPx * (leftPos - offset + edgePadding));
        long right = (long) ((rightPos - offset - edgePadding) * msPerPx);
        updateTimeLabel(right - left);
        if (seekListener != null)
        {
            seekListener.onRangeChanged(left, right);
        }
    }

    //region 以下为left position判断和调整
    private boolean isLeftOutOfRange()
    {
        // The handle rects are updated only after clamping, so they still hold the previous
        // position here.
        return leftPos > leftHandleRect.left;
    }

    private boolean isLeftBeforeTrack()
    {
        return leftPos < leftHandleRect.left;
    }

    /**
     * 限定两个Handle不能太近
     */
    private boolean clampLeftForMinSpan()
    {
        // The selected span is the outer distance minus both paddings and must reach minSpan, one
        // second of pixels; true tells onSeekMove not to pin or scroll.
        if ((rightPos - leftPos - edgePadding * 2) < minSpan)
        {
            leftPos = rightPos - minSpan - edgePadding * 2;
            return true;
        }
        return false;
    }

    private boolean clampLeftForMaxSpan()
    {
        // A span at 15 s of pixels stops the left handle short; past minLeft it is pinned so the
        // selection edge sits on minLeft.
        if ((rightPos - leftPos - edgePadding * 2) >= maxSpan)
        {
            leftPos = rightPos - edgePadding * 2 - maxSpan;
            return true;
        } else if (leftPos < minLeft - edgePadding)
        {
            leftPos = minLeft - edgePadding;
            return true;
        }
        return false;
    }

    //endregion

    //region 以下为right position判断和调整
    private boolean isRightBeyondHandle()
    {
        return rightPos > rightHandleRect.right;
    }

    private boolean isRightBeforeHandle()
    {
        return rightPos < rightHandleRect.right;
    }

    private boolean clampRightForMaxSpan()
    {
        // Same rules as clampLeftForMaxSpan, holding the left handle still and pinning the
        // selection edge on maxRight.
        if ((rightPos - leftPos - edgePadding * 2) >= maxSpan)
        {
            rightPos = leftPos + maxSpan + edgePadding * 2;
            return true;
        } else if (rightPos > maxRight + edgePadding)
        {
            rightPos = maxRight + edgePadding;
            return true;
        }
        return false;
    }

    private boolean clampRightForMinSpan()
    {
        // Same test as clampLeftForMinSpan, written with the paddings on the other side.
        if ((rightPos - leftPos) < minSpan + edgePadding * 2)
        {
            rightPos = leftPos + minSpan + edgePadding * 2;
            return true;
        }
        return false;
    }

    //endregion

    /**
     * 设置时长，单位：ms
     *
     * @param videoDuration 传进来时长毫秒
     * @return 初始化剪切线左边位置
     */
    public int setDurationMs(long videoDuration)
    {
        // Each call resets spans, scale and both handles, discarding any earlier selection.
        VideoEditConstants.SeekSpec config = VideoEditConstants.computeSeekSpec(videoDuration);

        // With a 10 s video intervalMs is 1000, so minSpan is one buttonWidth, maxSpan fifteen and
        // msPerPx 1000 / buttonWidth; a 50 s video gets intervalMs 3000, so one buttonWidth stands
        // for 3 s.
        minSpan = config.tickWidth;
        msPerPx = config.scale;
        maxSpan = config.fullWidth;

        //左右Handle以屏幕中点为中心
        int half = screenWidth / 2;
        // barLength covers the whole video up to 15 s, e.g. five buttonWidths for a 50 s video,
        // and the padding lies outside it on both sides.
        leftPos = half - edgePadding - (int) config.barLength / 2;
        rightPos = half + edgePadding + (int) config.barLength / 2;

        updateSeekMode();
        // A bar wider than trackWidth whose left end is off screen is moved so leftPos is 100,
        // keeping its length: leftPos -60 shifts both ends by 160. This offset is local, not the
        // field.
        if (seekMode == SeekMode.MODE_FOLLOW && leftPos < 0)
        {
            int offset = leftPos;
            leftPos = 100;
            rightPos = rightPos + 100 - offset;
        }
        leftHandleRect.set(leftPos, 0, leftPos + handleWidth, seekBarBitmap.getHeight());
        rightHandleRect.set(rightPos - handleWidth, 0, rightPos, seekBarBitmap.getHeight());
        middleRect.set(leftHandleRect.right, 0, rightHandleRect.left, seekBarBitmap.getHeight());
        // The indicator starts near the left edge of the selection.
        indicatorRect.set(middleRect.left - edgePadding / 2, 0, leftPos + indicatorWidth + edgePadding, seekBarBitmap.getHeight());

        // Capped to match the 15 s cap on barLength.
        updateTimeLabel(videoDuration > 15000 ? 15000 : videoDuration);
        // The caller gets the selection's left edge, the same value getCurrentLeft returns.
        return leftPos + edgePadding;
    }

    private void updateTimeLabel(long timeMs)
    {
        // Keeps the label between 1.0 and 15.0 even if the computed span falls under one second or
        // over fifteen.
        if (timeMs < 1000)
        {
            timeMs = 1000;
        }
        if (timeMs > 15000)
        {
            timeMs = 15000;
        }
        String time = timeFormat.format(timeMs / 1000f);
        if (seekListener != null)
        {
            seekListener.onTimeChanged(time);
        }
    }

    @Override
    public void onProgress(float progress)
    {
        //转化为绝对像素
        float indicatorOffset = (rightPos - leftPos - 2 * edgePadding) * progress;
        // progress scales the selected width, e.g. 0.5 puts the indicator midway between the
        // selection edges; postInvalidate lets this run off the UI thread.
        indicatorRect.set(leftPos + edgePadding + indicatorOffset - indicatorWidth / 2, 0, leftPos + edgePadding + indicatorOffset + indicatorWidth / 2, seekBarBitmap.getHeight());
        postInvalidate();
    }

    @Override
    public void onFinished()
    {

    }

//region 播放指示线，以及播放按钮和滚动条整体位置变化

    /**
     * 滚动view的scroll x
     */
    private int offset = 0;
    /**
     * offset设定
     *
     * @param offset 设定scroll view的偏移位置
     */
    public void setOffset(int offset)
    {
        // Scroll x of the outer scroll view; only notifyPositionChanged reads it, subtracting it
        // before converting to ms.
        this.offset = offset;
    }

    /**
     * 设定左右Handle可到达的最小/最大位置
     *
     * @param minLeft 左边最小px位置
     * @param maxRight 右边最大px位置
     */
    public void setPositionBounds(int minLeft, int maxRight)
    {
        // Read by clampLeftForMaxSpan and clampRightForMaxSpan, which shift them by edgePadding to
        // get outer handle positions.
        this.minLeft = minLeft;
        this.maxRight = maxRight;
    }

    /**
     * Set by beginSeek and cleared by finishSeek; onDraw skips the indicator while it is true.
     */
    private boolean indicatorHidden = false;
//endregion

//region 拖动以及相关按钮模式计算

    /**
     * @return 获取当前处于什么样的MODE
     */
    public SeekMode getMode()
    {
        return seekMode;
    }


    /**
     * 每1s时间内占据的长度（px），两个Handle间的最小间距
     */
    private int minSpan;

    /**
     * 每个px的时长（ms）
     */
    private float msPerPx;

    /**
     * 最大可选长度（px），对应15s
     */
    private int maxSpan;

    /**
     * 左右Handle可到达的最小/最大px位置
     */
    private int minLeft;
    private int maxRight;

    /**
     * left / right handle边界处理
     */
    private int edgeLimit;

    /**
     * 根据左右Handle间距更新拖动模式
     */
    private void updateSeekMode()
    {
        // A bar no wider than trackWidth, the screen minus two buttonWidths, is recentred after a
        // drag; a wider one follows the scroll.
        if (rightPos - leftPos <= trackWidth)
        {
            seekMode = SeekMode.MODE_CENTER;
        } else
        {
            seekMode = SeekMode.MODE_FOLLOW;
        }
    }

    /**
     * 外部滚动view调用，移动视频左右指定距离
     *
     * @param dx 位移，正数向左，负数向右
     */
    public void moveBy(int dx)
    {
        // While one handle is dragged the scroll moves only the other, so the held one keeps its
        // screen position; the middle rect and reported range wait for the next move.
        if (action == Action.SEEKING_LEFT)
        {
            rightPos -= dx;
            rightHandleRect.set(rightPos - handleWidth, 0, rightPos, seekBarBitmap.getHeight());
        } else if (action == Action.SEEKING_RIGHT)
        {
            leftPos -= dx;
            leftHandleRect.set(leftPos, 0, leftPos + handleWidth, seekBarBitmap.getHeight());
        } else if (action == Action.RELEASE)
        {
            // At rest only follow mode moves both handles; centre mode keeps them fixed and just
            // reports the range again.
            if (seekMode == SeekMode.MODE_FOLLOW)
            {
                leftPos -= dx;
                rightPos -= dx;
                leftHandleRect.set(leftPos, 0, leftPos + handleWidth, seekBarBitmap.getHeight());
                rightHandleRect.set(rightPos - handleWidth, 0, rightPos, seekBarBitmap.getHeight());
            }
            notifyPositionChanged();
        }
    }
    //endregion

//region SEEK逻辑

    /**
     * 处于哪个action
     *
     * @return Action
     */
    public Action getAction()
    {
        return action;
    }

    /**
     * 结束拖动，回到RELEASE状态
     */
    public void releaseSeek()
    {
        // For callers ending a drag without ACTION_UP; it runs the same recentring and onSeekEnd.
        action = Action.RELEASE;
        invalidate();
        finishSeek();
    }

    /**
     * seek开始
     */
    public void beginSeek()
    {
        // Without a listener nothing happens, not even hiding the indicator.
        if (seekListener != null && !seekStarted)
        {
            indicatorHidden = true;
            Debug.log("VideoSeekView", "seekBefore");
            seekStarted = true;
            seekListener.onSeekStart();
        }
    }

    /**
     * @return 返回左边的位置 (单位是px)
     */
    public int getCurrentLeft()
    {
        // The inner edge where the selection starts, edgePadding inside the left handle.
        return leftPos + edgePadding;
    }

    public int getCurrentRight()
    {
        return rightPos - edgePadding;
    }

    /**
     * 设置seek的监听
     *
     * @param listener 想要监听的listener
     */
    public void setVideoSeekListener(VideoSeekListener listener)
    {
        this.seekListener = listener;
    }
    //endregion

//region TOUCH事件处理工具方法
    private boolean isTouchingLeft(float x)
    {
        // Tests x only, inclusive at both ends; where the two rects overlap the left handle wins
        // because ACTION_DOWN checks it first.
        return leftHandleRect.left <= x && x <= leftHandleRect.right;
    }

    private boolean isTouchingRight(float x)
    {
        return rightHandleRect.left <= x && x <= rightHandleRect.right;
    }
}
