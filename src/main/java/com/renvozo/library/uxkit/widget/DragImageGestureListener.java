/*
 * Turns gestures on a DragImageView into selection changes and listener calls. A down event
 * hit-tests the entities, enters selection mode, reports the hit and moves the hit entity to the
 * end of the list. The tap that entered selection mode is then not passed to singleTaps. Scroll
 * and fling are only logged, and a long press marks the view as long-pressed.
 */
package com.renvozo.library.uxkit.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvozo.library.util.Debug.Debug;

class DragImageGestureListener implements GestureDetector.OnGestureListener {

    /**
     * True only for the gesture whose down switched the view into selection mode.
     */
    boolean enteredSelection;
    final DragImageView view;

    DragImageGestureListener(DragImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        enteredSelection = false;
        // contains entities.
        int index = view.isInDragViewRect(view.isSelectedMode, e.getX(), e.getY());
        // A down outside every entity reports a cancel, even when no entity was selected.
        if (index < 0 && view.mListener != null) {
            view.mListener.onDragCancel();
        }
        if (!view.isSelectedMode && index >= 0) {
            enteredSelection = true;
            view.isSelectedMode = true;
        }

        if (index >= 0) {
            if (view.mListener != null) {
                view.mListener.onItemSelected(index);
            }
            // sort.
            if (index < view.dragImageEntities.size() - 1) {
                // The last entity is already at the end, so only earlier ones are moved; for
                // example, index 1 of 3 is removed and appended, becoming index 2.
                DragImageView.DragImageEntity entity = view.dragImageEntities.remove(index);
                DragImageView.moveEntityToFront(view, entity);
                view.dragImageEntities.add(entity);
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Swallows the tap that started selection so it does not also count as a single tap.
        if (enteredSelection) return true;
        view.singleTaps(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Debug.logDebug(DragImageView.getLogTag(), "onScroll");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Only an event whose masked action is a down sets the long-press state.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Debug.logDebug(DragImageView.getLogTag(), "onLongPress   down");
                DragImageView.setLongPressed(view, true);
                if (view.mListener != null) {
                    view.mListener.onLongPressStart();
                }
                break;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Debug.logDebug(DragImageView.getLogTag(), "onFling");
        return false;
    }

}
