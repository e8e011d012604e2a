/*
 * Keeps a queue of download samples with running byte and time totals, drops samples whose end
 * time is more than five minutes old, and reports recent throughput in bits. It also answers
 * per-URL low/high bitrate lookups from a small map keyed by the URL's hash code.
 */
package com.renvozo.chaos.dispatcher.strategy;

import com.renvozo.chaos.utils.ChaosLog;
import com.renvozo.chaos.utils.DataUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 速度监测
 */

public class SpeedMonitor implements SamplingStrategy {

    private long totalBytes = 0;
    private long totalMillis = 0;
    private LinkedList<SamplingStrategy.Sample> samples = new LinkedList<>();
    /**
     * The map keeps insertion order, so when a ninth entry is added the earliest inserted one is
     * removed, capping it at eight entries.
     */
    private final LinkedHashMap<Integer, BitrateLadder> cache = new LinkedHashMap<Integer, SpeedMonitor.BitrateLadder>(8) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, BitrateLadder> eldest) {
            if (size() > 8) {
                return true;
            }
            return false;
        }
    };

    private volatile int count = 0;

    /**
     * Example: a sample that ended at time t counts as expired once the current time passes t +
     * 300000 ms.
     */
    private boolean isExpired(long endTime) {
        if (endTime + 5 * 60 * 1000 < System.currentTimeMillis()) { // 过期时间5min
            return true;
        }
        return false;
    }

    /**
     * Scans only from the head and stops at the first entry that is not expired, subtracting each
     * removed sample from the running totals.
     */
    private void evictExpired() {
        while (samples.size() > 0) {
            SamplingStrategy.Sample head = samples.getFirst();
            if (isExpired(head.endTime)) {
                totalBytes -= head.count;
                totalMillis -= head.startTime;
                samples.removeFirst();
                continue;
            }
            break;
        }
    }

    @Override
    public int getMaxConcurrency() {
        return count;
    }

    @Override
    public int[] getBitrateLadder(String url) {
        // Lookup is by `url.hashCode()`; a URL with no entry yields {0, 0}.
        BitrateLadder s = cache.get(url.hashCode());
        if (s == null) {
            return new int[]{0, 0};
        }
        return new int[]{s.low, s.high};
    }

    @Override
    public int getSampleRate() {
        // Locking on this keeps eviction and the read of both totals together, so the ratio is
        // computed from one consistent state.
        synchronized (this) {
            evictExpired();
            int speed = DataUtils.calcRatio(totalBytes, totalMillis);
            ChaosLog.debug("recent downloadSpeed " + (speed * 8) + "");
            // Multiplying by 8 turns the byte-based ratio into bits.
            return speed * 8; // bit
        }
    }

    private static class BitrateLadder {
        public short low = 0;
        public short high = 0;
    }

}
