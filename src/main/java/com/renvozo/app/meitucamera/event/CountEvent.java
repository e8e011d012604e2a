/*
 * Carries a count and an enabled flag together as one immutable event payload.
 */
package com.renvozo.app.meitucamera.event;

public class CountEvent {
	private int count = 1;
	private boolean enabled;
	public CountEvent(int count, boolean enabled) {
		this.enabled = enabled;
		this.count = count;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public int getCount() {
		return count;
	}
	
}
