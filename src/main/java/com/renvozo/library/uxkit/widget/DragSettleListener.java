/*
 * A callback with one no-argument method, onDragSettled, returning nothing.
 */
package com.renvozo.library.uxkit.widget;

public interface DragSettleListener {
    void onDragSettled();
}
