/*
 * Callback that VideoEditController calls when its player reports that it is prepared.
 */
package com.renvozo.app.mediaImport.controller;

public interface CountingListener {
	public void onCountingFinished();
}
