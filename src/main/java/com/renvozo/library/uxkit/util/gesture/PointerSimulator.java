/*
 * Injects a synthetic two-finger touch gesture through Instrumentation, sending each event and
 * waiting for it to be handled. The order is first finger down, second finger down, an optional
 * run of moves that step both fingers toward their end points, then second finger up and first
 * finger up. One pair of pointer-property and coordinate arrays is reused for every event, with
 * the coordinates updated in place between sends.
 */
package com.renvozo.library.uxkit.util.gesture;

import android.app.Instrumentation;
import android.graphics.Point;
import android.view.MotionEvent;

public class PointerSimulator {
    private static final String TAG = PointerSimulator.class.getSimpleName();

    /**
     * 模拟双手指滑动事件
     *
     * @param instrumentation 被用作模拟工具
     * @param startTime       双手指操作初始时间
     * @param sMove           是否有滑动操作
     * @param startPoint0     初始0手指位置
     * @param startPoint1     初始1手指位置
     * @param endPoint0       滑动后0手指位置
     * @param endPoint1       滑动后1手指位置
     * @param swipeTime       操作总用时，必须大于 moveInterval
     * @param moveInterval    moveInterval 两个相邻 move事件间的时间间隔
     */
    public static void sendTwoPointerGesture(Instrumentation instrumentation, long startTime, boolean sMove,
                                             Point startPoint0, Point startPoint1, Point endPoint0,
                                             Point endPoint1, int swipeTime, int moveInterval) {
        // Nothing is sent without an instrumentation or a first start point, or when a move is
        // asked for without a first end point.
        if (instrumentation == null || startPoint0 == null || (sMove && endPoint0 == null)) {
            return;
        }

        float currentX0 = startPoint0.x;
        float currentY0 = startPoint0.y;
        float currentX1 = startPoint1.x;
        float currentY1 = startPoint1.y;

        // Ids 0 and 1 stay fixed across all events, which is how each finger keeps its identity
        // through the gesture.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];

        // pointer0
        MotionEvent.PointerProperties pp0 = new MotionEvent.PointerProperties();
        pp0.id = 0;
        pp0.toolType = MotionEvent.TOOL_TYPE_FINGER;

        // pointer1
        MotionEvent.PointerProperties pp1 = new MotionEvent.PointerProperties();
        pp1.id = 1;
        pp1.toolType = MotionEvent.TOOL_TYPE_FINGER;

        pp[0] = pp0;
        pp[1] = pp1;

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
        MotionEvent.PointerCoords pc0 = new MotionEvent.PointerCoords();
        pc0.x = currentX0;
        pc0.y = currentY0;
        pc0.pressure = 1;
        pc0.size = 1;

        MotionEvent.PointerCoords pc1 = new MotionEvent.PointerCoords();
        pc1.x = currentX1;
        pc1.y = currentY1;
        pc1.pressure = 1;
        pc1.size = 1;

        pc[0] = pc0;
        pc[1] = pc1;

        // 第一个点按下，downTime 和 event time 都为 startTime
        instrumentation.sendPointerSync(MotionEvent.obtain(startTime, startTime,
                MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));

        // 双手指：第二个点接触屏幕，第二个 pointer ACTION_POINTER_DOWN，downTime 与 event time 相同
        instrumentation.sendPointerSync(MotionEvent.obtain(startTime, startTime,
                MotionEvent.ACTION_POINTER_DOWN | pp1.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pp, pc, 0, 0, 1, 1, 0, 0,
                0, 0));

        // Each later event advances currentTime by moveInterval, while downTime stays startTime
        // for the whole gesture.
        long currentTime = startTime;

        if (sMove) {
            // The move count is swipeTime / moveInterval in whole steps: 500 and 50 give 10 moves.
            int moveTime = swipeTime / moveInterval;

            // The step is the pixel distance divided by the move count in integer arithmetic.
            // Moving x from 100 to 300 in 10 steps gives 20 per step, and 100 to 305 also gives
            // 20, so the moves reach 300.
            float dX0 = (endPoint0.x - startPoint0.x) / moveTime;
            float dY0 = (endPoint0.y - startPoint0.y) / moveTime;
            float dX1 = (endPoint1.x - startPoint1.x) / moveTime;
            float dY1 = (endPoint1.y - startPoint1.y) / moveTime;

            for (int i = 0; i < moveTime; i++) {
                //event time 不同于 down time.
                currentTime += moveInterval;

                currentX0 += dX0;
                currentY0 += dY0;
                currentX1 += dX1;
                currentY1 += dY1;

                pc0.x = currentX0;
                pc0.y = currentY0;

                pc1.x = currentX1;
                pc1.y = currentY1;

                pc[0] = pc0;
                pc[1] = pc1;

                instrumentation.sendPointerSync(MotionEvent.obtain(startTime, currentTime,
                        MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));

            }
        }

        // The up events use the exact end points, whatever the moves reached.
        pc0.x = endPoint0.x;
        pc0.y = endPoint0.y;
        pc1.x = endPoint1.x;
        pc1.y = endPoint1.y;

        pc[0] = pc0;
        pc[1] = pc1;

        // pointer1 离开屏幕
        currentTime += moveInterval;
        // The action carries pointer index 1, taken from pp1.id, which equals its array index. The
        // second finger therefore lifts while two pointers are still reported.
        instrumentation.sendPointerSync(MotionEvent.obtain(startTime, currentTime,
                MotionEvent.ACTION_POINTER_UP | pp1.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pp, pc, 0, 0, 1, 1, 0, 0,
                0, 0));

        // pointer0 离开屏幕
        currentTime += moveInterval;
        // With a pointer count of 1, only index 0, the first finger, is reported.
        instrumentation.sendPointerSync(MotionEvent.obtain(startTime, currentTime,
                MotionEvent.ACTION_UP, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

}
