/*
 * Holds ad-position configuration parsed from an XML file, keyed by config id. loadConfig hands
 * parsing to a single background thread. The first non-empty result is stored, observers get an
 * action event, and the caller's listener learns whether config exists. Until then every lookup
 * returns null, -1 or a default. After that, lookups by config id return clones and lookups by
 * position scan every node.
 */
package com.renvozo.business.ads.core.agent;

import android.text.TextUtils;

import com.renvozo.business.ads.core.dsp.bean.DspConfigNode;
import com.renvozo.business.ads.core.dsp.xml.MtbXmlDspParser;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.observer.ActionDispatcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 解析配置文件，获取 node 信息
 *
 * @see ConfigParser
 */
public class DspConfigFile {
    private static final boolean DEBUG = LogUtils.DEBUG;
    /**
     * Must be set before loadConfig runs, because the parser task captures this value when it is
     * created.
     */
    public static String configFileName;
    /**
     * Stays null until the first non-empty parse result is stored. It then becomes a
     * ConcurrentHashMap that is not reassigned, since storeConfigNodes only assigns while no
     * config is present.
     */
    private static Map<String, DspConfigNode> configNodes;
    /**
     * A single thread with an unbounded queue, so parse tasks run one at a time in the order they
     * were submitted.
     */
    private static ExecutorService parseExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "mtb-thread-pool-ad-config-parser");
        }
    });

    /**
     * @param adConfigId 获取广告位对应的配置信息 {@link DspConfigNode}
     * @return 传入的参数不能为空，并且xml已经解析成功才合法
     */
    public static DspConfigNode getConfigNode(String adConfigId) {
        DspConfigNode rtn = null;
        if (!TextUtils.isEmpty(adConfigId) && hasConfig()) {
            DspConfigNode node = configNodes.get(adConfigId);
            if (null != node) {
                try {
                    // Callers get the result of clone() rather than the stored instance. A clone
                    // failure is logged and yields null, the same as a missing id.
                    rtn = node.clone();
                } catch (CloneNotSupportedException e) {
                    LogUtils.printStackTrace(e);
                }
            }
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "getConfigNode rtn == null ========== " + (rtn == null));
            }
        } else if (DEBUG) {
            LogUtils.d("DspConfigFile", "getConfigNode adConfigId is empty ===== " + (TextUtils.isEmpty(adConfigId)));
        }
        return rtn;
    }

    public static String getAdConfigId2(int position) {
        if (!hasConfig()) {
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "[CPMTest] getAdConfigId() for position = " + position + ", NOT PARSED");
            }
            return null;
        }
        if (DEBUG) {
            LogUtils.d("DspConfigFile", "[CPMTest] getAdConfigId() for position = " + position);
        }
        // A linear scan over all nodes. If several nodes share a position, the key returned
        // depends on ConcurrentHashMap iteration order, which is not defined.
        for (Map.Entry<String, DspConfigNode> entry : configNodes.entrySet()) {
            DspConfigNode node = entry.getValue();
            String key = entry.getKey();
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "[CPMTest] getAdConfigId() for key = " + key + ", node = " + node);
            }
            if (node != null && node.position == position) {
                if (DEBUG) {
                    LogUtils.d("DspConfigFile", "[CPMTest] getAdConfigId() find node for position = " + position + ", key = " + key);
                }
                return key;
            }
        }
        if (DEBUG) {
            LogUtils.d("DspConfigFile", "[CPMTest] getAdConfigId() find NO node for position = " + position);
        }
        return null;
    }

    public static List<DspConfigNode> getMainAdNodes() {
        if (hasConfig()) {
            List<DspConfigNode> list = new ArrayList<>(configNodes.size());
            for (Map.Entry<String, DspConfigNode> entry : configNodes.entrySet()) {
                DspConfigNode node = entry.getValue();
                // Unlike getConfigNode, these are the stored instances, not clones. The method
                // returns null, not an empty list, when nothing is loaded.
                if (node.isMainAd) {
                    list.add(node);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 在后台线程解析 xml 配置文件
     */
    public static void loadConfig(final ConfigLoadListener listener) {
        // Two calls made before the first parse finishes each queue a parse, and storeConfigNodes
        // keeps only the first non-empty result.
        if (!hasConfig()) {
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "sConfigFileName = " + configFileName);
            }
            parseExecutor.execute(new ConfigParser(configFileName, new ParseCallback() {
                @Override
                public void onParsed(Map<String, DspConfigNode> configMap) {
                    storeConfigNodes(configMap);
                    if (null != listener) {
                        // Runs on the parser thread and reports false when the parse produced
                        // nothing. In that case config stays empty and the next loadConfig parses
                        // again.
                        listener.onLoaded(hasConfig());
                    }
                }
            }));
        } else if (null != listener) {
            // When config is already present, the listener is called at once on the calling thread
            // rather than on the parser thread.
            listener.onLoaded(hasConfig());
        }
    }

    private interface ParseCallback {
        void onParsed(Map<String, DspConfigNode> configMap);
    }

    /**
     * 解析文件实现类
     *
     * @see MtbXmlDspParser
     */
    private static class ConfigParser implements Runnable {
        private final String fileName;
        private final ParseCallback callback;

        ConfigParser(String fileName, ParseCallback callback) {
            this.fileName = fileName;
            this.callback = callback;
        }

        private void doParse2() {
            final MtbXmlDspParser xmlDspParser = new MtbXmlDspParser();
            InputStream is = xmlDspParser.openConfigStream(fileName);
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "ConfigParser doParse() result " + is);
            }
            if (null != callback) {
                // The parse result goes to the callback unchanged, even if null or empty, and
                // storeConfigNodes does the filtering. With no callback the stream is opened but
                // never parsed.
                Map<String, DspConfigNode> result = xmlDspParser.parse2(is);
                callback.onParsed(result);
            }
        }

        @Override
        public void run() {
            final long parseStartTime = System.currentTimeMillis();
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "ConfigParser start parse time: " + parseStartTime);
            }
            doParse2();
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "ConfigParser parse cost time: " + (System.currentTimeMillis() - parseStartTime));
            }
        }
    }

    public static int getAdPositionId(String adConfigId) {
        DspConfigNode node = getConfigNode(adConfigId);
        if (node != null) {
            if (DEBUG) {
                LogUtils.d("DspConfigFile", "getAdPositionId node.position:" + node.position);
            }
            return node.position;
        }
        // -1 covers an empty id, config not yet loaded, and an id with no node.
        return -1;
    }

    public static DspConfigNode getConfigNodeByPosition(int position) {
        // Goes through the position scan, then clones the matching node; the result is null if
        // either step finds nothing.
        String adConfigId = getAdConfigId2(position);
        return getConfigNode(adConfigId);
    }

    private static void storeConfigNodes(Map<String, DspConfigNode> nodes) {
        synchronized (DspConfigFile.class) {
            // Checking inside the lock keeps the first stored map for good and fires the
            // dispatcher event at most once.
            if (!hasConfig()) {
                if (null != nodes && !nodes.isEmpty()) {
                    /** 保持线程安全 */
                    configNodes = new ConcurrentHashMap<>();
                    configNodes.putAll(nodes);
                    /** 配置文件解析完毕后，通知有对应事件的订阅者 */
                    ActionDispatcher.getInstance().fireUpdate("mtb.observer.dsp_file_parse_action");
                }
            }
        }
    }

    public static boolean needWaitLoad(int adPositionId) {
        // Before the config is loaded no node is found, so every position waits.
        DspConfigNode dspConfigNode = getConfigNode(getAdConfigId2(adPositionId));
        /**
         * 只有找到配置节点且 waitLoad 为 false 时才不等待加载
         */
        if (dspConfigNode != null && !dspConfigNode.waitLoad) {
            return false;
        }
        return true;
    }

    public static String getAnimator(int adPositionId) {
        String animator = null;
        DspConfigNode dspConfigNode = getConfigNode(getAdConfigId2(adPositionId));
        if (dspConfigNode != null) {
            // "fade_in" is used both when no node matches and when the node's animator is empty.
            animator = TextUtils.isEmpty(dspConfigNode.animator) ? "fade_in" : dspConfigNode.animator;
        } else {
            animator = "fade_in";
        }
        return animator;
    }

    private static boolean hasConfig() {
        return null != configNodes && !configNodes.isEmpty();
    }
}
