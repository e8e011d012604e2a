/*
 * Tests whether a point lies inside a polygon by counting ray crossings. PolygonBuilder collects
 * vertices, creates an edge between each consecutive pair, and widens a bounding box as points
 * arrive; close() or build() adds the edge from the last vertex back to the first. contains()
 * rejects points outside the box. Otherwise it builds a segment from just left of the box, at
 * height minY, to the point, and counts the edges that segment crosses. An odd count means inside.
 */
package com.renvozo.library.uxkit.util.geometry;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

	private static final String TAG = Polygon.class.getSimpleName() + "2";

	/**
	 * The first vertex overwrites every field in updateBounds, so the initial values are never
	 * read by contains.
	 */
	private static class BoundingBox {
		public float maxX = Float.NEGATIVE_INFINITY;
		public float minX = Float.NEGATIVE_INFINITY;
		public float maxY = Float.NEGATIVE_INFINITY;
		public float minY = Float.NEGATIVE_INFINITY;
	}

	public static class PolygonBuilder {
		private List<PointF> vertices = new ArrayList<PointF>();
		private List<Segment> edges = new ArrayList<Segment>();
		private BoundingBox bounds = null;

		/**
		 * first means the next vertex must seed a fresh box; closed means the closing edge already
		 * exists in edges.
		 */
		private boolean first = true;
		private boolean closed = false;

		/**
		 * The first point seeds all four limits. Each later point can move at most one limit per
		 * axis, because a value above maxX cannot also be below minX.
		 */
		private void updateBounds(PointF point) {
			if (first) {
				bounds = new BoundingBox();
				bounds.maxX = point.x;
				bounds.minX = point.x;
				bounds.maxY = point.y;
				bounds.minY = point.y;
				first = false;
			} else {
				if (point.x > bounds.maxX) {
					bounds.maxX = point.x;
				} else if (point.x < bounds.minX) {
					bounds.minX = point.x;
				}
				if (point.y > bounds.maxY) {
					bounds.maxY = point.y;
				} else if (point.y < bounds.minY) {
					bounds.minY = point.y;
				}
			}
		}

		/**
		 * Both close() and build() call this before reading vertices, so fewer than three points
		 * throws instead of building a degenerate ring.
		 */
		private void checkVertexCount() {
			if (vertices.size() < 3) {
				throw new RuntimeException("Polygon must have at least 3 points");
			}
		}

		/**
		 * Adds the closing edge here, and build() then skips adding it a second time; the builder
		 * stays closed until the next addVertex.
		 */
		public PolygonBuilder close() {
			checkVertexCount();
			Segment lastone = new Segment(vertices.get(vertices.size() - 1),
					vertices.get(0));
			edges.add(lastone);
			closed = true;
			return this;
		}

		/**
		 * Adding after close() starts a new polygon: the lists, box seeding and closed flag are
		 * reset, so earlier vertices are dropped. Each vertex after the first adds an edge from
		 * the previous vertex; adding A, B, C yields A-B and B-C, and closing adds C-A.
		 */
		public PolygonBuilder addVertex(PointF point) {
			if (closed) {
				vertices = new ArrayList<PointF>();
				edges = new ArrayList<Segment>();
				first = true;
				closed = false;
			}
			updateBounds(point);
			vertices.add(point);
			if (vertices.size() > 1) {
				Segment edge = new Segment(vertices.get(vertices.size() - 2),
						point);
				edges.add(edge);
			}

			return this;
		}

		/**
		 * Completes the ring when close() was not called, then passes the builder's edge list and
		 * box to the Polygon; the vertex check guarantees the box is non-null.
		 */
		public Polygon build() {
			checkVertexCount();
			if (!closed) {
				Segment lastone = new Segment(vertices.get(vertices.size() - 1),
						vertices.get(0));
				edges.add(lastone);
			}
			return new Polygon(this.edges, this.bounds);
		}
	}

	private final List<Segment> edges;
	private final BoundingBox bounds;

	private Polygon(List<Segment> edges, BoundingBox bounds) {
		this.edges = edges;
		this.bounds = bounds;
	}

	/**
	 * Intersects ray and edge as infinite lines, then accepts the point only if it lies within
	 * both segments' extents. A vertical segment has no slope, so x comes from it and y from the
	 * other line's equation. Example: ray y = x and edge y = -x + 4 give x = (4 - 0) / (1 - (-1))
	 * = 2 and y = 2.
	 */
	private boolean intersects(Segment ray, Segment edge) {
		PointF intersection;
		if (ray.isVertical() || edge.isVertical()) {
			if (ray.isVertical() && !edge.isVertical()) {
				intersection = new PointF(ray.getStart().x, edge.getSlope()
						* ray.getStart().x + edge.getIntercept());
			} else if (!ray.isVertical() && edge.isVertical()) {
				intersection = new PointF(edge.getStart().x, ray.getSlope()
						* edge.getStart().x + ray.getIntercept());
			} else {
				// 2 vertical lines, never intersect
				return false;
			}
		} else {
			// Equal slopes mean parallel or collinear lines, and both cases count as no crossing.
			if (ray.getSlope() - edge.getSlope() == 0) {
				return false;
			}
			float x = (edge.getIntercept() - ray.getIntercept())
					/ (ray.getSlope() - edge.getSlope());
			float y = edge.getSlope() * x + edge.getIntercept();
			intersection = new PointF(x, y);
		}
		return edge.containsPoint(intersection)
				&& ray.containsPoint(intersection);
	}

	/**
	 * The origin sits one percent of the box width left of minX, so it is outside the polygon.
	 * Example: minX 0 and maxX 10 give step 0.1 and start (-0.1, minY).
	 */
	private Segment buildRay(PointF point) {
		float range = bounds.maxX - bounds.minX;
		float step = range / 100;
		PointF start = new PointF(bounds.minX - step, bounds.minY);
		PointF end = point;
		Segment ray = new Segment(start, end);
		return ray;
	}

	private boolean isInBounds(PointF point) {
		return !(point.x < bounds.minX || point.x > bounds.maxX
				|| point.y < bounds.minY || point.y > bounds.maxY);
	}

	/**
	 * Points outside the box return false without any edge tests.
	 */
	public boolean contains(PointF point) {
		if (!isInBounds(point)) {
			return false;
		}
		Segment aRay = buildRay(point);
		int count = 0;
		for (Segment edge : edges) {
			if (intersects(aRay, edge)) {
				count++;
			}
		}

		// Odd parity means inside. Example: a point inside a triangle whose ray crosses only one
		// edge gives count 1, so true.
		if (count % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("BoundingBox: [" + this.bounds.minX + "," + this.bounds.minY
				+ "], [" + this.bounds.maxX + ", " + this.bounds.minY + "], ["
				+ this.bounds.minX + ", " + this.bounds.maxY + "], ["
				+ this.bounds.maxX + ", " + this.bounds.maxY + "]");
		sb.append("\nPolygon edges");
		for (Segment edge : edges) {
			sb.append("\n[" + edge.getStart().x + ", " + edge.getStart().y
					+ "] --> [" + edge.getEnd().x + ", " + edge.getEnd().y + "]");
		}
		return sb.toString();
	}
}
