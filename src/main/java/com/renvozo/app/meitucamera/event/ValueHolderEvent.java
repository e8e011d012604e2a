/*
 * Carries one public, mutable integer set at construction.
 */
package com.renvozo.app.meitucamera.event;

public class ValueHolderEvent {
    public int value;
    public ValueHolderEvent(int value) {
        this.value = value;
    }
}
