package com.renvozo.app.meitucamera.widget.SwitchBar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.renvozo.library.util.display.DensityUtils;

/**
 * Horizontal strip of item views that scrolls so the selected item sits at the screen's horizontal
 * center, using one 0-to-1 animator for every selection.
 */
public class SwitchBar extends ViewGroup implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private int screenCenterX;
    private int defaultItem;
    private int startOffset;
    private int targetOffset;
    private int lastItem;
    private float downX;
    private boolean touchEnabled;
    private boolean selectionMade;
    private int currentItem;
    private ViewConfiguration viewConfig;
    private PointF downPoint;
    private OnItemSelectedListener itemListener;
    private ValueAnimator scrollAnimator;
    private GestureDetector gestureDetector;
    private boolean animating;

    /**
     * Describes the interface SwitchBar uses to communicate the selection of an item.
     */
    public interface OnItemSelectedListener {

        /**
         * Called when a sliding select animation starts, regardless of initiation type.
         */
        void onSelectionAnimationStart();

        /**
         * Called when the selected item changes and listeners are to be notified.
         *
         * @param state the state code for the new position.
         */
        void onStateChanged(int state);

        /**
         * Called when the selected item changes.
         *
         * @param item the newly selected item.
         */
        void onItemClicked(View item, boolean animated);

        /**
         * Called when the sliding animation ends.
         */
        void onSelectionAnimationEnd();
    }

    /**
     * Turns a mostly horizontal fling into a one-step move; a fling away from the first or last
     * item is ignored.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent start, MotionEvent finish, float vX, float vY) {

            if (Math.abs(vX) > Math.abs(vY)) {
                // downX is taken in onInterceptTouchEvent; a positive difference means the finger
                // moved left, so the next item comes in.
                if ((downX - finish.getX()) > 0 && currentItem != (getChildCount() - 1)) {
                    selectItem(currentItem + 1, true, true);
                } else if ((downX - finish.getX()) < 0 && currentItem != 0) {
                    selectItem(currentItem - 1, true, true);
                }
            }

            return super.onFling(start, finish, vX, vY);
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private int itemIndex;

        public ItemClickListener(int index) {
            itemIndex = index;
        }

        @Override
        public void onClick(View view) {
            selectItem(itemIndex, true, true);
        }
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The animated fraction scales the distance to the target; scrolling is done in
        // onAnimationUpdate.
        scrollAnimator = ValueAnimator.ofFloat(0, 1);
        scrollAnimator.addUpdateListener(this);
        scrollAnimator.addListener(this);
        animating = false;
        defaultItem = 0;
        currentItem = defaultItem;
        lastItem = defaultItem;
        touchEnabled = true;
        selectionMade = false;
        viewConfig = ViewConfiguration.get(context);
        gestureDetector = new GestureDetector(context, new FlingListener());
        downPoint = new PointF();

        // The center comes from the full screen width, not this view's width, so centering assumes
        // the bar spans the screen horizontally.
        screenCenterX = DensityUtils.getScreenWidth() / 2;
    }

    /* Public methods */

    /**
     * Gets the corresponding state code for the given index.
     *
     * @return the code for the given state value.
     */
    public int toStateCode(int position) {
        // Index 0 maps to code 1, index 2 to code 2, and every other index, including 1, to code
        // 0; toItemIndex is its inverse for indexes 0 to 2.
        switch (position) {
            case 0:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Select the item corresponding to the state code.
     *
     * @param stateCode the code of the item to select.
     * @param notify    true if listeners should be notified of selection change, false otherwise.
     */
    public void selectState(int stateCode, boolean notify) {
        selectItem(toItemIndex(stateCode), notify, true);
    }

    /**
     * Select the given item and animate to the center of the screen.
     *
     * @param index  the index of the item to select.
     * @param notify true to notify listeners of the position change, false otherwise.
     */
    public void selectItem(int index, boolean notify, boolean fromUser) {
        // Set before the busy check so onLayout stops placing children from the start offset;
        // after this, positions change only in onAnimationEnd.
        selectionMade = true;
        // Ignore any touches if currently busy.
        if (!animating) {
            // Find the center of the new position before starting animation.
            targetOffset = getItemCenterX(index);

            // Update position information.
            lastItem = currentItem;
            currentItem = index;

            // Notify the listener if the item changed.
            if (itemListener != null && lastItem != currentItem) {
                if (notify) {
                    itemListener.onStateChanged(toStateCode(currentItem));
                }
                // onItemClicked is called even when notify is false; notify only governs
                // onStateChanged.
                itemListener.onItemClicked(getChildAt(currentItem), fromUser);
            }

            // Start scrolling.
            if (targetOffset != screenCenterX) {
                scrollAnimator.start();
            }
        }
    }

    /**
     * Saves the current state of the switch bar.
     */
    public void saveState(Bundle state) {
        // Keys must match restoreState; restoring does not re-layout or re-center anything.
        state.putInt("SwitchBar_mCurrentItem", currentItem);
        state.putInt("SwitchBar_mLastIndex", lastItem);
    }

    public void revertToLastItem(boolean fromUser) {
        // Passes notify false, so listeners get onItemClicked but no onStateChanged.
        selectItem(lastItem, false, fromUser);
    }

    /**
     * Gets the corresponding item index for the given state code.
     *
     * @return the index for the given state value.
     */
    public int toItemIndex(int state) {
        // Code 0 maps to index 1 and code 2 to index 2; code 1 and unknown codes map to index 0.
        switch (state) {
            case 0:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Restores the state of the switch bar.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            // A bundle without these keys yields 0 for both.
            currentItem = state.getInt("SwitchBar_mCurrentItem");
            lastItem = state.getInt("SwitchBar_mLastIndex");
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * @return the current item.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /* Listener methods */

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The scroll is reset and the same distance applied to child bounds, so the shift persists
        // as child position instead of scroll.
        scrollTo(0, 0);
        for (int x = 0; x < getChildCount(); x++) {
            View child = getChildAt(x);
            // Example: center 540 and target 700 shift every child 160 px left.
            child.setLeft(screenCenterX - targetOffset + child.getLeft());
            child.setRight(screenCenterX - targetOffset + child.getRight());
        }

        if (itemListener != null) {
            itemListener.onSelectionAnimationEnd();
        }

        // Cleared only here; onAnimationCancel leaves it true, which would block later selections.
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (itemListener != null) {
            itemListener.onSelectionAnimationStart();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator aval) {

        // Set on the first frame rather than at start, so a selection made before that frame is
        // not blocked.
        animating = true;
        // The fraction runs 0 to 1, so scrollX goes from 0 to targetOffset minus center.
        scrollTo((int) ((Float) aval.getAnimatedValue() * (-screenCenterX + targetOffset)), 0);
    }

    /* Inherited methods */

    /**
     * Intercepts the touch event, if the pointer moved past the touch slop then capture the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled this falls through and returns true, stealing all touches from children.
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downPoint.set(event.getX(), event.getY());
                    // The down is not intercepted so a child can still receive a tap.
                    return false;

                case MotionEvent.ACTION_MOVE:
                    double distance = distanceFromDown(event);
                    // Intercept only once movement passes the system touch slop, keeping small
                    // jitters as clicks.
                    if (!(distance > viewConfig.getScaledTouchSlop())) {
                        return false;
                    }
                    break;
                default:
                    return super.onInterceptTouchEvent(event);
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After the first selection children are positioned only by onAnimationEnd, so later
        // layouts must not overwrite them.
        if (!selectionMade) {
            int lastRight = 0;
            int margin = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                // Margins accumulate in margin and widths in lastRight; the right edge also adds
                // both horizontal paddings.
                child.layout(startOffset + lastRight + params.leftMargin + margin + getPaddingLeft(), params.topMargin + getPaddingTop(),
                        startOffset + lastRight + child.getMeasuredWidth() + params.leftMargin + margin + getPaddingLeft() + getPaddingRight(),
                        child.getMeasuredHeight() + params.bottomMargin + params.topMargin + getPaddingTop() + getPaddingBottom());
                margin += params.leftMargin + params.rightMargin;
                lastRight += child.getMeasuredWidth();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int left = 0;
        int right = 0;
        int width = 0;
        int height = 0;
        // Sums margins of items up to and including currentItem; this throws if currentItem is not
        // below the child count.
        for (int i = 0; i < currentItem + 1; i++) {
            View child = getChildAt(i);
            MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
            width += childParams.leftMargin;
            left += childParams.rightMargin;
            right = childParams.rightMargin;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
                // This sum can exceed the tallest child, since margins are added for every child.
                if (child.getMeasuredHeight() >= height) {
                    height = child.getMeasuredHeight();
                }
                height = height + childParams.bottomMargin + childParams.topMargin;
            }
        } else {
            height = heightSize;
        }

        setMeasuredDimension(widthSize, height + getPaddingTop() + getPaddingBottom());
        targetOffset = getItemCenterX(currentItem);
        if (targetOffset != screenCenterX) {
            // Shift the children so the current item is centered, accounting for the margins up to it.
            startOffset = screenCenterX - targetOffset + getChildAt(0).getLeft() - width + left - right - getPaddingLeft();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are always consumed; the detector is fed only when enabled.
        if (touchEnabled) {
            gestureDetector.onTouchEvent(event);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Sets the index of the default item and makes it the current one; out-of-range indexes fall back to 0.
     */
    private void setDefaultItem(int index) {
        // Only indexes past the end are reset; a negative index is kept as is.
        if (index >= getChildCount()) {
            defaultItem = 0;
        } else {
            defaultItem = index;
        }
        currentItem = defaultItem;
    }

    /**
     * Sets the default State of SwitchBar.
     *
     * @param stateCode the code of the state to set as default.
     */
    public void setDefaultState(int stateCode) {
        int index;
        // Code 0 gives index 1 and code 2 gives index 2; code 1 and every other code give
        // index 0, matching toItemIndex.
        switch (stateCode) {
            case 0:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 1:
                index = 0;
                break;
            default:
                index = 0;
                break;
        }
        setDefaultItem(index);
    }

    @Override
    public void setEnabled(boolean enabled) {
        touchEnabled = enabled;
        super.setEnabled(enabled);
    }

    /**
     * Set the listener to be notified on changes in selection.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemListener = listener;
        // Click handlers bind to the child positions at this call; children added later get none.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(new ItemClickListener(i));
        }
    }

    /* Locally-defined methods */

    private double distanceFromDown(MotionEvent moveEvent) {
        float x = downPoint.x;
        float y = downPoint.y;
        float distanceX = Math.abs(x - moveEvent.getX());
        float distanceY = Math.abs(y - moveEvent.getY());
        return Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    /**
     * Get the center of the given item.
     *
     * @param index the index of the item in the list of displayed items.
     * @return the x coordinate of the center of the given item.
     */
    private int getItemCenterX(int index) {
        View item = getChildAt(index);
        int widths = 0;
        for (int i = 0; i < index; i++) {
            View current = getChildAt(i);
            widths += current.getMeasuredWidth();
        }
        // Bases the center on child 0's current left, so it follows any shift already applied.
        return getChildAt(0).getLeft() + widths + item.getMeasuredWidth() / 2;
    }

}
