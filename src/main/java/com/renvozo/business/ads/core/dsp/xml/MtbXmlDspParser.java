/*
 * Reads the ad position configuration from an assets XML file and returns one DspConfigNode per
 * ad_config element, keyed by its id. openConfigStream opens the asset, parse2 parses and closes
 * it, and parseConfig and parseDsp fill each node and its DSP entries. Parsing has a side effect:
 * a config marked startup initializes StartupAdClient with its position.
 */
package com.renvozo.business.ads.core.dsp.xml;

import android.content.Context;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.dsp.bean.DspConfigNode;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.utils.CloseUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析 assets 中的广告位配置文件：
 * <pre>
 * &lt;ad_config id="配置 id"&gt;
 *     &lt;position&gt;广告位&lt;/position&gt; &lt;page_id&gt; &lt;main_ad&gt; &lt;wait_load&gt; &lt;animator&gt;
 *     &lt;default_render_bg&gt; &lt;startup&gt;（开屏广告位）
 *     &lt;dsp&gt;&lt;class_path&gt;DSP 类&lt;/class_path&gt;&lt;render_dsp&gt;名称&lt;/render_dsp&gt;其余元素为 DSP 参数&lt;/dsp&gt;
 * &lt;/ad_config&gt;
 * </pre>
 */
public final class MtbXmlDspParser {

    /**
     * 打开配置文件，失败时为 null。
     */
    public InputStream openConfigStream(String fileName) {
        Context context = AdsGlobalConfig.getContext();
        // A missing SDK context or a null name gives null, which parse2 treats as an empty
        // configuration.
        if (context == null || fileName == null) {
            return null;
        }
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * 按配置 id 返回各广告位配置；开屏广告位同时交给 {@link StartupAdClient}。
     */
    public Map<String, DspConfigNode> parse2(InputStream inputStream) {
        Map<String, DspConfigNode> nodes = new HashMap<>();
        // Returns an empty map, never null.
        if (inputStream == null) {
            return nodes;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
            // getElementsByTagName matches ad_config at any depth, in document order.
            NodeList configs = root.getElementsByTagName("ad_config");
            for (int i = 0; i < configs.getLength(); i++) {
                Element config = (Element) configs.item(i);
                // A missing id attribute gives an empty string key, and a repeated id keeps the
                // last config.
                nodes.put(config.getAttribute("id"), parseConfig(config));
            }
        } catch (Exception e) {
            // Any failure stops parsing but keeps the configs read so far.
            LogUtils.printStackTrace(e);
        } finally {
            // The stream is closed here in every case, so callers must not reuse it.
            CloseUtils.closeQuietly(inputStream);
        }
        return nodes;
    }

    private static DspConfigNode parseConfig(Element config) {
        DspConfigNode configNode = new DspConfigNode();
        boolean startup = false;
        NodeList children = config.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if ("dsp".equals(child.getNodeName())) {
                configNode.nodes.add(parseDsp(child));
                continue;
            }
            // Each non-dsp child goes through every getter. Only the getter whose name matches the
            // child changes its field; the rest pass their current value back unchanged. Text and
            // comment nodes match none, and a repeated element overwrites the earlier one.
            configNode.position = DspParserUtils.getIntElement(child, "position", configNode.position);
            configNode.pageId = DspParserUtils.getStringElement(child, "page_id", configNode.pageId);
            configNode.isMainAd = DspParserUtils.getBooleanElement(child, "main_ad", configNode.isMainAd);
            configNode.waitLoad = DspParserUtils.getBooleanElement(child, "wait_load", configNode.waitLoad);
            configNode.animator = DspParserUtils.getStringElement(child, "animator", configNode.animator);
            configNode.defaultRenderBg = DspParserUtils.getStringElement(child, "default_render_bg", configNode.defaultRenderBg);
            startup = DspParserUtils.getBooleanElement(child, "startup", startup);
        }
        // Runs after all children are read, so the position handed over is final whatever the
        // element order.
        if (startup) {
            StartupAdClient.getInstance().initStartupAdData(true, configNode.position, 0);
        }
        return configNode;
    }

    private static DspNode parseDsp(Node dsp) {
        DspNode dspNode = new DspNode();
        NodeList children = dsp.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Skips whitespace text and comments between elements.
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("class_path".equals(child.getNodeName())) {
                dspNode.dspClassPath = DspParserUtils.getStringElement(child, "class_path", null);
            } else if ("render_dsp".equals(child.getNodeName())) {
                dspNode.renderDspName = DspParserUtils.getStringElement(child, "render_dsp", null);
            } else {
                // Any other element is kept as a raw DOM node in the bundle, for the DSP to read
                // as its parameters.
                dspNode.bundle.add(child);
            }
        }
        return dspNode;
    }
}
