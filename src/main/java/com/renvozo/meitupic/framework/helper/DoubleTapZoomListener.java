/*
 * Double-tap handler for a PhotoViewAttacher that switches between scale 1.0 and a given zoom
 * level, animated around the tapped point.
 */
package com.renvozo.meitupic.framework.helper;

import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DoubleTapZoomListener extends DefaultOnDoubleTapListener {

	/**
	 * The constructor always replaces this initial 10.
	 */
	private float minScale = 10;
	private PhotoViewAttacher attacher;

	public DoubleTapZoomListener(PhotoViewAttacher attacher, float minScale) {
		super(attacher);
		this.attacher = attacher;
		this.minScale = minScale;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		if (attacher == null) {
			return false;
		}
		try {
			final float x = ev.getX();
			final float y = ev.getY();
			final float scale = attacher.getScale();
			// With minScale 3, a tap at scale 3 or 4 goes back to 1.0, and a tap at 1.0 or 2.5
			// zooms to 3.
			if (scale >= minScale) {
				attacher.setScale(1.0f, x, y, true);
			} else if (scale < minScale) {
				attacher.setScale(minScale, x, y, true);
			} else {
				attacher.setScale(minScale, x, y, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reports the tap as consumed even when scaling throws.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return super.onDoubleTapEvent(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}
}
