/*
 * Keeps one UrlStat per candidate address plus a current index, and decides which address a
 * dispatch result uses. fillResult copies the current entry into a DispatchResult, while
 * reportError and reportSpeed feed failures and throughput back, and either may move the index.
 * When no address is under retryLimit failures, the index becomes -1 and fillResult fails.
 * Extending UrlStat lets its own failCount total errors across all addresses.
 */
package com.renvozo.chaos.selector;

import com.renvozo.chaos.utils.ChaosLog;
import com.renvozo.chaos.dispatcher.DispatchResult;
import com.renvozo.chaos.dispatcher.strategy.DispatchStrategyHolder;
import com.renvozo.chaos.dispatcher.url.UrlBean;

/**
 * 选择可用的URL地址
 */
public class UrlSelector extends UrlStat {
    private UrlBean[] urls;
    private UrlStat[] stats;
    private int currentIndex;
    /**
     * Failures allowed per address; the strategy's value is used, or 3 when that value is zero or
     * negative.
     */
    private int retryLimit;

    public UrlSelector(UrlBean[] beans) {
        this.urls = beans;
        stats = new UrlStat[beans.length];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = new UrlStat();
        }
        currentIndex = 0;
        retryLimit = DispatchStrategyHolder.getStrategy().getMaxRetry();
        if (retryLimit <= 0) {
            retryLimit = 3;
        }
    }

    /**
     * For slow speed (type 2), it moves to the first other address with no failures and no
     * measured speed, else back to address 0 if it is not current and still under the limit, else
     * it stays put. For any other error it takes the first address under the limit. Example: limit
     * 3, fail counts [3,1,0] gives index 1.
     */
    private void pickIndex(int errorType) {
        // errorType 2 表示下载速度过慢
        if (errorType == 2) {
            // 速度过慢时，优先选择其他尚未失败且未测速的线路
            for (int i = 0; i < stats.length; i++) {
                if (i == currentIndex) {
                    continue;
                }
                if (stats[i].failCount == 0 && stats[i].speed <= 0) {
                    currentIndex = i;
                    return;
                }
            }
            // 如果没有找到则优先尝试第一个地址
            if (stats.length > 0 && currentIndex > 0) {
                if (stats[0].failCount < retryLimit) {
                    currentIndex = 0;
                    return;
                }
            }
            return;
        }
        // 失败后选择第一个可用地址
        for (int i = 0; i < stats.length; i++) {
            if (stats[i].failCount < retryLimit) {
                currentIndex = i;
                return;
            }
        }
        // -1 persists: later reportError calls see currentIndex differ from their index and return
        // -1 without re-picking.
        currentIndex = -1;
    }

    /**
     * Counts the failure against index even when it is not current, but only a failure on the
     * current address triggers re-selection. Out-of-range indexes change nothing.
     */
    public int reportError(int index, int errorType) {
        if (index < 0 || index >= stats.length) {
            return currentIndex;
        }
        stats[index].failCount += 1;
        failCount += 1;

        // 非当前地址的不更新当前地址
        if (currentIndex != index) {
            return currentIndex;
        }

        pickIndex(errorType);
        if (currentIndex == -1) {
            ChaosLog.log(0, 1002, index);
        } else if (currentIndex != index) {
            ChaosLog.info("onError index: "+index+" , errorCode : "+errorType);
            ChaosLog.log(2, errorType, currentIndex);
        } else if (errorType != 2) {
            ChaosLog.log(1, errorType, currentIndex);
        }

        return currentIndex;
    }

    /**
     * Returns the index written into result, or -1 and leaves result untouched.
     */
    public int fillResult(DispatchResult result) {
        if (currentIndex < 0) {
            ChaosLog.info("TOP-QUALITY index: "+currentIndex);
            return -1;
        }
        result.setIndex(currentIndex);
        result.setUrl(urls[currentIndex].getUrl());
        result.setReadTimeout(getTimeout(true, currentIndex));
        result.setConnectTimeout(getTimeout(false, currentIndex));
        result.setHost(urls[currentIndex].getHost());

        result.setUrlBean(urls[currentIndex].getParams());
        ChaosLog.info("TOP-QUALITY index: "+currentIndex+" , url: "+urls[currentIndex]);
        return currentIndex;
    }

    /**
     * A positive strategy timeout for the current address's failure count wins. Otherwise the
     * value is 2000 ms, unless index is the last address and no earlier one is under the limit.
     * Example: three addresses, limit 3, index 2, earlier fail counts [3,3] gives 10000.
     */
    public int getTimeout(boolean readTimeout, int index) {
        int timeout = 0;
        if (currentIndex >= 0 && currentIndex < stats.length) {
            int failCount = stats[currentIndex].failCount;
            timeout = readTimeout ?
                    (int)DispatchStrategyHolder.getStrategy().getTimeout(true, failCount) :
                    (int)DispatchStrategyHolder.getStrategy().getTimeout(true, failCount);
        }
        if (timeout > 0) {
            return timeout;
        }
        if (index < urls.length - 1) {
            return 2000;
        }
        for (int i = 0; i < index; i++) {
            if (stats[i].failCount < retryLimit) {
                return 2000;
            }
        }
        // 其他地址都不可用时，给当前地址更长的超时时间
        return 10000;
    }

    /**
     * Samples build up until SpeedMeter yields a value. Speeds under 100 count as slow, any faster
     * reading resets the count, and the third slow reading in a row reports a type-2 error.
     * Returns false when that error moved the current address or index is out of range.
     */
    public boolean reportSpeed(int index, int bytes, long elapsed) {
        if (index < 0 || index >= stats.length) {
            return false;
        }

        int value = stats[index].speedMeter.addSample(bytes, elapsed);
        if (value > 0) {
            stats[index].speed = value;
            if (stats[index].speed >= 100) {
                stats[index].slowCount = 0;
            } else {
                stats[index].slowCount += 1;
                if (stats[index].slowCount >= 3) {
                    stats[index].slowCount = 0;
                    int lastIndex = currentIndex;
                    reportError(index, 2);
                    if (lastIndex != currentIndex) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
