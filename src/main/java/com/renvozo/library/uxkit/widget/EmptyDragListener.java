/*
 * Implements every DragImageListener callback as a no-op, so callers can subclass it and override
 * only the events they need.
 */
package com.renvozo.library.uxkit.widget;

public class EmptyDragListener implements DragImageListener {
    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragMove(float[] p) {

    }

    @Override
    public void onDragFinish() {

    }

    @Override
    public void onDragCancel() {

    }

    @Override
    public void onItemTapped(int index) {

    }

    @Override
    public void onLongPressStart() {

    }

    @Override
    public void onItemSelected(int index) {

    }


    @Override
    public void onEdgeDrag(float[] p) {

    }

    @Override
    public void onRotate(float[] p) {

    }

}
