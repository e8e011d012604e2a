/*
 * Drops frames whose time falls inside configured skip ranges and shifts later timestamps back by
 * the total length of the ranges already passed. isReady walks the ranges with a cursor that only
 * moves forward, so times must arrive nondecreasing and ranges must be in ascending order.
 * nextTime subtracts only what isReady has accumulated so far.
 */
package com.renvozo.library.camera.component.videorecorder.timestamp;

import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.timing.TimeSource;

import java.util.ArrayList;

public class SkipTimeStamper extends TimeSource {
    private ArrayList<MTVideoRecorder.SkipTimeValue> skipRanges;
    private long totalSkipTime;
    private int currentRangeIndex = 0;
    private MTVideoRecorder.SkipTimeValue currentRange;

    public SkipTimeStamper(ArrayList<MTVideoRecorder.SkipTimeValue> skipRanges) {
        this.skipRanges = skipRanges;
    }

    @Override
    public long nextTime(long inputTimeNs) {
        return inputTimeNs - totalSkipTime;
    }

    @Override
    public boolean isReady(long inputTimeNs) {
        float second = inputTimeNs / 1000000F;
        // Example: with range [1, 3], input 4,000,000 gives 4, which is past the end, so the
        // cursor advances and 2,000,000 is added to totalSkipTime. The loop then ends and returns
        // true, and nextTime yields 2,000,000.
        while (currentRangeIndex < skipRanges.size()) {
            currentRange = skipRanges.get(currentRangeIndex);
            if (second >= currentRange.getStartTime() && second <= currentRange.getEndTime()) {
                CameraLog.debug("SkipTimeStamper", "skip current time:" + second);
                return false;
            } else if (second > currentRange.getEndTime()) {
                currentRangeIndex++;
                totalSkipTime += (currentRange.getEndTime() - currentRange.getStartTime()) * 1000000F;
                CameraLog.debug("SkipTimeStamper", "Total Skip Time:" + totalSkipTime);
            } else if (second < currentRange.getStartTime()) {
                return true;
            }
        }
        return true;
    }
}
