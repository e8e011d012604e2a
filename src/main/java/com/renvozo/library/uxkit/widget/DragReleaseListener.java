/*
 * A callback with one no-argument method, onDragReleased, returning nothing.
 */
package com.renvozo.library.uxkit.widget;

public interface DragReleaseListener {
    void onDragReleased();
}
