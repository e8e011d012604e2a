/*
 * Turns touch events on an MTGLSurfaceView into pan, pinch zoom, double-tap zoom and long-press
 * gestures on a 2D view transform. onTouch sends each masked action to onTouchDown, onTouchMove,
 * onTouchUp or the second-pointer handlers, which step a TouchMode state machine. Drag and pinch
 * edit the surface view's projection matrix in place, while animations set its scale and
 * translation. Touch pixels are mapped to normalized [-1, 1] coordinates by toWorldX/toWorldY, so
 * the view needs a nonzero size. On release, snapBack calls animateToScale, which projects the
 * quad's corners against the viewport and animates on a background thread back into the allowed
 * range.
 */
package com.renvozo.library.opengl.listener;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.renvozo.library.opengl.MTGLRenderer;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.scale.ScaleUtil;
import com.renvozo.library.util.display.DensityUtils;

public class MTGLBaseListener implements OnTouchListener {
    /** 平移换算系数 */
    private static final float UNIT_SIZE = 0.6666667f;

    /** 判定位移依据 */
    protected float lastScreenX;
    protected float lastScreenY;
    /**
     * Normalized point of the last down or move; onDrag translates by the difference from it and
     * then overwrites it, and a double tap zooms around it because the second tap returns before
     * updating it.
     */
    protected float touchWorldX;
    protected float touchWorldY;
    /**
     * Time of the last accepted down, compared with 400 ms by isRecentTap and with 150 ms by
     * isQuickTap.
     */
    protected long lastTouchTime;

    /**
     * Pixel distance between the two fingers at the previous pinch sample, so each move scales by
     * the ratio of consecutive spans.
     */
    protected float lastSpan;
    /**
     * Normalized finger midpoint at the previous pinch sample, used to pan by the midpoint's
     * movement.
     */
    protected PointF lastMidPoint;
    /**
     * Current normalized midpoint; animateToScale also reuses it as the fixed point when clamping
     * a scale above maxScale.
     */
    protected PointF midPoint;
    /** 触控状态 */
    protected TouchMode touchMode;

    /**
     * Holds the projection matrix, scale and translation; getScale and the apply methods use it
     * without a null check, so it must be set for any gesture.
     */
    protected MTGLSurfaceView surfaceView;
    /**
     * Optional source of the vertex coordinates and model scale; when null, VERTEX_COORDS and a
     * ratio of 1 are used.
     */
    protected MTGLRenderer transformProvider;

    /** 变换中锁定 */
    private boolean animating = false;

    /** 长按事件 */
    private Runnable longClickRunnable = null;
    /**
     * True once the pending long press has been removed; in DRAG mode panning begins only after
     * this is set.
     */
    private boolean longPressCancelled = false;
    /**
     * A long press is scheduled only when this is set.
     */
    private LongPressCallback gestureCallback = null;

    /** 点击判定 */
    private final float touchSlop;
    /** 双击判定 */
    private final int doubleTapSlop;
    private boolean doubleTapEnabled = true;

    /** 可拖动开关 */
    private boolean translateEnabled = true;

    /**
     * Sees every event before this listener handles it; its return value does not affect the
     * result.
     */
    private OnTouchListener externalTouchListener = null;

    /**
     * Upper scale limit: pinching beyond it is damped and release animates back to it.
     */
    private float maxScale = 8f;

    /**
     * The slops are converted from dp to pixels so the thresholds cover the same physical distance
     * on any density: 10 dp of movement cancels a long press, and a second tap within 20 dp on
     * each axis counts as a double tap.
     */
    public MTGLBaseListener(MTGLSurfaceView surfaceView) {
        this.touchMode = TouchMode.NONE;
        this.touchWorldX = 0f;
        this.touchWorldY = 0f;
        this.lastScreenX = 0f;
        this.lastScreenY = 0f;
        this.lastSpan = 1f;
        this.lastMidPoint = new PointF();
        this.midPoint = new PointF();
        this.surfaceView = surfaceView;
        touchSlop = DensityUtils.dip2px(10f);
        doubleTapSlop = DensityUtils.dip2px(20f);
    }

