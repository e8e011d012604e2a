/*
 * Downloads a JSON dispatch strategy in the background, along the chain `init` →
 * `requestStrategyAsync` → `FetchStrategyTask` → `fetchStrategy` → `parseStrategy`. A successful
 * parse replaces the shared `config` field, which every getter reads. The network getters choose
 * one of four `NetworkPolicy` entries by Wi-Fi state and by whether the current hour is in the
 * range of the "high" policy. Retry delays and timeouts back off from a base value and are clamped
 * to 1–20 s. For playback, `applyStrategy` parses each `UrlBean`'s "bitrate-codec" keys, filters
 * them by codec, and runs three selection policies in order until one accepts. It then rewrites
 * the beans' URLs to the chosen segment.
 */
package com.renvozo.chaos.dispatcher.strategy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.chaos.StrategyConfig;
import com.renvozo.chaos.http.ConnectionFactory;
import com.renvozo.chaos.http.HttpFetcher;
import com.renvozo.chaos.http.HttpUrlConnectionFactory;
import com.renvozo.chaos.utils.ChaosLog;
import com.renvozo.chaos.utils.DataUtils;
import com.renvozo.chaos.utils.DeviceInfo;
import com.renvozo.chaos.dispatcher.url.Segment;
import com.renvozo.chaos.dispatcher.url.UrlBean;
import com.renvozo.chaos.dispatcher.url.VideoParams;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 处理策略请求及解析
 */
public class StrategyImpl implements DispatchStrategy {

    private static final String TAG = "StrategyImpl";
    /**
     * Starts with `DispatchConfig` defaults and is replaced as a whole by `parseStrategy` only
     * when a response parses successfully.
     */
    private DispatchConfig config = new DispatchConfig();
    /**
     * Built lazily by `getPolicies`; the order of the list decides which policy gets the first
     * chance to accept.
     */
    private LinkedList<SelectionPolicy> policies;
    private Context context;
    /**
     * Sent to the strategy server as the ab_codes request parameter.
     */
    private String abCodes = "";

    /**
     * Reads index 1 for "H264" and index 0 for any other codec, and returns 0 when the array is
     * null or shorter than two. Example: {300, 0} with "H265" gives 300.
     */
    private int bitrateForCodec(int[] bitrates, String codec) {
        if (bitrates == null || bitrates.length < 2) {
            return 0;
        }
        if ("H264".equals(codec)) {
            return bitrates[1];
        } else {
            return bitrates[0];
        }
    }

    /**
     * Codec match ignores case, and only a strictly greater bitrate replaces the current best, so
     * the first of equal maxima is kept. Returns null when no entry matches.
     */
    private VideoParams findHighestBitrate(List<VideoParams> list, String codec) {
        VideoParams max = null;
        for (VideoParams params : list) {
            if (codec.equalsIgnoreCase(params.codec)) {
                if (max == null) {
                    max = params;
                } else if (params.bitrate > max.bitrate) {
                    max = params;
                }
            }
        }
        return max;
    }

    /**
     * A field whose key is missing keeps its `DispatchConfig.NetworkPolicy` default.
     */
    private DispatchConfig.NetworkPolicy parseNetworkConfig(JSONObject object) {
        DispatchConfig.NetworkPolicy policy = new DispatchConfig.NetworkPolicy();
        policy.limit = object.optInt("BufferFrames", policy.limit);
        policy.maxSize = object.optLong("BytesDownloadOnce", policy.maxSize); // 回调窗口大小
        policy.connectTimeout = object.optLong("ConnectTimeout", policy.connectTimeout);
        policy.readTimeout = object.optLong("SocketTimeout", policy.readTimeout);
        policy.maxRetry = object.optInt("Retry", policy.maxRetry);
        policy.mode = object.optInt("RetryStrategy", policy.mode);
        policy.hourRanges = object.optString("TimeRange", policy.hourRanges);
        // Any retry mode other than 0, 1 or 2 falls back to 0.
        if (policy.mode != 2
                && policy.mode != 1
                && policy.mode != 0) {
            policy.mode = 0;
        }

        policy.chunkSize = object.optLong("PreDownloadBytes", policy.chunkSize); // 预下载的大小
        policy.threads = object.optInt("PreDownloadQueue", policy.threads); // 预下载并发数
        policy.interval = object.optLong("PreDownloadTimeout", policy.interval); // 预下载超时
        return policy;
    }

