/*
 * Describes one ad network entry: a dspClassPath string, an optional render name, and a list of
 * DOM nodes carrying its bundle settings.
 */
package com.renvozo.business.ads.core.dsp.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * bundle 方式配置 dspClassPath dsp的类路径 bundle 配置信息
 *
 */
public final class DspNode implements Serializable, Cloneable {
    private static final long serialVersionUID = 4012537707056106618L;
    public String dspClassPath;
    public String renderDspName;
    public ArrayList<Node> bundle = new ArrayList<Node>();

    @Override
    public DspNode clone() throws CloneNotSupportedException {
        DspNode clone = (DspNode) super.clone();
        clone.dspClassPath = this.dspClassPath;
        // super.clone already copies dspClassPath and renderDspName. Only bundle is replaced, with
        // a new list that still holds the same DOM Node objects.
        clone.bundle = (ArrayList<Node>) this.bundle.clone();
        return clone;
    }

    public String getRenderDspName() {
        return renderDspName;
    }

    public void setRenderDspName(String renderDspName) {
        this.renderDspName = renderDspName;
    }

    @Override
    public String toString() {
        // The output labels dspClassPath as dspName.
        return "MtbDspNode{" +
                "dspName='" + dspClassPath + '\'' +
                ", bundle=" + bundle.toString() +
                "renderDspName='" + renderDspName + '}';
    }
}