    /**
     * Reads pointer indices 0 and 1, so the event must carry at least two pointers.
     */
    private void updateMidPoint(PointF result, MotionEvent e) {
        //两个触点的屏幕系
        float midX = (e.getX(0) + e.getX(1)) / 2;
        float midY = (e.getY(0) + e.getY(1)) / 2;
        //中点的世界系
        result.set(toWorldX(midX), toWorldY(midY));
    }

    /**
     * A null target or a negative duration finishes at once by running onFinish. Otherwise the
     * difference is split into ScaleUtil.toScaledSize(duration) equal steps, one applied every 8
     * ms on a new thread; e.g. scale 1 to 2.5 over 10 steps adds 0.15 per step.
     */
    private void animateTo(final AnimTarget target, final Runnable onFinish, final boolean lockRender) {
        if (target == null || target.duration < 0) {
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }
        final int steps = ScaleUtil.toScaledSize(target.duration);
        final float dsa = (target.scale - getScale()) / steps;
        final float dsx = (target.transX - getTransX()) / steps;
        final float dsy = (target.transY - getTransY()) / steps;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < steps; i++) {
                    // Stops early, still running onFinish, when rendering is enabled on the
                    // surface or, for lockRender calls, when a double-tap zoom has set animating.
                    if (surfaceView.isRenderEnabled() || (lockRender && animating)) {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                        return;
                    }

                    if (dsa != 0) {
                        applyScale(getScale() + dsa);
                    }
                    if (dsx != 0) {
                        applyTransX(getTransX() + dsx);
                    }
                    if (dsy != 0) {
                        applyTransY(getTransY() + dsy);
                    }
                    requestRender();

                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The exact target values are set after the loop so per-step rounding cannot leave
                // the transform short; onScaleSettled then reports the final scale.
                applyScale(target.scale);
                applyTransX(target.transX);
                applyTransY(target.transY);
                onScaleSettled();
                requestRender();
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }).start();
    }

    /**
     * Euclidean distance in pixels between pointers 0 and 1.
     */
    private float calcSpan(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Posts one reused runnable 400 ms ahead on the view's thread; if it fires before
     * cancelLongClick, it reports the long press and switches to LONG_CLICK, which blocks pinch
     * start and triggers onLongPressRelease on up.
     */
    private void scheduleLongClick() {
        if (surfaceView != null && gestureCallback != null) {
            if (longClickRunnable == null) {
                longClickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        gestureCallback.onLongPress();
                        touchMode = TouchMode.LONG_CLICK;
                    }
                };
            }
            surfaceView.postDelayed(longClickRunnable, 400);
            longPressCancelled = false;
        }
    }

    /**
     * The flag is set even when nothing was posted, so without a callback it stays true after the
     * first gesture and later drags pan without waiting for the slop.
     */
    private void cancelLongClick() {
        if (surfaceView != null) {
            if (longClickRunnable != null) {
                surfaceView.removeCallbacks(longClickRunnable);
            }
        }
        longPressCancelled = true;
    }

    /**
     * A down within 400 ms of the last accepted down and within doubleTapSlop pixels on each axis,
     * a square test rather than a distance, counts as a double tap.
     */
    private boolean isDoubleTap(float screenX, float screenY) {
        if (isRecentTap()
                && Math.abs(lastScreenX - screenX) < doubleTapSlop
                && Math.abs(lastScreenY - screenY) < doubleTapSlop) {
            return true;
        }
        return false;
    }

    private boolean isRecentTap() {
        return (System.currentTimeMillis() - lastTouchTime < 400);
    }

    /**
     * Projects the four quad corners, x,y pairs at indices 0 to 7 of the vertex coordinates,
     * through the given matrix into corner0 to corner3. It reports true when any corner lies
     * inside the [-1, 1] viewport on its side, meaning the image leaves a gap at that edge; e.g.
     * corner0 x of -0.8 is greater than -1, a gap on the left. It must run before the edge
     * helpers, which read the arrays it fills.
     */
    private boolean isOutOfBounds(float[] projection) {
        boolean isOut = false;

        float[] coords = MTGLRenderer.VERTEX_COORDS;

        if (transformProvider != null) {
            coords = transformProvider.getVertexCoords();
        }

        Matrix.multiplyMV(corner0, 0, projection, 0, new float[]{coords[0], coords[1], 0.0f, 1.0f}, 0);
        Matrix.multiplyMV(corner1, 0, projection, 0, new float[]{coords[2], coords[3], 0.0f, 1.0f}, 0);
        Matrix.multiplyMV(corner2, 0, projection, 0, new float[]{coords[4], coords[5], 0.0f, 1.0f}, 0);
        Matrix.multiplyMV(corner3, 0, projection, 0, new float[]{coords[6], coords[7], 0.0f, 1.0f}, 0);

        boolean isE0Out = (corner0[0] > -1.0f) || (corner0[1] > -1.0f);
        boolean isE1Out = (corner1[0] < 1.0f) || (corner1[1] > -1.0f);
        boolean isE2Out = (corner2[0] > -1.0f) || (corner2[1] < 1.0f);
        boolean isE3Out = (corner3[0] < 1.0f) || (corner3[1] < 1.0f);

        if (isE0Out || isE1Out || isE2Out || isE3Out) {
            isOut = true;
        }

        return isOut;
    }

    /**
     * Corners from the most recent isOutOfBounds call, shared with the edge helpers below.
     */
    float[] corner0 = new float[4];
    float[] corner1 = new float[4];
    float[] corner2 = new float[4];
    float[] corner3 = new float[4];

    /**
     * Each helper tests one edge of the last projection: left and bottom from corner0, right and
     * top from corner3.
     */
    private boolean isLeftInside() {return corner0[0] > -1.0f; }
    private boolean isBottomInside() {return corner0[1] > -1.0f; }
    private boolean isRightInside() {return corner3[0] < 1.0f; }
    private boolean isTopInside() {return corner3[1] < 1.0f; }

    private void requestRender() {
        if (surfaceView != null) {
            surfaceView.refreshProjection();
        }
    }

    /**
     * Steps the scale from below 2.5 to 2.5, from below 5 to 5, and otherwise back to 1 with no
     * offset. The translation keeps the tapped point fixed: t' = w - (w - t) / s * s'; e.g. w 0.5,
     * t 0, s 1, target 2.5 gives -0.75. Setting animating blocks snapBack and further double taps
     * until the animation's callback clears it.
     */
    private void doubleTapZoom(float worldX, float worldY) {
        if (surfaceView.isRenderEnabled() || animating) {
            return;
        }
        animating = true;
        AnimTarget target = new AnimTarget();

        if (getScale() < 2.5f) {
            target.scale = 2.5f;
        } else if (getScale() < 5.0f) {
            target.scale = 5.0f;
        } else {
            target.scale = 1f;
        }

        if (target.scale == 1f) {
            target.transX = 0f;
            target.transY = 0f;
        } else {
            target.transX = worldX - (worldX - getTransX()) / getScale() * target.scale;
            target.transY = worldY - (worldY - getTransY()) / getScale() * target.scale;
        }
        // Passes lockRender false because animating is already true here, and with true the loop
        // would stop on its first step.
        animateTo(target, new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, false);
    }

    private void applyScale(float scale) {
        surfaceView.setScale(scale);
    }

    private void applyTransX(float transX) {
        surfaceView.setTransX(transX);
    }

    private void applyTransY(float transY) {
        surfaceView.setTransY(transY);
    }

    public void setTransformProvider(MTGLRenderer transformProvider) {
        this.transformProvider = transformProvider;
    }

    public void setLongPressCallback(LongPressCallback callback) {
        this.gestureCallback = callback;
    }

    public void disableDoubleTap() {
        this.doubleTapEnabled = false;
    }

    public void disableTranslation() {
        this.translateEnabled = false;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * 回弹动画，将缩放和偏移恢复到允许的范围内。
     *
     * @param finishCallback 动画完成回调
     * @param duration       收起动画时长
     */
    public void animateToScale(Runnable finishCallback, int duration) {
        // Falls back to the current translation when neither edge on an axis needs correcting.
        AnimTarget target = new AnimTarget();
        target.duration = duration;
        float destX = getTransX();
        float destY = getTransY();

        // At or below scale 1 the view returns to scale 1 with no offset.
        if (getScale() <= 1.0f) {
            target.scale = 1.0f;
            target.transX = 0.0f;
            target.transY = 0.0f;

        } else {
            // Above maxScale the target keeps midPoint fixed, and a matrix with the target scale
            // and translation is built only so isOutOfBounds fills the corner arrays for the edge
            // tests below.
            if (getScale() > maxScale) {
                target.scale = maxScale;
                destX = midPoint.x - (midPoint.x - getTransX()) / getScale() * maxScale;
                destY = midPoint.y - (midPoint.y - getTransY()) / getScale() * maxScale;

                //将放大矩阵预演计算边界点
                float[] preMatrix = new float[16];
                Matrix.setIdentityM(preMatrix, 0);
                preMatrix[0] = target.scale;
                preMatrix[5] = target.scale;
                preMatrix[12] = destX;
                preMatrix[13] = destY;
                isOutOfBounds(preMatrix);

            } else {
                target.scale = getScale();

                // Within range, a projection that already covers the view finishes at once without
                // animating.
                if (!isOutOfBounds(surfaceView.getProjectionMatrix())) {
                    if (finishCallback != null) {
                        finishCallback.run();
                    }
                    return;
                }
            }

            // Gaps on both sides mean the image is narrower than the view, so it is centered. A
            // right gap aligns the right edge with the view at transX = 1 - scale * ratio, e.g.
            // scale 2 and ratio 1 give -1; a left gap mirrors this; an image no wider than the
            // view is centered.
            if (isLeftInside() && isRightInside()) {
                target.transX = 0.0f;
            } else if (isRightInside()) {
                if (target.scale * getRatioX() > 1.0f) {
                    target.transX = 1.00f - target.scale * getRatioX();
                } else {
                    target.transX = 0.0f;
                }
            } else if (isLeftInside()) {
                if (target.scale * getRatioX() > 1.0f) {
                    target.transX = target.scale * getRatioX() - 1.00f;
                } else {
                    target.transX = 0.0f;
                }
            } else {
                target.transX = destX;
            }

            // Same rule vertically, with the bottom gap handled like the left one and the top like
            // the right.
            if (isTopInside() && isBottomInside()) {
                target.transY = 0.0f;
            } else if (isBottomInside()) {
                if (target.scale * getRatioY() > 1.0f) {
                    target.transY = target.scale * getRatioY() - 1.00f;
                } else {
                    target.transY = 0.0f;
                }
            } else if (isTopInside()) {
                if (target.scale * getRatioY() > 1.0f) {
                    target.transY = 1.00f - target.scale * getRatioY();
                } else {
                    target.transY = 0.0f;
                }
            } else {
                target.transY = destY;
            }
        }

        // lockRender true makes the snap-back stop if a double-tap zoom sets animating.
        animateTo(target, finishCallback, true);
    }

    /**
     * 获取模型缩放后，在x轴上的比率
     *
     * @return 返回模型缩放比例
     */
    protected float getRatioX() {
        float ratio = 1.0f;
        if (transformProvider != null) {
            // Inverse of the model's x scale; e.g. a model scale of 0.5 gives a ratio of 2.
            ratio = 1.0f / transformProvider.getScaleX();
        }
        return ratio;
    }

    /**
     * 获取模型缩放后，在y轴上的比率
     *
     * @return 返回模型缩放比例
     */
    protected float getRatioY() {
        float ratio = 1.0f;
        if (transformProvider != null) {
            ratio = 1.0f / transformProvider.getScaleY();
        }
        return ratio;
    }

    /**
     * 获取当前View的宽度
     *
     * @return 返回View大小的宽度
     */
    protected int getViewWidth() {
        if (surfaceView != null) {
            return surfaceView.getWidth();
        }
        return 0;
    }

    /**
     * 获取当前View的高度
     *
     * @return 返回View大小的高度
     */
    protected int getViewHeight() {
        if (surfaceView != null) {
            return surfaceView.getHeight();
        }
        return 0;
    }

    /**
     * 获取当前设置的缩放比例
     *
     * @return 返回View当前应用的缩放比例
     */
    protected float getScale() {
        return surfaceView.getScale();
    }

    /**
     * 获取当前水平方向的偏移
     *
     * @return 返回当前水平方向的偏移
     */
    protected float getTransX() {
        return surfaceView.getTransX();
    }

    /**
     * 获取当前垂直方向的偏移
     *
     * @return 返回当前垂直方向的偏移
     */
    protected float getTransY() {
        return surfaceView.getTransY();
    }

    /**
     * 由子类提供主动获取用户TouchEvent坐标
     *
     * @param x 需要传递的x
     * @return 返回经计算的实际坐标
     */
    protected float toWorldX(float x) {
        // Maps 0 to width onto -1 to 1; e.g. x 270 at width 1080 gives -0.5.
        return x / getViewWidth() * 2.0f - 1.0f;
    }

    /**
     * 由子类提供主动获取用户TouchEvent坐标
     *
     * @param y 需要传递的y
     * @return 返回经计算的实际坐标
     */
    protected float toWorldY(float y) {
        // Flips the axis so the top edge is 1 and the bottom is -1.
        return 1.0f - y / getViewHeight() * 2.0f;
    }

    /**
     * 相对移动
     *
     * @param event event
     */
    protected void onDrag(MotionEvent event) {
        if (!translateEnabled) {
            return;
        }

        float currX = toWorldX(event.getX());
        float currY = toWorldY(event.getY());
        // Translates the projection matrix in place by the normalized delta scaled for zoom; this
        // step does not call applyTransX or applyTransY.
        Matrix.translateM(surfaceView.getProjectionMatrix(), 0,
                (currX - touchWorldX) / getScale() * UNIT_SIZE,
                (currY - touchWorldY) / getScale() * UNIT_SIZE, 0.0f);
        touchWorldX = currX;
        touchWorldY = currY;

        requestRender();
    }

    protected void onScaleSettled() {}

    /**
     * 是否是快速点击
     *
     * @return true 是快速点击
     */
    protected boolean isQuickTap() {
        return (System.currentTimeMillis() - lastTouchTime < 150);
    }

    /**
     * 手指触屏监听缩放事件
     *
     * @param event event MotionEvent
     */
    protected void onPinchZoom(MotionEvent event) {
        float prevScale = getScale();
        float currSpan = calcSpan(event);
        float scaleFactor = currSpan / lastSpan;
        // Past either limit only a quarter of the change applies; e.g. a factor of 0.8 while
        // shrinking below 1 becomes 0.8 + 0.2 * 0.75 = 0.95.
        if (getScale() < 1f && currSpan < lastSpan) { //缩小的物理阻尼
            scaleFactor = scaleFactor + (1f - scaleFactor) * 0.75f;
        } else if(getScale() > maxScale && currSpan > lastSpan) { //放大的物理阻尼
            scaleFactor = scaleFactor - (scaleFactor - 1f) * 0.75f;
        }
        lastSpan = currSpan;
        Matrix.scaleM(surfaceView.getProjectionMatrix(), 0, scaleFactor, scaleFactor, 0.0f);

        updateMidPoint(midPoint, event);
        float actX = midPoint.x;
        float currX = lastMidPoint.x;
        float actY = midPoint.y;
        float currY = lastMidPoint.y;
        lastMidPoint.x = midPoint.x;
        lastMidPoint.y = midPoint.y;
        // After scaling, pans by how far the finger midpoint moved since the last sample.
        Matrix.translateM(surfaceView.getProjectionMatrix(), 0,
                (actX - currX) / getScale() * UNIT_SIZE,
                (actY - currY) / getScale() * UNIT_SIZE, 0.0f);

        // Recomputes the stored translation around the midpoint, using prevScale read before the
        // matrix change and getScale read after it.
        applyTransX(midPoint.x - (midPoint.x - getTransX()) / prevScale * getScale());
        applyTransY(midPoint.y - (midPoint.y - getTransY()) / prevScale * getScale());

        requestRender();
    }

    /**
     * Records the baseline so the first pinch move compares against the fingers' positions when
     * the second pointer went down.
     */
    protected void startZoom(MotionEvent event) {
        updateMidPoint(lastMidPoint, event);
        lastSpan = calcSpan(event);
    }

    protected void onTouchUp(MotionEvent event) {
        onScaleSettled();
        snapBack();
        // Release is reported only when the long press actually fired.
        if (gestureCallback != null && touchMode == TouchMode.LONG_CLICK) {
            gestureCallback.onLongPressRelease();
        }
        cancelLongClick();
        touchMode = TouchMode.NONE;
    }

    protected void snapBack() {
        if (surfaceView.isRenderEnabled() || animating) {
            return;
        }
        // 200 is the duration passed to animateTo, converted there into a step count.
        animateToScale(null, 200);
    }

    protected void onTouchDown(MotionEvent event) {
        // A double tap zooms around the previous tap's point and returns without recording this
        // tap's position or time, so a third quick tap is timed against the earlier one.
        if (doubleTapEnabled && isDoubleTap(event.getX(), event.getY()) && touchMode != TouchMode.ZOOM) {
            doubleTapZoom(touchWorldX, touchWorldY);
            touchMode = TouchMode.NONE;
            return;
        }
        lastScreenX = event.getX();
        lastScreenY = event.getY();
        touchWorldX = toWorldX(event.getX());
        touchWorldY = toWorldY(event.getY());
        lastTouchTime = System.currentTimeMillis();
        touchMode = TouchMode.DRAG;
        scheduleLongClick();
    }

    protected void onTouchMove(MotionEvent event) {
        if (touchMode == TouchMode.DRAG) {
            // The long press stays pending until the finger moves beyond touchSlop; the reference
            // point is then reset to the current point so the pan does not jump by the slop
            // distance.
            if (!longPressCancelled
                    && (Math.abs(lastScreenX - event.getX()) > touchSlop
                            || Math.abs(lastScreenY - event.getY()) > touchSlop)) {
                cancelLongClick();
                touchWorldX = toWorldX(event.getX());
                touchWorldY = toWorldY(event.getY());
            }
            if (longPressCancelled) {
                onDrag(event);
            }
        } else if (touchMode == TouchMode.ZOOM || touchMode == TouchMode.QUICK_ZOOM) {
            onPinchZoom(event);
        }
    }

    protected void onSecondPointerDown(MotionEvent event) {
        // Once a long press has fired, a second finger does not start a zoom.
        if (touchMode == TouchMode.LONG_CLICK) {
            return;
        }
        touchMode = TouchMode.ZOOM;
        startZoom(event);
        cancelLongClick();
    }

    protected void onSecondPointerUp() {
        // Lifting one of two fingers does not return to DRAG, so the remaining finger does not pan
        // until a new down.
        if (touchMode == TouchMode.ZOOM || touchMode == TouchMode.QUICK_ZOOM) {
            touchMode = TouchMode.NONE;
        }
    }

    public void setExternalTouchListener(OnTouchListener listener) {
        this.externalTouchListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (externalTouchListener != null) {
            externalTouchListener.onTouch(v, event);
        }
        // Masking strips the pointer index so second-pointer actions match their constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            onTouchDown(event);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            onTouchUp(event);
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchMove(event);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            onSecondPointerDown(event);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            onSecondPointerUp();
            break;
        default:
            break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Animation goal; the default duration of 200 is converted to a step count by ScaleUtil.
     */
    private class AnimTarget {
        float scale;
        float transX;
        float transY;
        int duration = 200;
    }

    //触摸状态
    protected enum TouchMode {
        NONE,
        /**
         * The base class never sets LOCK, QUICK_ZOOM or OPERATE; SingleTouchListener does.
         */
        LOCK,
        DRAG,
        ZOOM,
        QUICK_ZOOM,
        OPERATE,
        LONG_CLICK
    }

    /**
     * onLongPress runs from the posted runnable on the view's thread; onLongPressRelease follows
     * on up only if it fired.
     */
    public interface LongPressCallback {
        void onLongPress();
        void onLongPressRelease();
    }
}
