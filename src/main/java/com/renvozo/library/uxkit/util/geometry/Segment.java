/*
 * Models a straight segment and precomputes its line y = slope * x + intercept for Polygon's
 * crossing test. Segments whose x values nearly match are flagged vertical, and their slope and
 * intercept stay NaN.
 */
package com.renvozo.library.uxkit.util.geometry;

import android.graphics.PointF;

public class Segment {

	private static final String TAG = Segment.class.getSimpleName();
	private float slope = Float.NaN;
	private float intercept = Float.NaN;
	private final PointF start;
	private final PointF end;

	private boolean vertical = false;

	/**
	 * Keeps the given PointF objects as passed. Example: (0, 0) to (2, 4) gives slope 2 and
	 * intercept 0. From (1, 0) to (1.0005, 5), x changes by under 0.001, so the segment is
	 * vertical.
	 */
	public Segment(PointF start, PointF end) {
		this.start = start;
		this.end = end;
		// nearly equal x values are treated as a vertical segment
		if (Math.abs(this.end.x - this.start.x) > 0.001f) {
			slope = (this.end.y - this.start.y) / (this.end.x - this.start.x);
			intercept = this.start.y - slope * this.start.x;
		} else {
			this.vertical = true;
		}
	}

	public boolean isVertical() {
		return vertical;
	}

	/**
	 * Only checks the segment's axis-aligned box, edges included. Polygon passes points already on
	 * the segment's line, where this equals lying on the segment.
	 */
	public boolean containsPoint(PointF point) {
		float max_x = (start.x > end.x) ? start.x : end.x;
		float min_x = (start.x < end.x) ? start.x : end.x;
		float max_y = (start.y > end.y) ? start.y : end.y;
		float min_y = (start.y < end.y) ? start.y : end.y;
		return point.x >= min_x && point.x <= max_x && point.y >= min_y
				&& point.y <= max_y;
	}

	public float getSlope() {
		return slope;
	}

	public float getIntercept() {
		return intercept;
	}

	public PointF getStart() {
		return start;
	}

	public PointF getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return String.format("%s-%s", start.toString(), end.toString());
	}
}
