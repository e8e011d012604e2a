/*
 * Collects per-frame samples for each combination of three realtime effect flags. Each combination
 * gets one int that packs a frame count and a running sum. reportFps turns each slot into an
 * average, logs the averages of 30 or less, and then empties the store.
 */
package com.renvozo.app.meitucamera.utils;

import android.util.SparseIntArray;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.camera.settings.CameraSettings;

import java.util.HashMap;

/**
 *
 * 帧率统计
 *
 */
public class CameraFpsRecorder {
	private SparseIntArray fpsCounts = new SparseIntArray();

    public void clear() {
        fpsCounts.clear();
    }

    public void recordFrame(boolean realtimeBubble, boolean realTimetracker, boolean realTimeShaking, int size) {
        // Builds a 3-bit key with bubble as bit 2, tracker as bit 1 and shaking as bit 0, so
        // bubble plus shaking gives 0b101 = 5.
        int index = (realtimeBubble ? 1 << 2 : 0) |
                (realTimetracker ? 1 << 1 : 0) |
                        (realTimeShaking ? 1 : 0);
        // 高8位为次数，低24位为累加值
        int value = fpsCounts.get(index);
        // Counting stops at 63 frames per key. For example, slot 0x02000030 holds 2 frames whose
        // samples sum to 48.
        if ((value >> 24) == 0b00111111) {
            return;
        }
        fpsCounts.put(index, value + (1 << 24) + size);
    }

	public void reportFps() {
        if (fpsCounts == null || fpsCounts.size() == 0) {
            return;
        }
		HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < fpsCounts.size(); i++) {
            int flags = fpsCounts.keyAt(i), value = fpsCounts.valueAt(i);
            int count = value >> 24;
			if (count > 0) {
				// Shifting left and then right by 8 drops the count byte and leaves the sum; 48
				// over 2 frames averages 24.
				int fps = value << 8 >> 8, averageFps = fps / count;
				Debug.log("FragmentCamera", "averageFps:" + averageFps);
                if (averageFps <= 30) {
                    // Setting bit 3 keeps leading zeros before the first character is cut off:
                    // flags 1 gives "1001", reported as key 帧数_001.
                    String key = Integer.toBinaryString((1 << 3) | flags);
					if (key.length() > 1) {
						key = key.substring(1);
					}
					key = "帧数_" + key;
					map.put(key, String.valueOf(averageFps));
				}
			}
		}
        if (map.size() > 0) {
            if (CameraPrefs.isHighEndDevice()) {
                String value;
                if (CameraSettings.previewQuality.getIntValue() == 1) {
                    value = "高清";
                } else {
                    value = "普通";
                }
                map.put("画质设置", value);
            }
            EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_OUTPUT_FPS, map);
        }
		fpsCounts.clear();
	}
}
