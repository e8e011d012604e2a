/*
 * Carries one integer value as an immutable event payload.
 */
package com.renvozo.app.meitucamera.event;

public class ValueEvent {
	private int value;
	public ValueEvent(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
}
