/*
 * Event holding one string in a private field, with no accessor.
 */
package com.renvozo.library.account.event;

public class TextValueEvent {
    private String value;

    public TextValueEvent(String value) {
        this.value = value;
    }
}
