/*
 * Shows facial landmark handles over an image and lets the user drag one at a time. Positions are
 * kept in image pixels: setPoints scales normalized input by the bitmap size, and
 * getNormalizedPoints divides back. Each drawing or hit test maps a point to view space through
 * the container's bitmap matrix; drags map back through its inverse. A press selects the nearest
 * handle within 30dp, moves then shift it, and lift or cancel clear it, with listeners told of
 * each change. When a left point of a pair is selected, each redraw moves its right partner by the
 * same offset.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.meitupic.modularbeautify.LandmarkPoint;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.view.MultiFaceBaseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupPointLayer extends MultiFaceTool {
    public static String TAG = "MakeupPointLayer";
    /**
     * Handle sizes are given in dp and converted to pixels once, at construction.
     */
    private final float innerRadius = 3.5f * DensityUtils.getDensityValue(BaseApplication.getApplication());
    private final float outerRadius = 5.0f * DensityUtils.getDensityValue(BaseApplication.getApplication());
    private final float ringStrokeWidth = 1.5f * DensityUtils.getDensityValue(BaseApplication.getApplication());
    private final float lineStrokeWidth= 1.0f * DensityUtils.getDensityValue(BaseApplication.getApplication());
    private String[] pointIds = MakeupPointIds.allPointIds;
    private boolean initialized = false;
    //原始点
    private Map<String, LandmarkPoint> sourcePoints;
    //现有需显示点
    private Map<String, LandmarkPoint> points;
    /**
     * One shared scratch point used by findNearestPoint, movePoint and drawPoints, so none of
     * these may call another while it holds a value in it.
     */
    private LandmarkPoint scratchPoint;
    private boolean useSubset = false;
    /**
     * Every tagged input point in image pixels, keyed by tag; points takes its entries from here.
     */
    private HashMap<String, LandmarkPoint> scaledPoints;
    private HashMap<String, LandmarkPoint> pointCache;
    private Bitmap keypointNormal;
    private Bitmap keypointChecked;
    private Matrix drawMatrix;
    private Paint bitmapPaint;
    private Paint linePaint;
    //感应范围30dp
    private static final float hitRadius = 30.0f * DensityUtils.getDensityValue();
    private LandmarkPoint selectedPoint;
    //选中点备份
    private LandmarkPoint selectedSnapshot = new LandmarkPoint();
    private Handler handler;
    private PressTask pressTask;
    private float touchDownX;
    private float touchDownY;
    /**
     * Position of the last move that passed the minimum-distance check; drag offsets are measured
     * from here.
     */
    private float lastX;
    private float lastY;
    private float moveX;
    private float moveY;
    /**
     * View-space ends of the pair guide, reused on every draw instead of being allocated.
     */
    private LandmarkPoint displayStart = new LandmarkPoint();
    private LandmarkPoint displayEnd = new LandmarkPoint();
    private List<SelectionListener> listeners;

    public MakeupPointLayer(MultiFaceBaseView view) {
        super(view);
        initResources();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Scans every shown point in view space and keeps the closest one, using -1 as the "no
     * candidate yet" marker. The match is dropped if it is more than hitRadius away, so a tap in
     * empty space clears the selection.
     */
    private LandmarkPoint findNearestPoint(float x, float y) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        LandmarkPoint result = null;
        float minDist = -1;
        for (Map.Entry<String, LandmarkPoint> e : points.entrySet()) {
            LandmarkPoint item = e.getValue();
            if (item != null) {
                toViewCoords(scratchPoint, item);
                float dist = this.distance(scratchPoint.getX(), scratchPoint.getY(), x, y);
                if (minDist < 0 || minDist > dist) {
                    minDist = dist;
                    result = item;
                }
            }
        }
        if (minDist > hitRadius) {
            return null;
        }
        return result;
    }

    /**
     * Scales first, then translates so that the scaled bitmap's center lands on (cx, cy). For
     * example, a 20x20 bitmap at scale 0.5 becomes 10x10 and is drawn with its top-left corner at
     * (cx-5, cy-5).
     */
    private void drawBitmapCentered(Canvas canvas, Bitmap bitmap, float cx, float cy, float scale) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        drawMatrix.reset();
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(cx - width * scale / 2, cy - height * scale / 2);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
    }

    /**
     * start and end are already in view coordinates. The guide draws a solid line between them,
     * then a dashed circle centred on start whose radius is their distance. A filled accent dot
     * with a white ring marks end, and a small white ring marks start.
     */
    private void drawPairGuide(Canvas canvas, LandmarkPoint start, LandmarkPoint end) {
        if (points == null || points.size() == 0 || selectedPoint == null) {
            return;
        }
        if (start == null || end == null) {
            return;
        }
        float handleScale = getHandleScale();
        String tag = selectedPoint.getTag();
        if (MakeupPointIds.pairedIdList.contains(tag)) {
            linePaint.setStrokeWidth(lineStrokeWidth);
            linePaint.setColor(Color.WHITE);
            canvas.drawLine(start.getX(), start.getY(), end.getX(), end.getY(), linePaint);

            // Alternating 5px dash and 5px gap; the effect is cleared right after the circle so
            // the rings below stay solid.
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            linePaint.setPathEffect(dashPathEffect);
            linePaint.setStyle(Paint.Style.STROKE);

            float deltaX = start.getX() - end.getX();
            float deltaY = start.getY() - end.getY();
            float radius = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            canvas.drawCircle(start.getX(), start.getY(), radius, linePaint);
            linePaint.setPathEffect(null);

            linePaint.setColor(BaseApplication.getApplication().getResources().getColor(R.color.meitu_beauty__color_ff5b40));
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(end.getX(), end.getY(), outerRadius * handleScale, linePaint);

            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(ringStrokeWidth);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(end.getX(), end.getY(), outerRadius * handleScale, linePaint);
            canvas.drawCircle(start.getX(), start.getY(), innerRadius * handleScale, linePaint);
        }
    }

    /**
     * dx and dy are last minus current finger position, so subtracting them moves the point with
     * the finger: a finger going from x=100 to x=110 gives dx=-10, and the view x grows by 10. The
     * result is then clamped to the bitmap bounds in image pixels.
     */
    private void movePoint(LandmarkPoint point, float dx, float dy) {
        toViewCoords(scratchPoint, point);
        scratchPoint.setPosition(scratchPoint.getX() - dx, scratchPoint.getY() - dy);
        toImageCoords(point, scratchPoint);

        if (point.getX() < 0) {
            point.setX(0);
        } else if (point.getX() > getContainer().getBitmapWidth()) {
            point.setX(getContainer().getBitmapWidth());
        }

        if (point.getY() < 0) {
            point.setY(0);
        } else if (point.getY() > getContainer().getBitmapHeight()) {
            point.setY(getContainer().getBitmapHeight());
        }
    }

    /**
     * Maps image pixels to view pixels with the container's current bitmap matrix; dst and src may
     * be the same object, because src is read before dst is written.
     */
    private void toViewCoords(LandmarkPoint dst, LandmarkPoint src) {
        Matrix matrix = getContainer().getBitmapMatrix();
        float[] arr = new float[2];
        float[] original = new float[2];
        original[0] = src.getX();
        original[1] = src.getY();
        matrix.mapPoints(arr, original);
        dst.setPosition(arr[0], arr[1]);
    }

    /**
     * Replaces any previous selection with the nearest hit, or with null on a miss, and takes a
     * snapshot for pair syncing. Listeners hear about a hit only.
     */
    private void selectAt(float x, float y) {
        selectedPoint = findNearestPoint(x, y);
        selectedSnapshot.copyFrom(selectedPoint);
        if (selectedPoint != null) {
            getContainer().invalidate();
            if (listeners != null && listeners.size() > 0) {
                for (SelectionListener listener : listeners) {
                    listener.onPointSelected();
                }
            }
        }
    }

    /**
     * When one point of a pair is selected, only the pair guide is drawn. Otherwise every point
     * except the selected one gets a normal handle (right-pair points get a filled dot instead),
     * and the selected handle is drawn last so it sits on top.
     */
    private void drawPoints(Canvas canvas) {
        if (points == null || points.isEmpty()) {
            return;
        }
        if (selectedPoint != null && selectedSnapshot != null && MakeupPointIds.pairedIdList.contains(selectedPoint.getTag())) {
            LandmarkPoint left, right;
            String tag = selectedPoint.getTag();
            if (MakeupPointIds.leftPairIds.contains(tag)) {
                left = points.get(tag);
                //正在移动左侧点时, 同步对称点的相应移动
                float currentX = selectedPoint.getX();
                float snapshotX = selectedSnapshot.getX();
                float currentY = selectedPoint.getY();
                float snapshotY = selectedSnapshot.getY();
                // The first left id pairs with the first right id, and the second left id pairs
                // with the second right id.
                if (MakeupPointIds.leftPairIds.get(0).equals(tag)) {
                    right = points.get(MakeupPointIds.rightPairIds.get(0));
                } else {
                    right = points.get(MakeupPointIds.rightPairIds.get(1));
                }
                right.setPosition(
                        right.getX() + (currentX - snapshotX),
                        right.getY() + (currentY - snapshotY)
                );
                selectedSnapshot.setPosition(selectedPoint.getX(), selectedPoint.getY());
            } else {
                right = points.get(tag);
                if (MakeupPointIds.rightPairIds.get(0).equals(tag)) {
                    left = points.get(MakeupPointIds.leftPairIds.get(0));
                } else {
                    left = points.get(MakeupPointIds.leftPairIds.get(1));
                }
            }
            toViewCoords(displayStart, left);
            toViewCoords(displayEnd, right);
            drawPairGuide(canvas, displayStart, displayEnd);
        } else {
            float handleScale = getHandleScale();
            for (Map.Entry<String, LandmarkPoint> e : points.entrySet()) {
                LandmarkPoint item = e.getValue();
                // Matching is by equals, so a point equal to the selected one is skipped here and
                // drawn after the loop with the checked bitmap.
                if (item != null && !item.equals(selectedPoint)) {
                    toViewCoords(scratchPoint, item);
                    //是否为点对中的其中一个点
                    if (MakeupPointIds.rightPairIds.contains(item.getTag())) {
                        linePaint.setPathEffect(null);
                        linePaint.setColor(getContainer().getResources().getColor(R.color.meitu_beauty__color_ff5b40));
                        linePaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(scratchPoint.getX(), scratchPoint.getY(), outerRadius * handleScale, linePaint);
                    } else {
                        drawBitmapCentered(canvas, keypointNormal, scratchPoint.getX(), scratchPoint.getY(), handleScale);
                    }
                }
            }
            if (selectedPoint != null) {
                toViewCoords(scratchPoint, selectedPoint);
                // Drawn at a fixed scale of 1, unlike the zoom-dependent scale used for the other
                // handles.
                drawBitmapCentered(canvas, keypointChecked, scratchPoint.getX(), scratchPoint.getY(), 1.0f);
            }
        }
    }

    /**
     * Inverse of toViewCoords: maps view pixels back to image pixels with the container's inverse
     * image matrix.
     */
    private void toImageCoords(LandmarkPoint dst, LandmarkPoint src) {
        Matrix m = getContainer().getImageInvertMatrix();
        float[] arr = new float[2];
        float[] original = new float[2];
        original[0] = src.getX();
        original[1] = src.getY();
        m.mapPoints(arr, original);
        dst.setPosition(arr[0], arr[1]);
    }

    private void initResources() {
        keypointNormal = BitmapFactory.decodeResource(getContainer().getResources(), R.drawable.meitu_makeup__weitiao_keypoint_normal);
        // Only the normal handle is resized; the checked handle keeps its resource size.
        keypointNormal = BitmapHelper.scaleBitmap(keypointNormal, 20, 20, true, true);
        keypointChecked = BitmapFactory.decodeResource(getContainer().getResources(), R.drawable.meitu_makeup__weitiao_keypoint_keypoint_check);
        pointCache = new HashMap<>();
        scratchPoint = new LandmarkPoint();
        drawMatrix = new Matrix();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setFilterBitmap(true);
        handler = new Handler();
    }

    /**
     * Listeners are told only if a point was actually selected. Any pending press task is also
     * removed, so a delayed selectAt cannot bring the selection back.
     */
    private void clearSelection() {
        if (selectedPoint != null) {
            selectedPoint = null;
            if (listeners != null && listeners.size() > 0) {
                for (SelectionListener listener : listeners) {
                    listener.onPointCleared();
                }
            }
            getContainer().invalidate();
        }
        if (pressTask != null) {
            handler.removeCallbacks(pressTask);
            pressTask = null;
        }
    }

    /**
     * Handles grow as the view zooms out, up to a cap, and are then halved. Zoom 0.5 gives
     * 1/0.5=2, halved to 1. Zoom 0.2 gives 5, capped at 2.5, halved to 1.25. Zoom 2 gives 0.5,
     * halved to 0.25.
     */
    private float getHandleScale() {
        float scale = 1;
        float canvasScale = 1.0f / getContainer().getScale();
        if (canvasScale <= 2.5f) {
            scale *= canvasScale;
        } else {
            scale *= 2.5f;
        }
        return scale / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawPoints(canvas);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                lastX = touchDownX;
                lastY = touchDownY;
                selectAt(touchDownX, touchDownY);
                // The checks run in this order. Because faceContourIds shares tags with eyebrowIds
                // and eyeIds (for example "33" and "44"), those tags log through the first branch.
                if (selectedPoint != null && containsId(MakeupPointIds.faceContourIds, selectedPoint.getTag())) {
                    //统计美妆操作部位 - 眉毛
                    EventLogger.logEvent(AnalyticsConfig.EVENT_MAKEUP_PART, "\u90e8\u4f4d", "\u7709\u6bdb");
                } else if (selectedPoint != null && (containsId(MakeupPointIds.eyebrowIds, selectedPoint.getTag()) || containsId(MakeupPointIds.eyeIds, selectedPoint.getTag()))) {
                    //统计美妆操作部位 - 眼睛
                    EventLogger.logEvent(AnalyticsConfig.EVENT_MAKEUP_PART, "\u90e8\u4f4d", "\u773c\u775b");
                } else if (selectedPoint != null && containsId(MakeupPointIds.mouthIds, selectedPoint.getTag())) {
                    //统计美妆操作部位 - 嘴巴
                    EventLogger.logEvent(AnalyticsConfig.EVENT_MAKEUP_PART, "\u90e8\u4f4d", "\u5634\u5df4");
                }
                break;
            // These cases fall through, so clearSelection may run up to three times. After the
            // first call selectedPoint is null, so the later calls neither notify nor invalidate.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.clearSelection();
            case MotionEvent.ACTION_CANCEL:
                this.clearSelection();
            case MotionEvent.ACTION_UP:
                this.clearSelection();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                // Small moves are dropped without updating lastX/lastY, so they add up until the
                // total passes getMinMoveDis; the drag then moves by the whole distance.
                if (com.renvozo.util.GeometryUtils.distance(moveX, lastX, moveY, lastY) < getContainer().getMinMoveDis()) {
                    break;
                }
                if (selectedPoint != null) {
                    movePoint(selectedPoint, lastX - moveX, lastY - moveY);
                    getContainer().invalidate();
                }
                lastX = moveX;
                lastY = moveY;
                break;
        }
    }

    /**
     * The list is created on first use. Adding the same listener twice makes it receive each event
     * twice.
     */
    public void addListener(SelectionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Input positions are normalized: an x of 0.5 on an 800px-wide bitmap becomes 400.
     * sourcePoints is stored even when scaling is skipped. If the bitmap has no size yet, the
     * shown points keep their old values.
     */
    public void setPoints(Map<String, LandmarkPoint> points) {
        this.sourcePoints = points;
        if (points == null) {
            return;
        }
        if (this.points == null) {
            this.points = new HashMap<>();
        }
        float width = getContainer().getBitmapWidth();
        float height = getContainer().getBitmapHeight();
        if (width == 0 || height == 0) {
            return;
        }
        scaledPoints = new HashMap<>();
        for (Map.Entry<String, LandmarkPoint> e : points.entrySet()) {
            LandmarkPoint p = e.getValue();
            // Untagged or null input points are dropped, because the tag is the map key.
            if (p != null && !TextUtils.isEmpty(p.getTag())) {
                LandmarkPoint item = new LandmarkPoint();
                item.setPosition(p.getX() * width, p.getY() * height);
                item.setTag(p.getTag());
                scaledPoints.put(p.getTag(), item);
            }
        }
        if (!useSubset) {
            // Each id in pointIds gets an entry; an id missing from the input maps to null, and
            // the draw and hit-test loops skip nulls.
            for (int i = 0; i < pointIds.length; i++) {
                LandmarkPoint item = scaledPoints.get(pointIds[i]);
                this.points.put(pointIds[i], item);
            }
        } else {
            for (int i = 0; i < pointIds.length; i++) {
                LandmarkPoint item = scaledPoints.get(pointIds[i]);
                this.points.put(pointIds[i], item);
            }
        }
    }

    public void setUseSubset(boolean use) {
        this.useSubset = use;
    }

    /**
     * Linear search over a list view of the array; a null tag matches only if the array holds
     * null.
     */
    public boolean containsId(String[] ids, String tag) {
        List<String> idsList = (Arrays.asList(ids));
        if (idsList.contains(tag)) {
            return true;
        }
        return false;
    }

    /**
     * Returns fresh copies in the 0..1 range, the inverse of setPoints: 400 on an 800px width
     * gives 0.5. The result is empty if there are no points or the bitmap has no size, and null
     * entries are left out.
     */
    public HashMap<String, LandmarkPoint> getNormalizedPoints() {
        HashMap<String, LandmarkPoint> result = new HashMap<>();
        if (points == null || points.isEmpty()) {
            return result;
        }
        float width = getContainer().getBitmapWidth();
        float height = getContainer().getBitmapHeight();
        if (width == 0 || height == 0) {
            return result;
        }
        for (Map.Entry<String, LandmarkPoint> e : points.entrySet()) {
            String key = e.getKey();
            LandmarkPoint origin = e.getValue();
            if (origin != null) {
                LandmarkPoint dst = new LandmarkPoint(origin.getX() / width, origin.getY() / height);
                dst.setTag(origin.getTag());
                result.put(key, dst);
            }
        }
        return result;
    }

    public interface SelectionListener {
        void onPointSelected();

        void onPointCleared();
    }

    /**
     * Runs a selection at a stored view position through its owner; clearSelection removes it from
     * the handler if it is pending.
     */
    private class PressTask implements Runnable {
        MakeupPointLayer owner;
        private PointF point;

        @Override
        public void run() {
            if (point != null) {
                owner.selectAt(point.x, point.y);
            }
        }
    }
}
