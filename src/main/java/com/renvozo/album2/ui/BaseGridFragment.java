/*
 * Base for fragments that show thumbnails in a grid. It reads the thumbnail size and spacing from
 * resources and hands three things to a ThumbnailCallback: image display, the grid's scroll
 * listener, and whether images may load now. That callback is the host activity if it implements
 * the interface, otherwise the parent fragment if that does. With neither, images are not
 * displayed, no scroll listener is given, and loading counts as allowed. Subclasses supply
 * refresh, which runs again on a resume that follows a pause, but only while autoRefresh is on.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.renvozo.album.R;

/**
 * Provides common functions for fragments showing a grid of albums or photos.
 */
public abstract class BaseGridFragment extends Fragment {

	private static final String TAG = BaseGridFragment.class.getSimpleName();

	protected int thumbnailSize;
	protected int thumbnailSpacing;
	protected LayoutInflater layoutInflater;


	private ThumbnailCallback callback;
	private boolean autoRefresh = true;
	/**
	 * Set by onPause so that onResume can tell a return from the first resume; the first resume
	 * never triggers refresh.
	 */
	private boolean paused = false;

	/**
	 * Refresh the contents of this fragment
	 */
	protected abstract void refresh();

	protected void loadImage(ImageView view, String path) {
		if (callback != null) {
			callback.displayImage(path, view);
		}
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	protected AbsListView.OnScrollListener getScrollListener() {
		return (callback != null ? callback.getScrollListener() : null);
	}

	protected boolean canLoadImages() {
		return (callback != null ? callback.shouldLoadImages() : true);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ThumbnailCallback) {
			callback = (ThumbnailCallback) activity;
		} else {
			Fragment parent = getParentFragment();
			if ((parent != null) && (parent instanceof ThumbnailCallback)) {
				callback = (ThumbnailCallback) parent;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = getLayoutInflater(savedInstanceState);
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			if (autoRefresh) {
				refresh();
			}
		}
	}

	public static interface ThumbnailCallback {

		/**
		 * Display the specified image at the specified view
		 */
		void displayImage(final String path, final ImageView view);

		/**
		 * Get the scroll listener for the grid
		 */
		AbsListView.OnScrollListener getScrollListener();

		/**
		 * Can images be loaded currently
		 */
		boolean shouldLoadImages();
	}
}
