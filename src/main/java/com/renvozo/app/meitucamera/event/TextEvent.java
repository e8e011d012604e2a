/*
 * Carries one text string as an immutable event payload.
 */
package com.renvozo.app.meitucamera.event;

public class TextEvent {

	private String text;

	public TextEvent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
