package com.renvozo.app.meitucamera.event;

/**
 * Two public flags that both start false.
 */
public class FlagState {
	public boolean firstFlag = false;
	public boolean secondFlag = false;
	/** The kind of flag; the post-process screen passes a type 1 flag on when it closes. */
	public int type = 0;
}
