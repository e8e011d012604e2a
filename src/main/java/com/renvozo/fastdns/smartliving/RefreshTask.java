/*
 * Base for lookup-driven refreshers. stopped starts true until SmartLivingManager propagates its
 * state.
 */
package com.renvozo.fastdns.smartliving;

abstract class RefreshTask {
	protected boolean stopped = true;

	public abstract void onHostFailure(String hostname);

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
}
