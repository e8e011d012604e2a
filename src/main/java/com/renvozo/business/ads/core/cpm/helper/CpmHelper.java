/*
 * Static helpers that classify ad network names by prefix or configured channel lists, and build
 * the request configurations and network objects the CPM flow runs. initConfigArgs turns an
 * ordered list of network names into one ConfigArgs per name. It matches each name against the
 * Dsps of the position's agent, copies and retags the matched request, and returns an empty list
 * unless every name is matched. createExecutable wraps a single request in a one-entry ConfigInfo
 * and instantiates the network class, either the custom class directly or another class by
 * reflection through createDsp. getUserAgent reads the WebView user agent, choosing an API path by
 * platform version.
 */
package com.renvozo.business.ads.core.cpm.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.cpm.CpmDsp;
import com.renvozo.business.ads.core.cpm.callback.EmptyCpmCallback;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.callback.IExecutable;
import com.renvozo.business.ads.core.cpm.config.ConfigArgs;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.custom.Custom;
import com.renvozo.business.ads.core.data.config.AdDataConfig;
import com.renvozo.business.ads.core.dsp.Dsp;
import com.renvozo.business.ads.core.dsp.agent.DspAgent;
import com.renvozo.business.ads.core.dsp.agent.ListDspAgent;
import com.renvozo.business.ads.core.dsp.agent.MtbDspAgent;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class CpmHelper {

    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Loads the class by name and calls its (Config, ICpmCallback) constructor. A missing class,
     * missing constructor, access failure, abstract class or throwing constructor is logged and
     * yields null, as does a null class name.
     */
    @Nullable
    public static CpmDsp createDsp(ConfigInfo.Config config, ICpmCallback callback, String clsPathName) {
        CpmDsp cpmDsp = null;
        if (clsPathName != null) {
            try {
                Class<?> cls = Class.forName(clsPathName);
                Constructor<?> constructor = cls.getConstructor(ConfigInfo.Config.class, ICpmCallback.class);
                cpmDsp = (CpmDsp) constructor.newInstance(config, callback);
                if (DEBUG) {
                    LogUtils.v("CpmHelper", "[CPMTest] getCpmDsp for " + clsPathName + ", config = " + config);
                }
            } catch (ClassNotFoundException e) {
                LogUtils.e(e);
            } catch (NoSuchMethodException e) {
                LogUtils.e(e);
            } catch (IllegalAccessException e) {
                LogUtils.e(e);
            } catch (InstantiationException e) {
                LogUtils.e(e);
            } catch (InvocationTargetException e) {
                LogUtils.e(e);
            }
        }
        return cpmDsp;
    }

    /**
     * 创建{@link IExecutable}对象
     *
     * @param position    广告位id
     * @param dspExactSdk 需要{@link IExecutable}的渠道
     * @param request     抽象类，对应具体的{@link Dsp}类
     * @return {@link IExecutable}
     */
    public static IExecutable createExecutable(int position, String dspExactSdk, AbsRequest request) {
        // The exact name is set on the request object passed in, before it is wrapped into the
        // configuration.
        request.setDspExactName(dspExactSdk);
        List<ConfigArgs> paramsList = new ArrayList<>();
        String clsPathName;
        if (isCustomDsp(dspExactSdk)) {
            clsPathName = "com.renvozo.business.ads.core.cpm.custom.Custom";
        } else {
            clsPathName = "com.renvozo.business.ads.dfp.DFP";
        }
        // A single priority entry whose first argument is fixed at 1, the slot that initConfigArgs
        // fills with the price.
        paramsList.add(new ConfigArgs(1, request, clsPathName, dspExactSdk));
        int maxScheduleCount = 1;
        ConfigInfo.Builder builder = new ConfigInfo.Builder();
        List<ConfigInfo.Config> adConfigList = builder.setMaxScheduleCount(maxScheduleCount)
                .setPosition(position)
                .setPriorityList(paramsList)
                .setIsPreload(false)
                .setUsePreload()
                .build().getConfigList();
        // If the builder yields no config, no executable is created, and MemCache.isCacheExpired2
        // then treats the cache as expired.
        if (CollectionUtils.isEmptyList(adConfigList)) {
            return null;
        }
        // Names starting with custom_ are constructed directly; every other name goes through the
        // reflective createDsp with the other class path, which may still return null.
        if (isCustomDsp(dspExactSdk)) {
            return new Custom(adConfigList.get(0), new EmptyCpmCallback());
        }

        CpmDsp cpmDsp = createDsp(adConfigList.get(0), new EmptyCpmCallback(), clsPathName);
        return cpmDsp;
    }

    /**
     * 根据广告位创建对应的 {@link DspAgent} 对象
     *
     * @param adPositionId 广告位 ID
     * @return {@link DspAgent}
     */
    @UiThread
    @NonNull
    public static DspAgent createDspAgent(int adPositionId) {
        // The startup position gets a list agent filled with the startup Dsps; any other position
        // gets an agent initialised from that position's config id.
        if (adPositionId == StartupAdClient.getInstance().getPositionId()) {
            ListDspAgent listDspAgent = new ListDspAgent();
            listDspAgent.addStartupDsps();
            return listDspAgent;
        } else {
            MtbDspAgent mtbDspAgent = new MtbDspAgent();
            mtbDspAgent.init(DspConfigFile.getAdConfigId2(adPositionId));
            mtbDspAgent.initDspAgent();
            return mtbDspAgent;
        }
    }

    public static boolean isPreloadDsp(String dspName) {
        return AdDataConfig.thirdPartyChannels.contains(dspName);
    }

    /**
     * S2S names are those starting with mt_; null or empty names never qualify.
     */
    public static boolean isS2sAds(String dspName) {
        if (DEBUG) {
            LogUtils.v("CpmHelper", "isS2SAds() called with: dspName = [" + dspName + "]");
        }
        if (!TextUtils.isEmpty(dspName)) {
            return dspName.startsWith("mt_");
        }
        return false;
    }

    /**
     * CPM covers the names in the AdDataConfig channel list checked here, plus any name starting
     * with custom_.
     */
    public static boolean isCpmDsp(String dspName) {
        return AdDataConfig.dfpChannels.contains(dspName) || isCustomDsp(dspName);
    }

    /**
     * 渠道名是否以 custom_ 开头
     *
     * @param dspName
     * @return {@code true}表示是 custom_ 渠道 {@code false}表示不是
     */
    public static boolean isCustomDsp(String dspName) {
        if (!TextUtils.isEmpty(dspName) && dspName.startsWith("custom_")) {
            return true;
        }
        return false;
    }

    /**
     * Check sdk if is support by any DSP
     *
     * @param dspName Dsp name
     * @return true if it is an S2S, preload or CPM dsp name, otherwise false
     */
    public static boolean isSupportedByAnyDsp(String dspName) {
        return isS2sAds(dspName) || isPreloadDsp(dspName) || isCpmDsp(dspName);
    }

    /**
     * Returns null for a null context; on API 17 and above it returns an empty string if the
     * lookup throws.
     */
    @UiThread
    public static String getUserAgent(Context context) {
        String userAgent = null;
        if (context != null) {
            // From API 17 the static WebSettings.getDefaultUserAgent is used, kept inside a nested
            // class marked for that API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = DefaultUserAgent.getDefaultUserAgent(context);
            } else {
                try {
                    // Below API 17 the hidden (Context, WebView) constructor is called by
                    // reflection with a null WebView; accessibility is reset in finally whether or
                    // not construction succeeds.
                    Constructor<WebSettings> constructor = WebSettings.class
                            .getDeclaredConstructor(Context.class, WebView.class);
                    constructor.setAccessible(true);
                    try {
                        WebSettings settings = constructor.newInstance(context, null);
                        userAgent = settings.getUserAgentString();
                    } finally {
                        constructor.setAccessible(false);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                    // The fallback builds a real WebView, which has to happen on the UI thread,
                    // matching the UiThread annotation on this method.
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                }
            }
        }

        return userAgent;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns a list parallel to priority, where slot j holds the configuration for priority[j].
     * It returns an empty list instead when priority is empty, the agent has no Dsps, any Dsp is
     * null, or any name stays unmatched.
     */
    public static List<ConfigArgs> initConfigArgs(int adPositionId, double price, List<String> priority) {
        List<ConfigArgs> emptyRes = new ArrayList<>();
        if (CollectionUtils.isEmptyList(priority)) {
            if (DEBUG) {
                LogUtils.v("CpmHelper", "initConfigArgs CollectionUtils.isEmpty(priority)");
            }
            return emptyRes;
        }

        int size = priority.size();
        List<ConfigArgs> configArgsList = new ArrayList<>(size);
        // Pre-filled with nulls so slots can be set by index, and names left unmatched are
        // detectable afterwards.
        for (int i = 0; i < size; i++) {
            configArgsList.add(null);
        }
        // The agent is built once per call, while its Dsp list is read again for each name.
        DspAgent dspAgent = createDspAgent(adPositionId);
        for (int j = 0; j < size; j++) {
            String dspName = priority.get(j);

            List<Dsp> iDspList = dspAgent.getDspList();
            if (CollectionUtils.isEmptyList(iDspList)) {
                if (DEBUG) {
                    LogUtils.d("CpmHelper", "[CPMTest] iDspList is null !");
                }
                return emptyRes;
            }
            // The first Dsp that matches ends this inner loop through break, so later Dsps are not
            // checked for that name and the earliest match wins.
            for (Dsp iDsp : iDspList) {
                if (iDsp == null) {
                    if (DEBUG) {
                        LogUtils.d("CpmHelper", "[CPMTest] iDsp is null !");
                    }
                    return emptyRes;
                }
                AbsRequest requestInfo = iDsp.getRequest();
                // Branch order matters: an mt_ name only ever enters this branch, so it can match
                // only a Dsp whose request carries the single name tested below, and CPM or
                // plain-name matching is never tried for it.
                if (requestInfo != null && isS2sAds(dspName)) {
                    if (DEBUG) {
                        LogUtils.i("CpmHelper", "[CPMTest] dspName match : " + requestInfo.getDspName());
                    }
                    if (requestInfo.getDspName().equals("meitu")) {
                        // Retagging is applied to the object returned by copy(), not to the Dsp's
                        // request; it takes the priority name as exact name and network id, plus a
                        // cpm sale type.
                        AbsRequest newRequest = requestInfo.copy();
                        newRequest.setClassPathName("com.renvozo.business.ads.meitu.Meitu");
                        newRequest.setDspExactName(dspName);
                        newRequest.setAdNetworkId(dspName);
                        newRequest.setSaleType("cpm");
                        ConfigArgs params = new ConfigArgs(price, newRequest, "com.renvozo.business.ads.meitu.Meitu",
                                dspName);
                        configArgsList.set(j, params);
                        break;
                    }
                } else if (requestInfo != null && isCpmDsp(dspName)) {
                    if (DEBUG) {
                        LogUtils.i("CpmHelper", "[CPMTest] dspName match : " + requestInfo.getDspName());
                    }
                    // A custom_ name pairs only with the Dsp whose request name is exactly
                    // custom_, and any other CPM name only with the request name tested in the
                    // next branch. For the startup position, the Dsp's startup request for this
                    // name is copied instead.
                    if (isCustomDsp(dspName) && requestInfo.getDspName().equals("custom_")) {
                        if (StartupAdClient.getInstance().getPositionId() == adPositionId) {
                            requestInfo = iDsp.getStartupRequest(dspName);
                        }
                        AbsRequest request = requestInfo.copy();
                        request.setDspExactName(dspName);
                        request.setAdNetworkId(dspName);
                        request.setSaleType("cpm");
                        ConfigArgs params = new ConfigArgs(price, request,
                                "com.renvozo.business.ads.core.cpm.custom.Custom", dspName);
                        configArgsList.set(j, params);
                        break;
                    } else if (!isCustomDsp(dspName) && requestInfo.getDspName().equals("dfp")) {
                        if (StartupAdClient.getInstance().getPositionId() == adPositionId) {
                            requestInfo = iDsp.getStartupRequest(dspName);
                        }
                        AbsRequest request = requestInfo.copy();
                        request.setClassPathName("com.renvozo.business.ads.dfp.DFP");
                        request.setDspExactName(dspName);
                        request.setAdNetworkId(dspName);
                        request.setSaleType("cpm");
                        ConfigArgs params = new ConfigArgs(price, request, "com.renvozo.business.ads.dfp.DFP", dspName);
                        configArgsList.set(j, params);
                        break;
                    }
                } else if (requestInfo != null && dspName.equals(requestInfo.getDspName())) {
                    if (DEBUG) {
                        LogUtils.i("CpmHelper", "[CPMTest] dspName match : " + requestInfo.getDspName());
                    }
                    if ("admob".equals(dspName)) {
                        //开屏广告位使用最新的开屏请求信息
                        if (StartupAdClient.getInstance().getPositionId() == adPositionId) {
                            requestInfo = iDsp.getStartupRequest("admob");
                        }
                        AbsRequest newRequest = requestInfo.copy();
                        newRequest.setDspExactName(dspName);
                        newRequest.setAdNetworkId(dspName);
                        newRequest.setSaleType("cpm");
                        ConfigArgs params = new ConfigArgs(price, newRequest, "com.renvozo.business.ads.admob.Admob",
                                dspName);
                        configArgsList.set(j, params);
                        break;
                    } else if ("gdt".equals(dspName)) {
                        //开屏广告位使用最新的开屏请求信息
                        if (StartupAdClient.getInstance().getPositionId() == adPositionId) {
                            requestInfo = iDsp.getStartupRequest("gdt");
                        }
                        AbsRequest newRequest = requestInfo.copy();
                        newRequest.setDspExactName(dspName);
                        newRequest.setAdNetworkId(dspName);
                        newRequest.setSaleType("cpm");

                        ConfigArgs params = new ConfigArgs(price, newRequest, "com.renvozo.business.ads.tencent.Tencent",
                                dspName);
                        configArgsList.set(j, params);
                        break;
                    } else if ("baidu".equals(dspName)) {
                        //开屏广告位使用最新的开屏请求信息
                        if (StartupAdClient.getInstance().getPositionId() == adPositionId) {
                            requestInfo = iDsp.getStartupRequest("baidu");
                        }
                        AbsRequest newRequest = requestInfo.copy();
                        newRequest.setDspExactName(dspName);
                        newRequest.setAdNetworkId(dspName);
                        newRequest.setSaleType("cpm");
                        ConfigArgs params = new ConfigArgs(price, newRequest, "com.renvozo.business.ads.baidu.Baidu",
                                dspName);
                        configArgsList.set(j, params);
                        break;
                    }
                }
            }
        }

        // Example: for priority [a, b] where only a found a Dsp, slot 1 stays null, so the call
        // returns an empty list rather than a partial one.
        for (int k = 0; k < size; k++) {
            ConfigArgs configArgs = configArgsList.get(k);
            if (configArgs == null) {
                if (DEBUG) {
                    LogUtils.v("CpmHelper", "initConfigArgs " + "configArgList.get(" + k + ") == null");
                }
                return emptyRes;
            }
        }
        if (DEBUG) {
            LogUtils.d("CpmHelper", "[CPMTest] initConfigArgs() success ! configArgList = [" + configArgsList +
                    "]");
        }
        return configArgsList;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class DefaultUserAgent {
        /**
         * Any exception is swallowed and an empty string is returned, unlike the null that
         * getUserAgent gives for a null context.
         */
        static String getDefaultUserAgent(Context context) {
            String userAgent = "";
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                if (DEBUG) {
                    LogUtils.e(e);
                }
            }
            return userAgent;
        }
    }
}
