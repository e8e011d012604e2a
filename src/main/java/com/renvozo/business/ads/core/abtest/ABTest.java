/*
 * Abstract base for the share-style groups. Each subclass supplies a style number and finds its
 * image and title views by id inside a given view. The name, ordinal and value are stored exactly
 * as passed.
 */
package com.renvozo.business.ads.core.abtest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 广告分享样式的 AB 测试分组。每个分组是一个子类 ShareSaveABTest … NoViewABTest，
 * 按样式找出广告视图中的图片与标题。
 */
abstract class ABTest {
    final String name;
    final int ordinal;
    final String value;

    ABTest(String name, int ordinal, String value, Object unused) {
        this.name = name;
        this.ordinal = ordinal;
        this.value = value;
    }

    public abstract int getHBStyle();

    public abstract ImageView findImageView(View view);

    public abstract TextView findTextView(View view);
}
