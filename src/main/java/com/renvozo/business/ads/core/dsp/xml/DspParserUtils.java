/*
 * Reads one DOM node as a typed value when the node itself is an element named name; otherwise it
 * returns the given default. Callers pass each child node with every name and let the default
 * carry the current value through.
 */
package com.renvozo.business.ads.core.dsp.xml;

import org.w3c.dom.Node;

/**
 * 读取广告配置 XML 中的单个元素：节点名与 name 相同时取其文本，否则返回默认值。
 */
public final class DspParserUtils {

    private DspParserUtils() {
    }

    public static String getStringElement(Node node, String name, String defaultValue) {
        // Checks the node itself, not its children; name must be non-null.
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
            // Text content is trimmed, so " 12 " reads as "12".
            return node.getTextContent().trim();
        }
        return defaultValue;
    }

    public static int getIntElement(Node node, String name, int defaultValue) {
        String value = getStringElement(node, name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // "12" gives 12, while "abc" or "99999999999" fail to parse and return defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanElement(Node node, String name, boolean defaultValue) {
        String value = getStringElement(node, name, null);
        // Once the element is present, any text other than true in any letter case gives false,
        // not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
