/*
 * Holds a list and a position alongside a CameraSettings owner so the work can run later: run
 * hands all three to CameraSettings.handleList. The list reference is stored as given, without
 * copying.
 */
package com.renvozo.app.meitucamera;

import java.util.List;

final class ListHandlerRunnable implements Runnable {
    private final CameraSettings owner;
    private final List items;
    private final int position;

    private ListHandlerRunnable(CameraSettings owner, List items, int position) {
        this.owner = owner;
        this.items = items;
        this.position = position;
    }

    public static Runnable create(CameraSettings owner, List items, int position) {
        return new ListHandlerRunnable(owner, items, position);
    }

    @Override
    public void run() {
        CameraSettings.handleList(this.owner, this.items, this.position);
    }
}
