/*
 * Receives a result from the community side and writes it onto an ActivityPicturePostProcess
 * through that class's static accessors. onStart and onFinish do nothing, so onResult is the only
 * call that changes state.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.mtcommunity.CommunityCallback;

/**
 * Callback from the community side: stores the new photo and thumbnail paths on the activity, then
 * refreshes process data if it is present.
 */
class CommunityResultCallback implements CommunityCallback {
	final ActivityPicturePostProcess activity;

	CommunityResultCallback(ActivityPicturePostProcess activity) {
		this.activity = activity;
	}

	public void onStart() {
	}

	public void onResult(String photoPath, String thumbPath) {
		ActivityPicturePostProcess.setPhotoPath(this.activity, photoPath);
		ActivityPicturePostProcess.setThumbPath(this.activity, thumbPath);
		// Process data may not exist yet, so it is refreshed only when present. Both paths are
		// stored first either way.
		if (ActivityPicturePostProcess.getProcessData(this.activity) != null) {
			ActivityPicturePostProcess.getProcessData(this.activity).refresh();
		}
	}

	public void onFinish() {
	}
}