    /**
     * In range, Wi-Fi uses `retryPolicy` ("high") and mobile uses `backupPolicy` ("high-normal");
     * out of range, Wi-Fi uses `wifiPolicy` ("default") and mobile uses `mobilePolicy`
     * ("default-normal").
     */
    private DispatchConfig.NetworkPolicy selectNetworkConfig(boolean isWifi, boolean inTimeRange) {
        if (inTimeRange) {
            return isWifi ? config.retryPolicy : config.backupPolicy;
        }
        return isWifi ? config.wifiPolicy : config.mobilePolicy;
    }

    /**
     * A null or empty map leaves the URL unchanged. Otherwise "?" is added and pairs are joined
     * with "&", with values URL-encoded and keys left as they are. A pair whose encoding throws is
     * left out.
     */
    private String buildStrategyUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        boolean firstPair = true;
        if (params != null && params.size() > 0) {
            builder.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!firstPair) {
                    builder.append("&");
                } else {
                    firstPair = false;
                }
                try {
                    builder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
                } catch (Throwable e) {
                }
            }
        }
        String connectUrl = builder.toString();
        ChaosLog.debugWithTag(TAG, "Strategy full url: " + connectUrl);
        return connectUrl;
    }

    /**
     * `h265Count` is incremented for every H265 option kept, so the caller can tell whether any
     * H265 choice remains.
     */
    private LinkedList<VideoParams> collectBitrateOptions(UrlBean urlBean, boolean sameOptions, boolean canSupportH265,
                                                          AtomicInteger h265Count) {
        HashMap<String, String> data = urlBean.getBitrate();
        LinkedList<VideoParams> result = new LinkedList<>();
        if (data != null && !data.isEmpty()) {
            Set<String> bitrateKeys = data.keySet();
            for (String bitrateKey : bitrateKeys) {
                VideoParams params = new VideoParams();
                params.extra = bitrateKey;
                // Example: "800-H264" gives bitrate 800 and codec "H264". `extra` keeps the whole
                // key so `applyBitrate` can look the segment up again.
                String[] split = bitrateKey.split("-");
                if (split.length < 2) {
                    ChaosLog.debugWithTag(TAG, "Could not parse video bitrate! bitrateKey: " + bitrateKey);
                    continue;
                }
                try {
                    params.bitrate = Integer.valueOf(split[0]);
                    params.codec = split[1];
                } catch (Throwable e) {
                    ChaosLog.debugWithTag(TAG, "Could not parse video bitrate! bitrateKey: " + bitrateKey);
                    continue;
                }
                // H265 entries are kept only when `sameOptions` is true, and other codecs only
                // when `canSupportH265` is true. `selectBitrates` passes its H265 and H264 flags
                // in those two positions.
                if (StrategyConfig.isH265(params.codec)) {
                    if (!sameOptions) {
                        continue;
                    } else {
                        h265Count.getAndIncrement();
                    }
                } else {
                    if (!canSupportH265) {
                        continue;
                    }
                }
                result.add(params);
            }
            // A null or empty bitrate map yields an empty list, never null.
            return result;
        }
        return result;
    }

    /**
     * On Honeycomb and later the task runs on the shared thread pool rather than the serial
     * executor. A failure to start the task is only logged, and `config` keeps its defaults.
     */
    private void requestStrategyAsync(ConnectionFactory factory, boolean isHttps) {
        FetchStrategyTask requestTask = new FetchStrategyTask(factory);
        String url = StrategyConfig.getStrategyUrl(isHttps);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                requestTask.execute(url);
            }
        } catch (Throwable e) {
            ChaosLog.errorWithCause(TAG, "Put request task into task fail.", e);
        }
    }

    private void applyBitrate(UrlBean urlBean, VideoParams params) {
        String segment = urlBean.getBitrate().get(params.extra);
        if (segment == null || segment.isEmpty()) {
            urlBean.setParams((VideoParams) null);
            return;
        }
        String base = urlBean.getUrlPrefix();
        if (!urlBean.getUrlPrefix().endsWith("/")) { // 拼接路径前缀
            base = base + "/";
        }
        base = base + segment;
        ChaosLog.debugWithTag(TAG, "Best bitrate video : " + base);
        params.url = base;
        urlBean.setParams(params);
        urlBean.setUrl(base);
    }

    private DispatchConfig.NetworkPolicy getNetworkConfig(boolean isWifi) {
        return selectNetworkConfig(isWifi, isWithinTimeRange(isWifi));
    }

    /**
     * The literal string "null" means keep the current codes and report no change. Two empty
     * values count as unchanged; otherwise the codes count as changed unless they are equal
     * ignoring case.
     */
    private boolean updateAbCodes(String newAbcodes) {
        if ("null".equals(newAbcodes)) { // 不修改abcode
            return false;
        }
        boolean updated = false;
        if (TextUtils.isEmpty(abCodes) && TextUtils.isEmpty(newAbcodes)) {
            // 都是空值，不认为有改变
        } else {
            updated = true;
            if (abCodes != null && abCodes.equalsIgnoreCase(newAbcodes)) {
                updated = false;
            }
        }
        abCodes = newAbcodes;
        return updated;
    }

    /**
     * Uses the hour of day (0–23) from the default-locale calendar, checked against the "high"
     * policy for the given network type.
     */
    private boolean isWithinTimeRange(boolean isWifi) {
        int currentHour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
        DispatchConfig.NetworkPolicy policy = selectNetworkConfig(isWifi, true);
        return policy.isHourAllowed(currentHour);
    }

    /**
     * Creation happens under the lock so concurrent callers share one list. Selection stops at the
     * first policy that returns true.
     */
    private List<SelectionPolicy> getPolicies() {
        synchronized (this) {
            if (policies == null) {
                policies = new LinkedList<>();
                policies.add(new CodecBitrateSorter());
                policies.add(new H264Fallback());
                policies.add(new NearestBitrateSorter());
            }
        }
        return policies;
    }

    /**
     * Attempt 0 returns the base unchanged and unclamped. Otherwise: when `isModeZero()` is true
     * the base is kept; when `isModeTwo()` is true it is multiplied by 0.5^attempt; else by
     * 1.5^attempt. The result is then clamped to 1000–20000. Example: base 8000 in the growth
     * branch gives 18000 at attempt 2 and 20000 at attempt 3; in the halving branch, attempt 4
     * gives 500, raised to 1000.
     */
    protected long computeRetryDelay(DispatchConfig.NetworkPolicy policy, long base, int attempt) {
        if (attempt == 0) {
            return base;
        }
        long delay = base;
        if (!policy.isModeZero()) {
            if (policy.isModeTwo()) {
                delay = (long) (delay * Math.pow(0.5, attempt));
            } else {
                delay = (long) (delay * Math.pow(1.5, attempt));
            }
        }
        if (delay < 1000) {
            delay = 1000;
        } else if (delay > 20000) {
            delay = 20000;
        }
        return delay;
    }

    public long getBytesPerDownload(boolean isWifi) {
        return getNetworkConfig(isWifi).maxSize;
    }

    @Override
    public long getDelay(boolean isWifi, int currentRetry) {
        DispatchConfig.NetworkPolicy policy = getNetworkConfig(isWifi);
        // The retry delay derives from the read timeout, while `getTimeout` uses the connect
        // timeout.
        long baseTimeout = policy.readTimeout;
        return computeRetryDelay(policy, baseTimeout, currentRetry);
    }

    protected DispatchConfig parseStrategy(String data) {
        // An empty or null response means no update, and the current `config` stays in place.
        if (data == null || data.isEmpty()) {
            // 不更新策略
            return null;
        }
        DispatchConfig resultStrategy;
        try {
            ChaosLog.debugWithTag(TAG, "strategy response: " + data);
            DispatchConfig strategy = new DispatchConfig();
            JSONObject root = new JSONObject(data);
            // SpeedRate, Strategy, VideoCoding and H265Retry are read with `get*`, so a missing
            // key throws. The exception is caught below, null is returned and `config` is left
            // unchanged.
            strategy.rate = root.getInt("SpeedRate");
            // Kept at least 1 because `NearestBitrateSorter` divides the network speed by this
            // rate.
            if (strategy.rate < 1) {
                strategy.rate = 1;
            }
            strategy.mode = root.getInt("Strategy");
            // Any strategy mode other than 0 or 1 falls back to 0.
            if (strategy.mode != 1 && strategy.mode != 0) {
                strategy.mode = 0;
            }
            strategy.videoCodec = root.getString("VideoCoding");
            if (TextUtils.isEmpty(strategy.videoCodec)) {
                strategy.videoCodec = "H264";
            }
            strategy.retry = root.getInt("H265Retry");
            strategy.preferWifi = root.optBoolean("H265HardDecoding", false);
            strategy.forceRetry = root.optBoolean("H264HardDecoding", false);
            // Each section is optional; absent sections keep the defaults of the new
            // `DispatchConfig`.
            JSONObject networkObject = root.optJSONObject("ChaosNetwork");
            if (networkObject != null) {
                strategy.connectTimeout = networkObject.optLong("ConnectTimeout", strategy.connectTimeout);
                strategy.readTimeout = networkObject.optLong("SocketTimeout", strategy.readTimeout);
            }
            JSONObject networkPolicyObject = root.optJSONObject("Network");
            if (networkPolicyObject != null) {
                JSONObject wifiPrimary = networkPolicyObject.optJSONObject("default");
                if (wifiPrimary != null) {
                    strategy.wifiPolicy = parseNetworkConfig(wifiPrimary);
                }
                JSONObject retryPrimary = networkPolicyObject.optJSONObject("high");
                if (retryPrimary != null) {
                    strategy.retryPolicy = parseNetworkConfig(retryPrimary);
                }
                JSONObject defaultPrimary = networkPolicyObject.optJSONObject("default-normal");
                if (defaultPrimary != null) {
                    strategy.mobilePolicy = parseNetworkConfig(defaultPrimary);
                }
                JSONObject backupPrimary = networkPolicyObject.optJSONObject("high-normal");
                if (backupPrimary != null) {
                    strategy.backupPolicy = parseNetworkConfig(backupPrimary);
                }
            }
            resultStrategy = strategy;
        } catch (Throwable e) {
            ChaosLog.errorWithCause(TAG, "Parse strategy error!", e);
            resultStrategy = null;
        }
        // Only a fully parsed strategy replaces the shared config.
        if (resultStrategy != null) {
            config = resultStrategy;
        }
        return resultStrategy;
    }

    @Override
    public String getVideoCodec() {
        return config.videoCodec;
    }

    /**
     * Uses a fixed 5 s connect and 3 s read timeout. It returns `segment.getName()` only when
     * `getIndex()` is 200, otherwise an empty string, which `parseStrategy` treats as no update.
     */
    protected String fetchStrategy(ConnectionFactory factory, String url) throws Throwable {
        String fullUrl = buildStrategyUrl(url, buildRequestParams());
        HttpFetcher.RequestParams params = new HttpFetcher.RequestParams(fullUrl);
        params.setReadTimeout(3 * 1000);
        params.setConnectTimeout(5 * 1000);
        Segment segment = HttpFetcher.fetch(factory, params);
        if (segment.getIndex() == 200) {
            return segment.getName();
        }
        return "";
    }

    public void applyStrategy(int flow,
                              int randomValue,
                              DispatchConfig dispatchConfig,
                              UrlBean[] urls,
                              int[] bitrates) {

        // `flow` is the recent speed in KB/s, and `randomValue` is compared against the configured
        // `retry` threshold.
        ChaosLog.debug("speedKbs:" + flow + " H265Error:" + randomValue + " strategy:" + dispatchConfig);
        if (urls == null || urls.length <= 0) {
            ChaosLog.warnWithTag(TAG, "urls is null or empty!");
            return;
        }

        boolean useH265Result = false;
        // 是否使用H265
        if (dispatchConfig.isCodecSupported() && randomValue <= dispatchConfig.retry) {
            boolean useH265 = bitrateForCodec(bitrates, "H265") < 1;
            useH265Result = useH265;
        }

        // True when slot 1 of `bitrates` is below 1, or when the array is missing or too short.
        boolean canSupportH264 = bitrateForCodec(bitrates, "H264") < 1;
        boolean success = false;
        VideoParams bitrateResult = null;
        // Example: 500 KB/s becomes 512000.
        long recentSpeed = flow * 1024; // 近时间的网络速度
        // Selection runs only for the first bean, because `success` becomes true on every branch.
        // That bean's choice is then applied to every bean, and when selection yields null or an
        // empty array, every bean's params are cleared.
        for (UrlBean urlBean : urls) {
            if (!success) {
                VideoParams[] result = selectBitrates(useH265Result, canSupportH264, dispatchConfig, recentSpeed, urlBean);
                if (result == null) {
                    ChaosLog.debugWithTag(TAG, "Parse bitrate fail!");
                    success = true;
                } else if (result.length == 0) {
                    ChaosLog.debugWithTag(TAG, "Network speed higher than max bitrate and we not support H265!");
                    success = true;
                } else {
                    bitrateResult = result[0];
                    success = true;
                }
            }
            if (!success || bitrateResult != null) {
                applyBitrate(urlBean, bitrateResult);
            } else {
                urlBean.setParams((VideoParams) null);
            }
        }
    }

    @Override
    public void applyPlan(int flow, int randomValue, UrlBean[] urls, int[] bitrate) {
        applyStrategy(flow, randomValue, config, urls, bitrate);
    }

    @Override
    public void init(Context context, ConnectionFactory factory, boolean isHttps, String newAbcodes) {
        this.context = context.getApplicationContext();
        updateAbCodes(newAbcodes);
        requestStrategyAsync(factory, isHttps);
    }

    /**
     * Options are parsed without codec filtering. Each option matching the given bitrate and codec
     * is applied in turn, stopping once `getPath2` of the new URL equals `params.url`. If none
     * matches that path, the last matching option stays applied, and a bean with no parsable
     * options gets a null URL.
     */
    @Override
    public void selectUrls(VideoParams params, UrlBean[] urls) {
        if (urls == null || urls.length <= 0) {
            return;
        }
        for (UrlBean url : urls) {
            AtomicInteger h265Count = new AtomicInteger();
            LinkedList<VideoParams> options = collectBitrateOptions(url, true, true, h265Count);
            if (options == null || options.size() == 0) {
                url.setUrl(null);
            } else {
                for (VideoParams p : options) {
                    if (p.bitrate == params.bitrate && params.codec.equals(p.codec)) {
                        applyBitrate(url, p);
                        String path2 = DataUtils.getPath2(url.getUrl());
                        if (!TextUtils.isEmpty(path2) && path2.equals(params.url)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no option survives filtering or no policy accepts. Otherwise it returns
     * the list as left by the accepting policy, and the caller takes index 0. An empty array means
     * that policy cleared the list.
     */
    protected VideoParams[] selectBitrates(
            boolean canSupportH265,
            boolean canSupportH264,
            DispatchConfig config,
            long netRecentSpeed,
            UrlBean urlBean) {
        boolean useH265 = false;
        AtomicInteger h265Count = new AtomicInteger(0);
        LinkedList<VideoParams> options = collectBitrateOptions(
                urlBean, canSupportH265, canSupportH264, h265Count);
        if (options == null || options.isEmpty()) {
            return null;
        }
        // H265 sorting is used only when H265 is allowed and at least one H265 option survived
        // filtering.
        if (canSupportH265) {
            if (h265Count.get() > 0) { // 有可用的H265码率
                useH265 = true;
            }
        }
        List<SelectionPolicy> policies = getPolicies();
        for (SelectionPolicy comparator : policies) {
            if (comparator.apply(options, netRecentSpeed, config, useH265)) { // just pick the first one.
                return options.toArray(new VideoParams[options.size()]);
            }
        }
        return null;
    }

    @Override
    public long getWindow() {
        // The download window and the retry, chunk, interval and rate getters below read the Wi-Fi
        // policy only.
        return getBytesPerDownload(true);
    }

    @Override
    public long getTimeout(boolean isWifi, int currentRetry) {
        DispatchConfig.NetworkPolicy policy = getNetworkConfig(isWifi);
        long baseTimeout = policy.connectTimeout;
        return computeRetryDelay(policy, baseTimeout, currentRetry);
    }

    @Override
    public int getMaxRetry() {
        return getNetworkConfig(true).maxRetry;
    }

    @Override
    public long getChunkSize() {
        return getNetworkConfig(true).chunkSize;
    }

    @Override
    public long getInterval() {
        return getNetworkConfig(true).interval;
    }

    @Override
    public int getRate() {
        return getNetworkConfig(true).threads;
    }

    /**
     * `context` must already be set by `init`. `String.valueOf` turns a null `abCodes` into the
     * text "null".
     */
    protected Map<String, String> buildRequestParams() {
        Map<String, String> result = new HashMap<>();
        result.put("app", context.getPackageName());
        result.put("os_version", DeviceInfo.getSdkVersion() + "-" + DeviceInfo.getDisplay());
        result.put("model", DeviceInfo.getModel());
        result.put("product", DeviceInfo.getProduct());
        result.put("sdk_version", "1.10.0");
        result.put("app_version", DeviceInfo.getAppVersion(context));
        result.put("ab_codes", String.valueOf(abCodes));
        ChaosLog.logWithCaller("strategy_properties", result);
        return result;
    }

    private interface SelectionPolicy {
        /**
         * @param options       码率列表，按一定顺序排列
         * @param networkSpeed  网络速度
         * @param config        策略配置
         * @param isUseAllCodec true: 表示当前可用codec包括h265, 否则只包含h264
         * @return true: 表示返回为有效结果，并且不需要再次调用其他策略; 否则会调用下一个策略
         */
        boolean apply(LinkedList<VideoParams> options,
                      long networkSpeed,
                      DispatchConfig config,
                      boolean isUseAllCodec);
    }

    /**
     * Runs `fetchStrategy` and `parseStrategy` on a background thread, so `config` is reassigned
     * off the calling thread.
     */
    private class FetchStrategyTask extends AsyncTask<String, Integer, String> {
        private ConnectionFactory factory;

        public FetchStrategyTask(ConnectionFactory f) {
            factory = f;
            if (factory == null) {
                // A null factory falls back to `HttpUrlConnectionFactory`.
                factory = new HttpUrlConnectionFactory();  // 使用默认的
            }
        }

        /**
         * Errors are logged and leave the result as "", and `parseStrategy` still runs, treating
         * "" as no update.
         */
        protected String requestStrategy(String... args) {
            String result = "";
            try {
                if (args != null && args.length != 0) {
                    result = fetchStrategy(factory, args[0]);
                } else {
                    throw new Exception("Couldn't find strategy url!");
                }
            } catch (Throwable e) {
                ChaosLog.errorWithCause(TAG, "Request strategy fail.", e);
            }
            parseStrategy(result != null ? result : "");
            return result;
        }

        protected String doInBackground(String... args) {
            return requestStrategy(args);
        }
    }

    /**
     * Applies only when the speed is unknown (≤ 0) and `isModeOne()` holds. Without H265 it clears
     * the list, so the caller gets an empty array and no bitrate. With H265 it sorts the options
     * and ends the chain.
     */
    private class CodecBitrateSorter implements SelectionPolicy {
        @Override
        public boolean apply(LinkedList<VideoParams> options, long networkSpeed, DispatchConfig config, boolean isUseAllCodec) {
            if (networkSpeed <= 0 && config.isModeOne()) { // 获取不到网速，模式一
                if (!isUseAllCodec) {
                    options.clear();
                } else {
                    Collections.sort(options, new Comparator<VideoParams>() {

                        // For the same codec, the lower or equal bitrate sorts after, giving
                        // descending order. For different codecs, the one that is not "H265" sorts
                        // after, so H265 options lead.
                        public int compareCodec(VideoParams lhs, VideoParams rhs) {
                            if (lhs.codec.equals(rhs.codec)) {
                                if (lhs.bitrate <= rhs.bitrate) { // 码率高的排在前面
                                    return 1;
                                }
                            } else {
                                if (!"H265".equals(lhs.codec)) {
                                    return 1;
                                }
                            }
                            return -1;
                        }

                        @Override
                        public int compare(VideoParams lhs, VideoParams rhs) {
                            return compareCodec(lhs, rhs);
                        }
                    });
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only in mode one with no H265: if the highest H264 bitrate fits within the measured speed,
     * the list is cleared and the chain ends. Example: a maximum of 800000 against a speed of
     * 1024000 clears the list.
     */
    private class H264Fallback implements SelectionPolicy {

        @Override
        public boolean apply(LinkedList<VideoParams> options, long networkSpeed, DispatchConfig config, boolean isUseAllCodec) {
            // 判断是否只有H264码率, 且网络速度够用
            if (config.isModeOne() && !isUseAllCodec) {
                VideoParams maxBitrateH264 = findHighestBitrate(options, "H264");
                if (maxBitrateH264 != null && maxBitrateH264.bitrate <= networkSpeed) {
                    options.clear();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Always returns true, so it ends the chain, and it sorts only when there are two or more
     * options. Example: speed 1024000 with rate 2 gives a target of 512000.
     */
    private class NearestBitrateSorter implements SelectionPolicy {

        @Override
        public boolean apply(LinkedList<VideoParams> options, long networkSpeed, DispatchConfig config, boolean isUseAllCodec) {
            if (options.size() > 1) {
                final long expected = networkSpeed / config.rate;
                Collections.sort(options, new Comparator<VideoParams>() {
                    public int compareNearest(VideoParams lhs, VideoParams rhs) {
                        // For the same codec in mode zero, an option below the target sorts before
                        // one above it; otherwise the one closer to the target comes first.
                        // Example with target 512000: mode zero puts 500000 before 520000, other
                        // modes put 520000 (distance 8000) before 500000 (distance 12000).
                        if (lhs.codec.equals(rhs.codec)) {
                            long lhsDiff = expected - lhs.bitrate;
                            long rhsDiff = expected - rhs.bitrate;
                            if (config.isModeZero() && (lhsDiff > 0 && rhsDiff < 0 || lhsDiff < 0 && rhsDiff > 0)) {
                                return lhsDiff > 0 ? -1 : 1;
                            } else {
                                if (Math.abs(lhsDiff) - Math.abs(rhsDiff) > 0) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        } else {
                            // For different codecs, H265 sorts first regardless of distance from
                            // the target.
                            if ("H265".equalsIgnoreCase(lhs.codec)) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    }

                    @Override
                    public int compare(VideoParams lhs, VideoParams rhs) {
                        return compareNearest(lhs, rhs);
                    }
                });
            }
            return true;
        }
    }
}
