package com.renvozo.app.meitucamera.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Double taps: the second down is compared with the first tap's own down. Swipes go the finger's way. */
@RunWith(RobolectricTestRunner.class)
public class GestureDetectorProTest {
    private final long start = SystemClock.uptimeMillis();

    private void tap(GestureDetectorPro detector, long at, float x, float y) {
        detector.onTouchEvent(MotionEvent.obtain(start + at, start + at, MotionEvent.ACTION_DOWN, x, y, 0));
        detector.onTouchEvent(MotionEvent.obtain(start + at, start + at + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsFarApartAreNoDoubleTapAndANearOneComparesWithTheFirstDown() {
        final List<Float> firstDownX = new ArrayList<>();
        GestureDetectorPro.GestureListener listener = (GestureDetectorPro.GestureListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {GestureDetectorPro.GestureListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onDoubleTapCheck")) {
                        firstDownX.add(((MotionEvent) args[0]).getX());
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        GestureDetectorPro detector = new GestureDetectorPro(RuntimeEnvironment.getApplication(), listener);
        tap(detector, 0, 10, 10);
        tap(detector, 100, 300, 300);
        assertEquals(0, firstDownX.size());
        tap(detector, 200, 302, 302);
        assertEquals(1, firstDownX.size());
        assertEquals(300f, firstDownX.get(0), 0f);
    }

    @Test
    public void flingTowardTheTopIsASwipeUp() {
        final List<String> swipes = new ArrayList<>();
        GestureDetectorPro.GestureListener listener = (GestureDetectorPro.GestureListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {GestureDetectorPro.GestureListener.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("onSwipe")) {
                        swipes.add(method.getName());
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        GestureDetectorPro detector = new GestureDetectorPro(RuntimeEnvironment.getApplication(), listener);
        detector.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 500, 0));
        detector.onTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        detector.onTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        detector.onTouchEvent(MotionEvent.obtain(start, start + 30, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(Arrays.asList("onSwipeUp"), swipes);
    }
}
