/*
 * Declares the contract for a download dispatch strategy, together with DispatchConfig, the
 * defaults such a strategy can work from. An implementation gets a Context, a ConnectionFactory, a
 * disable flag and a strategy server URL through init. It receives the download plan and the
 * server links through applyPlan and selectUrls, and answers getters for chunk size, interval,
 * sampling rate, timeouts, retries, switch delay, preload window and codec. DispatchConfig holds
 * global fields plus four NetworkPolicy objects, for Wi-Fi, mobile, retry and backup traffic.
 */
package com.renvozo.chaos.dispatcher.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.chaos.StrategyConfig;
import com.renvozo.chaos.http.ConnectionFactory;
import com.renvozo.chaos.dispatcher.url.UrlBean;
import com.renvozo.chaos.dispatcher.url.VideoParams;

import java.util.LinkedList;

public interface DispatchStrategy {

    /**
     * 初始化策略
     *
     * @param factory     连接工厂
     * @param strategyUrl 策略服务器
     * @see ConnectionFactory
     */
    void init(Context context, ConnectionFactory factory, boolean disable, String strategyUrl);


    /**
     * @param totalSize  下载的视频大小
     * @param speedGroup 下载速度
     */
    void applyPlan(int type, int totalSize, UrlBean[] beans, int[] speedGroup);


    /**
     * 选择合适的视频链接
     *
     * @param videoParams 码率和编码
     * @param beans       推送链接
     */
    void selectUrls(VideoParams videoParams, UrlBean[] beans);

    /**
     * 策略返回的分片大小
     */
    long getChunkSize();

    /**
     * 策略返回的最小频率间隔
     */
    long getInterval();

    /**
     * 策略返回的采样频率,当前统计多少个分片作为一段采样分段
     */
    int getRate();

    /**
     * 策略返回的链接超时时间
     */
    long getTimeout(boolean isWifi, int selectType);

    /**
     * 策略返回的总线程数
     */
    int getMaxRetry();

    /**
     * 获取每隔多少毫秒切换
     */
    long getDelay(boolean isWifi, int times);

    /**
     * 预加载窗口
     */
    long getWindow();

    String getVideoCodec();

    class DispatchConfig {

        /**
         * 当前的编码
         */
        public String videoCodec = "H264";

        /**
         * 采样率
         */
        public int rate = 2;

        /**
         * 调度到几个备用节点
         */
        public int retry = 5;

        /**
         * 当前使用的调度策略
         */
        public int mode = 0;

        /**
         * 是否在有备用节点的情况下，使用IP下载
         */
        public boolean forceRetry = false;

        /**
         * 是否在IP直连的情况下，用wifi优先
         */
        public boolean preferWifi = false;

        //默认的超时参数
        public long connectTimeout = 1200;
        public long readTimeout = 1000;


        /**
         * Wi-Fi and retry use the no-arg constructor and keep the 2000/2000 connect/read defaults,
         * while mobile and backup get 3000 connect and 5000 read.
         */
        public NetworkPolicy wifiPolicy = new NetworkPolicy();
        public NetworkPolicy mobilePolicy = new NetworkPolicy(3000, 5000);
        public NetworkPolicy retryPolicy = new NetworkPolicy();
        public NetworkPolicy backupPolicy = new NetworkPolicy(3000, 5000);


        public static class NetworkPolicy {
            public int limit = 300; //单个http限速

            /**
             * Evaluates to 2,097,152.
             */
            public long maxSize = 2 * 1024 * 1024; //每次请求的最大内容容量
            public long connectTimeout = 2000; //连接超时
            public long readTimeout = 2000; //读取数据超时

            public int maxRetry = 3; //最大重试次数
            public int mode = 0; //重试模式

            /**
             * Evaluates to 524,288, a quarter of maxSize.
             */
            public long chunkSize = 512 * 1024; //分片大小
            public long interval = 1000; //分片请求间隔
            public int threads = 5;//下载线程数

            /**
             * Comma-separated inclusive ranges of hours: "8-10,20-22" allows 8, 9, 10, 20, 21 and
             * 22. Only isHourAllowed reads it.
             */
            public String hourRanges = "0-23";
            /**
             * Hours expanded from hourRanges, filled on demand by isHourAllowed and not rebuilt
             * while the list holds entries.
             */
            private volatile LinkedList<Integer> allowedHours = new LinkedList<>();


            public NetworkPolicy() {
            }

            public NetworkPolicy(long connectTimeout, long readTimeout) {
                this.connectTimeout = connectTimeout;
                this.readTimeout = readTimeout;
            }

            public boolean isModeTwo() {
                if (mode == 2) {
                    return true;
                }
                return false;
            }

            public boolean isModeZero() {
                if (mode == 0) {
                    return true;
                }
                return false;
            }

            /**
             * Expands hourRanges into allowedHours on the first call that finds the list empty,
             * then answers by membership; with the default "0-23" every hour from 0 to 23 passes.
             */
            public boolean isHourAllowed(int hour) {

                if (allowedHours.isEmpty() && !TextUtils.isEmpty(hourRanges)) {
                    String[] ranges = hourRanges.split(",");

                    for (String ran : ranges) {
                        String[] minuteRange = ran.split("-");
                        // A part without exactly one dash, such as "5" or "1-2-3", is skipped; if
                        // nothing parses, the list stays empty and parsing repeats on the next
                        // call.
                        if (minuteRange.length == 2) {
                            // Both bounds are parsed before any hour is added, so a non-numeric
                            // bound such as "a-5" drops the whole range with no partial fill; a
                            // min above max adds nothing.
                            try {
                                int min = Integer.valueOf(minuteRange[0]);
                                int max = Integer.valueOf(minuteRange[1]);
                                for (int i = min; i <= max; i++) {
                                    allowedHours.push(i);
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
                return allowedHours.contains(hour);
            }

        }

        public boolean isModeOne() {
            if (mode == 1) {
                return true;
            }
            return false;
        }

        public boolean isModeZero() {
            if (mode == 0) {
                return true;
            }
            return false;
        }

        /**
         * 当前编码是否支持
         */
        public boolean isCodecSupported() {
            // The answer comes only from StrategyConfig.isH265 applied to videoCodec.
            return StrategyConfig.isH265(videoCodec);
        }

        @Override
        public String toString() {
            // Prints only codec, rate, retry and mode; the timeouts and the network policies are
            // left out.
            return "{videoCodec:" + videoCodec +
                    ",rate:" + rate +
                    ",retry:" + retry +
                    ",mode:" + mode + "}";
        }
    }

}
