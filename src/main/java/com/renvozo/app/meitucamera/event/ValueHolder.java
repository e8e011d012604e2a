/*
 * A mutable box around one public integer that holders can share and update in place.
 */
package com.renvozo.app.meitucamera.event;

public class ValueHolder {
    public int value;
}
