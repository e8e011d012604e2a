/*
 * Event carrying one text string in a public field.
 */
package com.renvozo.library.account.event;

public class TextEvent {
    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
