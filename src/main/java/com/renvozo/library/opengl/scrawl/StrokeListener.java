/*
 * Five no-argument callbacks marking the prepare, start, change, lift and cancel stages of a
 * scrawl.
 */
package com.renvozo.library.opengl.scrawl;

/**
 * Told about the stages of a scrawl on a brush surface.
 */
public interface StrokeListener {

    void onScrawlPrepare();

    void onScrawlStart();

    void onScrawlChanged();

    void onScrawlUp();

    void onScrawlCancel();
}
