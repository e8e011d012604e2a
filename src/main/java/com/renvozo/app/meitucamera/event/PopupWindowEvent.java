/*
 * Immutable event holding one int state; the constructor accepts any value unchecked.
 */
package com.renvozo.app.meitucamera.event;

/**
 * Posted when the top menu's popup opens (1) or closes (0).
 */
public class PopupWindowEvent {

    public final int state;

    public PopupWindowEvent(int state) {
        this.state = state;
    }
}
