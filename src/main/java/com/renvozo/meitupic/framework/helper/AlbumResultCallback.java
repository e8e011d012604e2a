/*
 * Forwards each album result, with its activity, request code, result code and data unchanged, to
 * CameraNavigator.handleAlbumResult.
 */
package com.renvozo.meitupic.framework.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * 相册调用回调。
 */
public class AlbumResultCallback extends com.renvozo.album2.util.BaseAlbumResultCallback {

	@Override
	public void onAlbumResult(Activity activity, int request, int result, Intent data) {
		CameraNavigator.handleAlbumResult(activity, request, result, data);
	}
}
