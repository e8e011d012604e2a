/*
 * Lists the camera lifecycle stages, each tied to an integer sequence from 0 to 10 in declaration
 * order, which enumOf maps back to a stage.
 */
package com.renvozo.app.meitucamera.event;

/**
 *
 * 相机事件
 *
 */
public enum CameraEvent {
    BEFORE_OPEN_CAMERA(0),
    AFTER_OPEN_CAMERA(1),
    BEFORE_START_PREVIEW(2),
    AFTER_START_PREVIEW(3),
    PREVIEW_STARTED(4),
    BEFORE_STOP_PREVIEW(5),
    AFTER_STOP_PREVIEW(6),
    BEFORE_CLOSE_CAMERA(7),
    AFTER_CLOSE_CAMERA(8),
    BEFORE_CHANGE_RATIO(9),
    AFTER_CHANGE_RATIO(10);

    int sequenceInt;

    CameraEvent(int sequenceInt) {
        this.sequenceInt = sequenceInt;
    }

    /**
     * Scans every constant in turn; an integer with no match, such as 11 or -1, yields
     * BEFORE_OPEN_CAMERA rather than null.
     */
    public static CameraEvent enumOf(int i) {
        CameraEvent[] events = CameraEvent.values();
        for (CameraEvent event : events) {
            if (event.getSequenceInt() == i) {
                return event;
            }
        }
        return BEFORE_OPEN_CAMERA;
    }

    public int getSequenceInt() {
        return sequenceInt;
    }
}
