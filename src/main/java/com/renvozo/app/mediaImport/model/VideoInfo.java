/*
 * Plain holder for a video's width, height and duration, filled by VideoProbe.probe and read by
 * isSupportedResolution.
 */
package com.renvozo.app.mediaImport.model;

public class VideoInfo {
	private long duration;
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
