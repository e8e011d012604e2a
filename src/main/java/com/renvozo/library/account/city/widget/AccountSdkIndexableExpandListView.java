package com.renvozo.library.account.city.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 带侧边索引的可展开列表
 */
public class AccountSdkIndexableExpandListView extends ExpandableListView {

    public SideIndexHelper indexer = null;

    private GestureDetector gestureDetector = null;
    private boolean fastScrollEnabled = false;
    private boolean indexVisible = true;

    public AccountSdkIndexableExpandListView(Context context) {
        super(context);
    }

    public AccountSdkIndexableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSdkIndexableExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void hideIndex() {
        if (indexer != null) {
            indexVisible = false;
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (indexer != null && indexVisible) {
            indexer.draw(canvas);
        }
    }

    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch so that index-bar touches reach onTouchEvent before any child can
        // consume them.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indexer != null) {
            indexer.updateRect(w, h, oldw, oldh);
        }
    }

    /**
     * The index bar gets first claim. A fling anywhere makes the bar visible again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the index bar handle the touch event first
        if (indexer != null && indexer.onTouchEvent(ev)) {
            return true;
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (indexer != null) {
                        indexer.show();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }
        gestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Keeps the index bar's sections in step with the new adapter.
        super.setAdapter(adapter);
        if (indexer != null) {
            indexer.setAdapter(adapter);
        }
    }

    /**
     * Turns on/off the fast scroll (scroll by dragging the index bar on the right side)
     */
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;

        if (fastScrollEnabled) {
            if (indexer == null) {
                // Reads the adapter at creation time. If no adapter is set yet, sections stay null
                // until setAdapter is called. The bar's rectangle is set from the list's current
                // size here and again in onSizeChanged, so fast scroll may be enabled before or
                // after layout.
                indexer = new SideIndexHelper(getContext(), AccountSdkIndexableExpandListView.this, true);
            }
        } else {
            if (indexer != null) {
                indexer.hide();
                indexer = null;
            }
        }
    }
}
