/*
 * Draws the on-screen guide for an around-blur effect over a bitmap layer: a translucent white
 * overlay covers the area to be blurred and leaves a focus area clear, either a circle (mode 0) or
 * a band between lines (mode 1), with white outlines on top. Touch callbacks move the center,
 * pinch the inner radius and, in mode 1, rotate the band. Each change clamps the geometry, sends
 * the radii to the AroundBlurRenderer callback, recomputes the eight key points and rebuilds paths
 * and shaders through refreshShaders. Geometry is kept in bitmap coordinates and shifted by
 * drawOffset only when paths are built or drawn. setBitmap must succeed first, since it sets the
 * bounds and the starting center; lifting the finger or calling confirm shows a BlurTaskDialog for
 * this layer.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.renvozo.cpeffect.widget.CompoundEffectPreview;
import com.renvozo.library.uxkit.util.codingUtil.TouchEventHelper.TouchState;
import com.mt.mtxx.config.DisplayConfig;

public class MaskEffect extends com.renvozo.cpeffect.layer.BaseLayer {

    final EffectAlphaMap offsetProvider;
    Activity activity;
    private Paint circlePaint, leftGradientPaint, rightGradientPaint;
    private Path maskPath, arcPathOne, arcPathTwo;
    /**
     * True from onDown to onUp; together with forceShow it decides whether draw paints the overlay
     * at all.
     */
    private boolean touching = false;
    AroundBlurRenderer callback = null;
    private boolean interactive = false;
    /**
     * 0 selects the circular overlay and 1 the linear band; with any other value draw paints no
     * overlay or outline.
     */
    int mode = 0;

    /**
     * Smallest inner radius, ten density units; setCropState, translateAndScale and onMove all
     * clamp to it.
     */
    private int minRadius;
    /**
     * Fraction of half the shorter bitmap side, used by getMinOuterGap and getMaxScaleRatio.
     */
    private float minScaleRatio = 0.1f;
    /**
     * Smallest gap between inner and outer radius, five density units.
     */
    private int minGap;

    private float innerRadius;
    /**
     * Inner radius captured when a second finger lands; onMove adds half the pinch span change to
     * it.
     */
    private float lastInnerRadius = 0f;

    /**
     * Always innerRadius plus the gap, so changing the inner radius elsewhere keeps the gap unless
     * a setter replaces it.
     */
    private float outerRadius;

    /**
     * Focus center in bitmap coordinates; it stays (-1, -1) until the first usable setBitmap moves
     * it to the bitmap middle.
     */
    PointF center = new PointF(-1, -1);

    /**
     * Four segments of the band, 0-1, 2-3, 4-5 and 6-7, in bitmap coordinates;
     * AroundBlurRenderer.computeLinearKeyPoints fills them and the path builders and draw read
     * them.
     */
    float[] pointsX = new float[8], pointsY = new float[8];
    /**
     * Band rotation in radians; rotateBy keeps it between 0 and π by wrapping once.
     */
    float angle = 0;

    /**
     * White at alpha (int)(255 × 0.7) = 178 for fully covered areas; faintColor below is white at
     * alpha (int)7.65 = 7.
     */
    private final int maskColor = Color.argb((int) (255 * 0.7f), 255, 255, 255);
    private final int faintColor = Color.argb((int) (255 * 0.03f), 255, 255, 255);

    /**
     * Assigned once in the constructor; initPaints allocates only the paints and paths of the
     * chosen style, and draw and refreshShaders branch on the same flag.
     */
    private boolean useCirclePaths = true;
    private Paint ringPaintA, ringPaintB, arcPaintA, arcPaintB;
    private Path outerMaskPath, ringPath, arcPathThree, arcPathFour, arcPathFive, arcPathSix;
    private Paint strokePaint;
    /**
     * Receives the bitmap rectangle in view coordinates in setBitmap and, for a pair of lines,
     * returns the polygon vertices used for the band fills.
     */
    private CropEdgeHelper cropEdgeHelper;

    /**
     * Starts at the minimum geometry, inner radius minRadius and outer radius minRadius + minGap;
     * at density 3 that is 30 and 45. useCirclePaths must be assigned before initPaints runs.
     */
    public MaskEffect(Activity activity, CompoundEffectPreview preview,
                      AroundBlurRenderer callback, EffectAlphaMap offsetProvider,
                      boolean interactive, boolean useCirclePaths) {
        super(preview);
        this.activity = activity;
        this.callback = callback;
        this.offsetProvider = offsetProvider;
        this.interactive = interactive;
        this.useCirclePaths = useCirclePaths;

        minRadius = (int) (density * 10);
        minGap = (int) (density * 5);

        innerRadius = minRadius;
        outerRadius = minRadius + minGap;
        initPaints();
        cropEdgeHelper = new CropEdgeHelper();
    }

    /**
     * Returns the shorter side of the bitmap, or 0 for null; an 800×600 bitmap gives 600.
     */
    public static int getMinSide(Bitmap bit) {
        int width = 0, height = 0;
        if (bit != null) {
            width = bit.getWidth();
        }
        if (bit != null) {
            height = bit.getHeight();
        }
        int minSide = width > height ? height : width;
        return minSide;
    }

    /**
     * Creates the fill paints and empty paths for the selected style; shaders are attached later
     * by the path builders, and only ringPaintA gets a fixed color. strokePaint serves both
     * styles, with a width of 2 × density truncated to an int.
     */
    private void initPaints() {
        if (useCirclePaths) {
            circlePaint = new Paint();
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setFilterBitmap(true);
            circlePaint.setAntiAlias(true);

            maskPath = new Path();

            leftGradientPaint = new Paint();
            leftGradientPaint.setStyle(Paint.Style.FILL);
            leftGradientPaint.setFilterBitmap(true);
            leftGradientPaint.setAntiAlias(true);

            arcPathOne = new Path();

            rightGradientPaint = new Paint();
            rightGradientPaint.setStyle(Paint.Style.FILL);
            rightGradientPaint.setFilterBitmap(true);
            rightGradientPaint.setAntiAlias(true);

            arcPathTwo = new Path();
        } else {
            ringPaintA = new Paint();
            ringPaintA.setStyle(Paint.Style.FILL);
            ringPaintA.setColor(maskColor);
            ringPaintA.setFilterBitmap(true);
            ringPaintA.setAntiAlias(true);
            outerMaskPath = new Path();
            arcPathThree = new Path();
            arcPathFour = new Path();

            ringPaintB = new Paint();
            ringPaintB.setStyle(Paint.Style.FILL);
            ringPaintB.setFilterBitmap(true);
            ringPaintB.setAntiAlias(true);
            ringPath = new Path();

            arcPaintA = new Paint();
            arcPaintA.setStyle(Paint.Style.FILL);
            arcPaintA.setFilterBitmap(true);
            arcPaintA.setAntiAlias(true);
            arcPathFive = new Path();

            arcPaintB = new Paint();
            arcPaintB.setStyle(Paint.Style.FILL);
            arcPaintB.setFilterBitmap(true);
            arcPaintB.setAntiAlias(true);
            arcPathSix = new Path();
        }

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setFilterBitmap(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth((int) (2 * DisplayConfig.density));
    }

    /**
     * Does nothing until both drawOffset and layerBitmap exist. It is called only by the geometry
     * setters and rotateBy, not by setBitmap, so paths stay empty until the first geometry change
     * after those are set.
     */
    private void refreshShaders() {
        if (drawOffset == null || layerBitmap == null) {
            return;
        }
        if (useCirclePaths) {
            updateCirclePaths();
        } else {
            updateRingPaths();
        }
    }

    /**
     * Circle style: builds the mode 0 mask and the two mode 1 gradient polygons, shifting every
     * bitmap coordinate by drawOffset into view space.
     */
    private void updateCirclePaths() {
        if (drawOffset == null) return;
        float dx = drawOffset.getX();
        float dy = drawOffset.getY();

        // An even-odd fill of the bitmap rectangle plus the inner circle leaves the inside of the
        // inner circle unpainted.
        maskPath.reset();
        maskPath.addRect(new RectF(bounds), Path.Direction.CCW);
        maskPath.addCircle(center.x + dx, center.y + dy, innerRadius, Path.Direction.CW);
        maskPath.close();
        maskPath.setFillType(Path.FillType.EVEN_ODD);

        // Each line pair goes to cropEdgeHelper with flag true, then in reverse order with flag
        // false, once per side. The returned points are joined into a closed polygon; lengths 4
        // and 5 add their extra points, any other length uses only the first three, and null
        // leaves the path empty.
        if (cropEdgeHelper != null) {
            arcPathOne.reset();
            arcPathTwo.reset();
            cropEdgeHelper.setFullBounds(pointsX[2] + dx, pointsY[2] + dy, pointsX[3] + dx, pointsY[3] + dy,
                    pointsX[4] + dx, pointsY[4] + dy, pointsX[5] + dx, pointsY[5] + dy, true);
            int edgeFlags = cropEdgeHelper.getEdgeFlags();
            PointF[] vertices = cropEdgeHelper.getPolygonVertices(edgeFlags);
            if (vertices != null) {
                arcPathOne.moveTo(vertices[0].x, vertices[0].y);
                arcPathOne.lineTo(vertices[1].x, vertices[1].y);
                arcPathOne.lineTo(vertices[2].x, vertices[2].y);
                switch (vertices.length) {
                    case 4:
                        arcPathOne.lineTo(vertices[3].x, vertices[3].y);
                        break;
                    case 5:
                        arcPathOne.lineTo(vertices[3].x, vertices[3].y);
                        arcPathOne.lineTo(vertices[4].x, vertices[4].y);
                        break;
                }
                arcPathOne.lineTo(vertices[0].x, vertices[0].y);
            }
            arcPathOne.close();
            arcPathOne.setFillType(Path.FillType.WINDING);

            cropEdgeHelper.setFullBounds(pointsX[4] + dx, pointsY[4] + dy, pointsX[5] + dx, pointsY[5] + dy,
                    pointsX[2] + dx, pointsY[2] + dy, pointsX[3] + dx, pointsY[3] + dy, false);
            edgeFlags = cropEdgeHelper.getEdgeFlags();
            vertices = cropEdgeHelper.getPolygonVertices(edgeFlags);
            if (vertices != null) {
                arcPathTwo.moveTo(vertices[0].x, vertices[0].y);
                arcPathTwo.lineTo(vertices[1].x, vertices[1].y);
                arcPathTwo.lineTo(vertices[2].x, vertices[2].y);
                switch (vertices.length) {
                    case 4:
                        arcPathTwo.lineTo(vertices[3].x, vertices[3].y);
                        break;
                    case 5:
                        arcPathTwo.lineTo(vertices[3].x, vertices[3].y);
                        arcPathTwo.lineTo(vertices[4].x, vertices[4].y);
                        break;
                }
                arcPathTwo.lineTo(vertices[0].x, vertices[0].y);
            }
            arcPathTwo.close();
            arcPathTwo.setFillType(Path.FillType.WINDING);
        }

        // Alpha rises linearly from 0 at the center to maskColor at outerRadius and stays there
        // beyond it. With inner 50 and outer 100, the visible mask starts at the inner edge at
        // about alpha 89.
        circlePaint.setShader(new RadialGradient(center.x + dx, center.y + dy, outerRadius,
                Color.argb(0, 255, 255, 255), maskColor, Shader.TileMode.CLAMP));

        // newAngle folds angles past π/2 back into [0, π/2] so that sin and cos stay non-negative,
        // and the x offset changes sign instead. With a gap of 20: angle 0 puts the gradient start
        // 20 px below point 0; π/2 puts it 20 px to the right; 3π/4 puts it about 14 px left and
        // 14 px down.
        boolean quadOne = angle <= (Math.PI / 2);
        float newAngle = quadOne ? angle : (float) (Math.PI - angle);
        float x0 = quadOne ?
                pointsX[0] + (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx
                : pointsX[0] - (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx;
        // The gradient runs from nearly clear at the offset point to maskColor at point 0 and is
        // clamped past both ends.
        leftGradientPaint.setShader(new LinearGradient(x0, pointsY[0] + (float) ((outerRadius - innerRadius) * Math.cos(newAngle)) + dy,
                pointsX[0] + dx, pointsY[0] + dy, faintColor, maskColor, Shader.TileMode.CLAMP));
        // Mirror of the left gradient, measured from point 6 with both offset signs reversed.
        float x1 = quadOne ?
                pointsX[6] - (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx
                : pointsX[6] + (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx;
        rightGradientPaint.setShader(new LinearGradient(x1, pointsY[6] - (float) ((outerRadius - innerRadius) * Math.cos(newAngle)) + dy,
                pointsX[6] + dx, pointsY[6] + dy, faintColor, maskColor, Shader.TileMode.CLAMP));
    }

    private void updateRingPaths() {
        if (drawOffset == null) return;
        float dx = drawOffset.getX();
        float dy = drawOffset.getY();

        outerMaskPath.reset();
        ringPath.reset();
        outerMaskPath.addRect(new RectF(bounds), Path.Direction.CCW);
        outerMaskPath.addCircle(center.x + dx, center.y + dy, outerRadius, Path.Direction.CW);
        outerMaskPath.close();
        outerMaskPath.setFillType(Path.FillType.EVEN_ODD);

        // Two circles in the same direction under EVEN_ODD leave only the ring between innerRadius
        // and outerRadius.
        ringPath.addCircle(center.x + dx, center.y + dy, outerRadius, Path.Direction.CW);
        ringPath.addCircle(center.x + dx, center.y + dy, innerRadius, Path.Direction.CW);
        ringPath.close();
        ringPath.setFillType(Path.FillType.EVEN_ODD);

        if (cropEdgeHelper != null) {
            arcPathThree.reset();
            arcPathFour.reset();
            arcPathFive.reset();
            arcPathSix.reset();
            cropEdgeHelper.setFullBounds(pointsX[0] + dx, pointsY[0] + dy, pointsX[1] + dx, pointsY[1] + dy,
                    pointsX[6] + dx, pointsY[6] + dy, pointsX[7] + dx, pointsY[7] + dy, true);
            int edgeFlags = cropEdgeHelper.getEdgeFlags();
            PointF[] vertices = cropEdgeHelper.getPolygonVertices(edgeFlags);
            if (vertices != null) {
                arcPathThree.moveTo(vertices[0].x, vertices[0].y);
                arcPathThree.lineTo(vertices[1].x, vertices[1].y);
                arcPathThree.lineTo(vertices[2].x, vertices[2].y);
                switch (vertices.length) {
                    case 4:
                        arcPathThree.lineTo(vertices[3].x, vertices[3].y);
                        break;
                    case 5:
                        arcPathThree.lineTo(vertices[3].x, vertices[3].y);
                        arcPathThree.lineTo(vertices[4].x, vertices[4].y);
                        break;
                }
                arcPathThree.lineTo(vertices[0].x, vertices[0].y);
            }
            arcPathThree.close();
            arcPathThree.setFillType(Path.FillType.WINDING);

            cropEdgeHelper.setFullBounds(pointsX[6] + dx, pointsY[6] + dy, pointsX[7] + dx, pointsY[7] + dy,
                    pointsX[0] + dx, pointsY[0] + dy, pointsX[1] + dx, pointsY[1] + dy, false);
            edgeFlags = cropEdgeHelper.getEdgeFlags();
            vertices = cropEdgeHelper.getPolygonVertices(edgeFlags);
            if (vertices != null) {
                arcPathFour.moveTo(vertices[0].x, vertices[0].y);
                arcPathFour.lineTo(vertices[1].x, vertices[1].y);
                arcPathFour.lineTo(vertices[2].x, vertices[2].y);
                switch (vertices.length) {
                    case 4:
                        arcPathFour.lineTo(vertices[3].x, vertices[3].y);
                        break;
                    case 5:
                        arcPathFour.lineTo(vertices[3].x, vertices[3].y);
                        arcPathFour.lineTo(vertices[4].x, vertices[4].y);
                        break;
                }
                arcPathFour.lineTo(vertices[0].x, vertices[0].y);
            }
            arcPathFour.close();
            arcPathFour.setFillType(Path.FillType.WINDING);

            cropEdgeHelper.setFullBounds(pointsX[2] + dx, pointsY[2] + dy, pointsX[3] + dx, pointsY[3] + dy,
                    pointsX[4] + dx, pointsY[4] + dy, pointsX[5] + dx, pointsY[5] + dy, true);
            edgeFlags = cropEdgeHelper.getEdgeFlags();
            vertices = cropEdgeHelper.getPolygonVertices(edgeFlags);
            if (vertices != null) {
                arcPathFive.moveTo(vertices[0].x, vertices[0].y);
                arcPathFive.lineTo(vertices[1].x, vertices[1].y);
                arcPathFive.lineTo(vertices[2].x, vertices[2].y);
                switch (vertices.length) {
                    case 4:
                        arcPathFive.lineTo(vertices[3].x, vertices[3].y);
                        break;
                    case 5:
                        arcPathFive.lineTo(vertices[3].x, vertices[3].y);
                        arcPathFive.lineTo(vertices[4].x, vertices[4].y);
                        break;
                }
                arcPathFive.lineTo(vertices[0].x, vertices[0].y);
            }
            arcPathFive.close();
            arcPathFive.setFillType(Path.FillType.WINDING);

            cropEdgeHelper.setFullBounds(pointsX[4] + dx, pointsY[4] + dy, pointsX[5] + dx, pointsY[5] + dy,
                    pointsX[2] + dx, pointsY[2] + dy, pointsX[3] + dx, pointsY[3] + dy, false);
            edgeFlags = cropEdgeHelper.getEdgeFlags();
            vertices = cropEdgeHelper.getPolygonVertices(edgeFlags);
            if (vertices != null) {
                arcPathSix.moveTo(vertices[0].x, vertices[0].y);
                arcPathSix.lineTo(vertices[1].x, vertices[1].y);
                arcPathSix.lineTo(vertices[2].x, vertices[2].y);
                switch (vertices.length) {
                    case 4:
                        arcPathSix.lineTo(vertices[3].x, vertices[3].y);
                        break;
                    case 5:
                        arcPathSix.lineTo(vertices[3].x, vertices[3].y);
                        arcPathSix.lineTo(vertices[4].x, vertices[4].y);
                        break;
                }
                arcPathSix.lineTo(vertices[0].x, vertices[0].y);
            }
            arcPathSix.close();
            arcPathSix.setFillType(Path.FillType.WINDING);
        }

        // The shaders match the circle style's, only on different paints.
        ringPaintB.setShader(new RadialGradient(center.x + dx, center.y + dy, outerRadius,
                Color.argb(0, 255, 255, 255), maskColor, Shader.TileMode.CLAMP));
        boolean quadOne = angle <= (Math.PI / 2);
        float newAngle = quadOne ? angle : (float) (Math.PI - angle);
        float x0 = quadOne ?
                pointsX[0] + (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx
                : pointsX[0] - (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx;
        arcPaintA.setShader(new LinearGradient(x0, pointsY[0] + (float) ((outerRadius - innerRadius) * Math.cos(newAngle)) + dy,
                pointsX[0] + dx, pointsY[0] + dy, faintColor, maskColor, Shader.TileMode.CLAMP));
        float x1 = quadOne ?
                pointsX[6] - (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx
                : pointsX[6] + (float) ((outerRadius - innerRadius) * Math.sin(newAngle)) + dx;
        arcPaintB.setShader(new LinearGradient(x1, pointsY[6] - (float) ((outerRadius - innerRadius) * Math.cos(newAngle)) + dy,
                pointsX[6] + dx, pointsY[6] + dy, faintColor, maskColor, Shader.TileMode.CLAMP));
    }

    /**
     * Sets radius, gap and angle in one step. The radius is clamped to [minRadius,
     * getMaxInnerRadius()] and the gap raised to at least minGap; with minRadius 30 and minGap 15,
     * a radius of 5 and a gap of 2 become 30 and 45. Without a bitmap, width and height 0 go to
     * the key point computation.
     */
    public void setCropState(float radius, float outGap, float angle) {
        float r = radius < minRadius ? minRadius : radius > getMaxInnerRadius() ? getMaxInnerRadius() : radius;
        outGap = outGap < minGap ? minGap : outGap;
        innerRadius = r;
        outerRadius = r + outGap;
        callback.setBlurRadius(this.innerRadius, this.outerRadius);
        this.angle = angle;

        int width = bitmap != null ? bitmap.getWidth() : 0;
        int height = bitmap != null ? bitmap.getHeight() : 0;
        AroundBlurRenderer.computeLinearKeyPoints(pointsX, pointsY, center.x, center.y,
                this.angle, this.innerRadius, this.outerRadius, width, height);

        refreshShaders();
    }

    /**
     * Changes only what draw shows; the renderer's blur type is set separately through notifyMode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected com.renvozo.cpeffect.layer.LayerBitmap createLayerBitmap(Bitmap bitmap) {
        return buildDefaultLayerBitmap(bitmap);
    }

    @Override
    public void setBitmap(final Bitmap bit) {
        if (bit == null || bit.isRecycled()) {
            return;
        }
        super.setBitmap(bit);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float sf = 1.0f * viewWidth / bitmap.getWidth();
        if (callback != null) {
            callback.setScale(sf);
        }
        float l = drawOffset.getX();
        float t = drawOffset.getY();
        float r = l + bitmap.getWidth();
        float btm = t + bitmap.getHeight();

        cropEdgeHelper.setBounds(l, t, r, btm);
        bounds.set(l, t, r, btm);

        if (needsCenterInit) {
            center.set(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        needsCenterInit = false;
    }

    /**
     * Cleared after the first accepted bitmap.
     */
    private boolean needsCenterInit = true;

    /**
     * Needs both callback and bitmap. With force it resends the current radii first, and it always
     * passes forceApply true to animateTo.
     */
    public void confirm(boolean apply, boolean force, @Nullable final Runnable runnable) {
        if (callback == null || bitmap == null) {
            return;
        }
        if (force) {
            callback.setBlurRadius(this.innerRadius, this.outerRadius);
        }
        animateTo(apply, true, runnable);
    }

    //region 手势相关
    //region 缩放手势

    public boolean translateAndScale(float radius, float dx, float dy, boolean withHandler) {
        if (bitmap == null) {
            return false;
        }
        // Clamps like setCropState. A change counts when the clamped radius differs or either
        // delta is nonzero, so pinching past a limit without moving returns false and leaves
        // everything as it was.
        float r = radius < minRadius ? minRadius : radius > getMaxInnerRadius() ? getMaxInnerRadius() : radius;
        boolean changed = innerRadius != r || dx != 0 || dy != 0;

        if (changed) {
            // The center is clamped to [0, width] × [0, height]; x 790 moved by 30 on an 800-wide
            // bitmap ends at 800.
            center.x += dx;
            center.y += dy;
            if (center.x < 0) {
                center.x = 0;
            } else if (center.x > bitmap.getWidth()) {
                center.x = bitmap.getWidth();
            }
            if (center.y < 0) {
                center.y = 0;
            } else if (center.y > bitmap.getHeight()) {
                center.y = bitmap.getHeight();
            }
            // Keeps the gap: inner 50, outer 80 and a new radius of 60 give outer 90.
            outerRadius = outerRadius - innerRadius + r;
            innerRadius = r;
            callback.setBlurRadius(innerRadius, outerRadius);
            AroundBlurRenderer.computeLinearKeyPoints(pointsX, pointsY, center.x, center.y,
                    this.angle, this.innerRadius, this.outerRadius, bitmap.getWidth(), bitmap.getHeight());
            refreshShaders();
            if (withHandler && interactive) {
            }
        }
        return changed;
    }

    /**
     * Moves only the center, with the same clamping, and recomputes key points with unchanged
     * radii; zero deltas return false and touch nothing.
     */
    public boolean translateCenter(float dx, float dy, boolean withHandler) {
        if (bitmap == null) {
            return false;
        }
        boolean olddx = dx != 0;
        boolean olddy = dy != 0;
        boolean changed = olddx || olddy;

        if (changed) {
            center.x += dx;
            center.y += dy;
            if (center.x < 0) {
                center.x = 0;
            } else if (center.x > bitmap.getWidth()) {
                center.x = bitmap.getWidth();
            }
            if (center.y < 0) {
                center.y = 0;
            } else if (center.y > bitmap.getHeight()) {
                center.y = bitmap.getHeight();
            }
            AroundBlurRenderer.computeLinearKeyPoints(pointsX, pointsY, center.x, center.y,
                    this.angle, this.innerRadius, this.outerRadius, bitmap.getWidth(), bitmap.getHeight());
            refreshShaders();
            if (withHandler && interactive) {
            }
        }

        return changed;
    }

    /**
     * Takes the gap above innerRadius with no minGap check, so inner 50 and gap 25 give outer 75.
     * It also runs without a bitmap, passing width and height 0.
     */
    public boolean setOuterRadius(float gap, boolean withHandler) {
        boolean changed = outerRadius != innerRadius + gap;
        if (changed) {
            outerRadius = innerRadius + gap;
            callback.setBlurRadius(innerRadius, outerRadius);

            int width = bitmap != null ? bitmap.getWidth() : 0;
            int height = bitmap != null ? bitmap.getHeight() : 0;
            AroundBlurRenderer.computeLinearKeyPoints(pointsX, pointsY, center.x, center.y,
                    this.angle, this.innerRadius, this.outerRadius, width, height);
            refreshShaders();
            if (withHandler && interactive) {
            }
        }
        return changed;
    }
    //endregion

    //region 旋转手势
    private static final float ROTATION_OFFSET = (float) (Math.PI / 30);

    // output boolean magnetic: 是否成功磁吸
    public boolean rotateBy(float radian, boolean withHandler, boolean[] magnetic) {
        // Without a bitmap it returns false and leaves angle alone. Adding radian and wrapping
        // once by π treats a line and its reverse as one direction. Angles within π/30 (6°) of 0
        // or π snap to 0, and those near π/2 snap to π/2; 1.50 rad is 0.071 from π/2 and snaps.
        // magnetic[0] is only ever set true here, so callers pass a fresh array.
        if (bitmap == null) {
            return false;
        }
        boolean changed = radian != 0;
        if (changed) {
            angle += radian;
            if (angle < 0) {
                angle += Math.PI;
            } else if (angle > Math.PI) {
                angle -= Math.PI;
            }
            // 领域吸附
            if ((Math.PI - angle) <= ROTATION_OFFSET) {
                angle = 0;
                magnetic[0] = true;
            } else if (angle <= ROTATION_OFFSET) {
                angle = 0;
                magnetic[0] = true;
            } else if (Math.abs(Math.PI / 2 - angle) <= ROTATION_OFFSET) {
                angle = (float) (Math.PI / 2);
                magnetic[0] = true;
            }
            AroundBlurRenderer.computeLinearKeyPoints(pointsX, pointsY, center.x, center.y,
                    angle, innerRadius, outerRadius, bitmap.getWidth(), bitmap.getHeight());
            refreshShaders();
            if (withHandler && interactive) {

            }
        }
        return changed;
    }

    //endregion
    //endregion

    private RectF bounds = new RectF();

    /**
     * Fills come before outlines so the white strokes sit on top. Mode 0 strokes both circles and
     * mode 1 the four key-point segments; the result is always true.
     */
    @Override
    public boolean draw(Canvas canvas) {
        // All painting is limited to the bitmap rectangle set in setBitmap.
        canvas.clipRect(bounds);
        if (touching || forceShow) {
            if (mode == 0) {
                if (useCirclePaths) {
                    canvas.drawPath(maskPath, circlePaint);
                } else {
                    canvas.drawPath(outerMaskPath, ringPaintA);
                    canvas.drawPath(ringPath, ringPaintB);
                }
            } else if (mode == 1) {
                if (useCirclePaths) {
                    canvas.drawPath(arcPathOne, leftGradientPaint);
                    canvas.drawPath(arcPathTwo, rightGradientPaint);
                } else {
                    canvas.drawPath(arcPathThree, ringPaintA);
                    canvas.drawPath(arcPathFour, ringPaintA);
                    canvas.drawPath(arcPathFive, arcPaintA);
                    canvas.drawPath(arcPathSix, arcPaintB);
                }
            }
        }

        if (touching || forceShow) {
            float dx = drawOffset.getX();
            float dy = drawOffset.getY();
            if (mode == 0) {
                canvas.drawCircle(center.x + dx, center.y + dy, innerRadius, strokePaint);
                canvas.drawCircle(center.x + dx, center.y + dy, outerRadius, strokePaint);
            } else if (mode == 1) {
                canvas.drawLine(pointsX[0] + dx, pointsY[0] + dy, pointsX[1] + dx, pointsY[1] + dy, strokePaint);
                canvas.drawLine(pointsX[2] + dx, pointsY[2] + dy, pointsX[3] + dx, pointsY[3] + dy, strokePaint);
                canvas.drawLine(pointsX[4] + dx, pointsY[4] + dy, pointsX[5] + dx, pointsY[5] + dy, strokePaint);
                canvas.drawLine(pointsX[6] + dx, pointsY[6] + dy, pointsX[7] + dx, pointsY[7] + dy, strokePaint);
            }
        }

        return true;
    }

    /**
     * Marks the touch so that draw shows the overlay and outlines.
     */
    @Override
    public boolean onDown(MotionEvent event, TouchState touchState) {
        touching = true;
        touchInProgress = true;
        return false;
    }

    /**
     * Forwards the blur type to the renderer; the mode field used by draw changes only through
     * setMode.
     */
    public void notifyMode(int id) {
        if (callback != null) {
            callback.setBlurType(id);
        }
    }

    /**
     * Shows the dialog only while the activity is neither finishing nor destroyed; the destroyed
     * check runs only on API 17 and above. Otherwise nothing happens and runnable is not run from
     * here.
     */
    public void animateTo(boolean apply, boolean forceApply, final @Nullable Runnable runnable) {
        if (activity != null && !activity.isFinishing()
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            new BlurTaskDialog(this, activity, false, forceApply, apply, runnable).show2();
        }
    }

    //region 手势

    public int getMinRadius() {
        return minRadius;
    }

    /**
     * 1 − 0.1 = 0.9.
     */
    public float getMaxScaleRatio() {
        return 1 - minScaleRatio;
    }

    /**
     * Half the shorter side, or 0 without a bitmap.
     */
    public float getHalfMinSide() {
        return getMinSide(bitmap) / 2f;
    }

    /**
     * The larger of a tenth of half the shorter side and minGap; a shorter side of 600 gives 30.
     */
    public float getMinOuterGap() {
        float mg = getHalfMinSide() * minScaleRatio;
        mg = mg > minGap ? mg : minGap;
        return mg;
    }

    /**
     * The limit is the whole shorter side, not half of it, and at least minRadius; without a
     * bitmap it is minRadius.
     */
    public float getMaxInnerRadius() {
        float maxR = getMinSide(bitmap);
        return maxR > minRadius ? maxR : minRadius;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stores the base radius for the pinch that onMove computes while two fingers are down.
     */
    @Override
    public boolean onPointerDown(MotionEvent event, TouchState touchState) {
        if (touchState.isMultiTouch()) { // 缩放手势
            lastInnerRadius = innerRadius;
        }
        return false;
    }

    /**
     * Calls animateTo with apply false, forceApply true and a runnable that redraws the preview,
     * then hides the overlay.
     */
    @Override
    public boolean onUp(MotionEvent event, TouchState touchState) {
        animateTo(false, true, () -> getPreview().postInvalidate());

        touching = false;
        touchInProgress = false;
        return false;
    }

    /**
     * With two fingers, rotation (mode 1 only) and scaling can both act on one event. The pinch
     * radius is lastInnerRadius plus half the span change, 100 + (300 − 200) / 2 = 150, floored at
     * minRadius. One finger drags the center, and a canceled or interrupted state changes nothing.
     */
    @Override
    public boolean onMove(MotionEvent event, TouchState touchState) {
        boolean changed = false;
        if (touchState.isMultiTouch()) { // 缩放手势
            if (mode == 1 && touchState.isRotating()) {
                if (!touchState.isCanceled() && !touchState.isInterrupted()) {
                    boolean[] magnetic = new boolean[1];
                    changed = rotateBy(touchState.getRotation(), true, magnetic);
                    if (magnetic[0]) {
                        // After a snap, rotation is switched off in the touch state so the snapped
                        // angle holds.
                        touchState.setRotating(false);
                    }
                }
            }

            if (touchState.isScaling()) {
                if (!touchState.isCanceled() && !touchState.isInterrupted()) {
                    float diff1 = touchState.getCurrentSpan() - touchState.getStartSpan();
                    float radius = lastInnerRadius + diff1 / 2f;
                    radius = radius < minRadius ? minRadius : radius;
                    // The non-short-circuit | makes translateAndScale run even when rotation
                    // already reported a change.
                    changed = changed |
                            translateAndScale(radius, touchState.getDeltaX(), touchState.getDeltaY(), true);
                }
            }
        } else if (touchState.isDragging()) { // 移动手势
            if (!touchState.isCanceled() && !touchState.isInterrupted()) {
                changed = translateCenter(touchState.getDeltaX(), touchState.getDeltaY(), true);
            }
        }
        return changed;
    }

    /**
     * Lifting one of several fingers changes no state.
     */
    @Override
    public boolean onPointerUp(MotionEvent event, TouchState touchState) {
        return false;
    }

    //endregion
}
