/*
 * Callback interface for resume, pause and dispose lifecycle events.
 */
package com.renvozo.glx;

public interface LifecycleListener {

	public void resume ();

	public void pause ();

	public void dispose ();
}
