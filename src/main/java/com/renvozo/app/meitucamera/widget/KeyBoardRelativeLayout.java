/*
 * A RelativeLayout that never takes focus itself, because requestFocus always returns false, and
 * that drops child focus notifications by not calling super.requestChildFocus, so they are not
 * passed up the parent chain.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 不响应焦点请求的 RelativeLayout
 */
public class KeyBoardRelativeLayout extends RelativeLayout {

    public KeyBoardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        //子View获取Focus并不改变布局
    }
}
