/*
 * Holds one shared instance around a HashMap from material url to Drawable. get and remove are
 * synchronized on that instance, so calls from different threads do not interleave on the map. get
 * returns null for a url that has no entry.
 */
package com.renvozo.business.ads.core;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 按素材 url 保存已解码的背景图，渲染时取用后即移除。
 */
public final class DrawableCache {

    private static final DrawableCache INSTANCE = new DrawableCache();

    private final Map<String, Drawable> drawables = new HashMap<>();

    private DrawableCache() {
    }

    public static DrawableCache getInstance() {
        return INSTANCE;
    }

    public synchronized Drawable get(String url) {
        return drawables.get(url);
    }

    public synchronized void remove(String url) {
        drawables.remove(url);
    }
}
