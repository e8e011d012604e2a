/*
 * A vertical LinearLayout holding a header loading layout, the subclass's content view and a
 * footer loading layout. Negative top and bottom padding, equal to the 60dp row height, hides both
 * loading layouts, and scrolling the container reveals one of them. Touches are intercepted only
 * when the content sits at the edge being pulled. The drag distance divided by a friction of 2
 * becomes the scroll, and pulling past the layout's height moves the state from PULL_TO_REFRESH to
 * RELEASE_TO_REFRESH. Releasing in that state enters REFRESHING, which holds the layout in view
 * and calls the listener until onRefreshComplete resets it.
 */
package com.renvozo.feedback.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical container that lets its content be pulled past the start (or end) to refresh. The
 * loading layouts sit outside the visible area and are revealed by scrolling this container.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Scales finger travel down to scroll distance: a 120px drag scrolls 60px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * mode is what the user may do. currentMode is the edge the current or last pull used, and it
     * chooses between header and footer in setState and onTouchEvent.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private final int touchSlop;
    private float initialMotionY, lastMotionY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // These styled attributes feed only the two loading layouts and are recycled as soon as
        // both exist.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[16]);
        headerLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
        footerLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
        a.recycle();
        // Called from this constructor, so the subclass's own fields are not yet set when
        // createRefreshableView runs.
        refreshableView = createRefreshableView(context, attrs);
        // Each loading row is 60dp tall. The same value becomes the negative padding below, so
        // exactly one row's height is hidden at each end.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        // Zero height with weight 1 lets the content fill whatever space the two fixed rows leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        setPadding(0, -size, 0, -size);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the content is scrolled to its start, so a pull there reveals the header.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        // With BOTH, the header is the current edge until a drag switches it.
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    protected final void setCurrentMode(Mode mode) {
        currentMode = mode;
    }

    public final State getState() {
        return state;
    }

    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return OverscrollHelper.isOverScrollEnabled(refreshableView);
    }

    public final boolean isRefreshing() {
        // MANUAL_REFRESHING comes from setRefreshing and REFRESHING from a release. Both states
        // make the touch methods ignore input.
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Ignored while a refresh is already running, so one refresh never calls the listener twice.
     */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    protected final LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    /**
     * Records the state and applies it to the layout chosen by currentMode. RESET instead resets
     * both layouts and scrolls back to 0, which hides them.
     */
    final void setState(State state) {
        this.state = state;
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (state) {
            case RESET:
                headerLayout.reset();
                footerLayout.reset();
                setHeaderScroll(0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                layout.refreshing();
                // Scrolls by exactly the layout's height so that it stays fully shown. The scroll
                // is negative (upwards) for the header and positive for the footer; a 120px header
                // gives scrollTo(0, -120).
                int size = layout.getContentSize();
                setHeaderScroll(currentMode == Mode.PULL_FROM_END ? size : -size);
                // The listener runs inside setState after the state is already refreshing, so
                // calling onRefreshComplete from it resets at once.
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
                break;
            // OVERSCROLLING has no case here, so setting it only records the state.
            default:
                break;
        }
    }

    final void setHeaderScroll(int value) {
        scrollTo(0, value);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Nothing is intercepted while pulling is disabled, in manual-only mode or during a
        // refresh, so the content receives every touch.
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = lastMotionY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from lastMotionY, which advances only when the slop is exceeded. Small
                // moves therefore add up until together they pass touchSlop.
                float diff = event.getY() - lastMotionY;
                if (Math.abs(diff) > touchSlop) {
                    // A downward move (diff > 0) at the top claims the header, and an upward move
                    // at the bottom claims the footer. A move that passes neither check leaves
                    // beingDragged as it was.
                    if (diff > 0 && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (diff < 0 && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    lastMotionY = event.getY();
                }
                break;
            default:
                // Up, cancel and any other action end a drag begun in this interception pass.
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = lastMotionY = event.getY();
                // Claims the gesture from its down event only when the content is at an edge, so
                // that later moves reach this method.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastMotionY = event.getY();
                    LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
                    // The scroll keeps only the pull's own direction. Pulling the header down
                    // 200px from initialMotionY gives min(-200, 0) / 2 = -100, and travel back
                    // past the start clamps to 0. The footer mirrors this with positive values.
                    int scroll = currentMode == Mode.PULL_FROM_END
                            ? Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION)
                            : Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
                    setHeaderScroll(scroll);
                    // Clamped to 1 so that a layout not yet laid out (size 0) cannot cause a
                    // division by zero.
                    int size = Math.max(layout.getContentSize(), 1);
                    layout.onPull(Math.abs(scroll) / (float) size);
                    // With a 120px layout, a scroll of -100 stays in PULL_TO_REFRESH and -120 or
                    // beyond switches to RELEASE_TO_REFRESH. Dropping back below 120 returns to
                    // PULL_TO_REFRESH through the first branch.
                    if (state != State.PULL_TO_REFRESH && Math.abs(scroll) < size) {
                        setState(State.PULL_TO_REFRESH);
                    } else if (state == State.PULL_TO_REFRESH && Math.abs(scroll) >= size) {
                        setState(State.RELEASE_TO_REFRESH);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Only a release in RELEASE_TO_REFRESH starts a refresh. Any other release
                    // resets the layouts and scrolls them back out of view.
                    setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /**
         * MANUAL_REFRESH_ONLY allows no touch pulling, although showFooterLoadingLayout is true
         * for it.
         */
        boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
