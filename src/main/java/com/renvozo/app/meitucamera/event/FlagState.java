package com.renvozo.app.meitucamera.event;

/**
 * Two public flags that both start false.
 */
public class FlagState {
	public boolean firstFlag = false;
	public boolean secondFlag = false;
}
