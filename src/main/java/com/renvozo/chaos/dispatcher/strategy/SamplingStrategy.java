/*
 * Declares what a speed sampler reports: maximum concurrency, a bitrate ladder per codec and a
 * sample rate, plus Sample, a chunk count with start and end times.
 */
package com.renvozo.chaos.dispatcher.strategy;

public interface SamplingStrategy {

    /**
     * 返回当前的最大并发数
     */
    public int getMaxConcurrency();

    /**
     * 获取应该请求的梯度
     */
    public int[] getBitrateLadder(String videoCodec);

    /**
     * 获取每次采样率
     */
    public int getSampleRate();

    class Sample {
        /**
         * 每次取多少分片
         */
        int count;

        long startTime;
        long endTime;
    }

}
