/*
 * Holds one ad position's configuration: the position id, the page it belongs to, optional render
 * hints (background, animator, main-ad flag, wait flag) and the list of DspNode entries for that
 * position. Only position and nodes survive Java serialization, because the other instance fields
 * are transient. clone gives an independent list over the same DspNode objects. equals and
 * hashCode compare every instance field, transient ones included.
 */
package com.renvozo.business.ads.core.dsp.bean;

import com.renvozo.business.ads.core.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联盟广告获取bundle方式配置 ,一个position下广告 position,view的位置 pageId,配置的pageId waitLoad 用来标示需不需要等待网络请求返回，再决定广告显示， {@link
 * #nodes}存的是需要请求的dsp
 *
 */
public final class DspConfigNode implements Serializable, Cloneable {
    private static final long serialVersionUID = -2070803545566104596L;
    /**
     * 应该走策略服务器下的xml的serviceId,
     */
    public int position;

    /**
     * Java serialization drops these transient fields, so a deserialized copy has them as null or
     * false. waitLoad also comes back false, because its = true initializer is not run for a
     * deserialized object.
     */
    public transient String pageId; // 应该走策略服务器下的xml的pageId,在custom_config的设置
    public transient String defaultRenderBg; // 需要显示的背景图 可选
    public transient String animator; // 动画设置 可选
    public transient boolean isMainAd; // 该position是否是pageId下的主广告，可选
    public transient boolean waitLoad = true; // 用来标示需不需要等待网络请求返回，再决定广告显示 可选，默认为true

    /**
     * The constructor creates this list empty, but the field is public and can still be set to
     * null, a case equals and hashCode handle.
     */
    public ArrayList<DspNode> nodes;

    public DspConfigNode() {
        nodes = new ArrayList<DspNode>();
    }

    @Override
    public DspConfigNode clone() throws CloneNotSupportedException {
        DspConfigNode clone = (DspConfigNode) super.clone();
        clone.position = this.position;
        clone.pageId = this.pageId;
        clone.defaultRenderBg = this.defaultRenderBg;
        clone.animator = this.animator;
        clone.isMainAd = this.isMainAd;
        clone.waitLoad = this.waitLoad;

        // ArrayList.clone copies the list but not its elements. The copy can gain or lose nodes on
        // its own while both lists still share the same DspNode objects.
        clone.nodes = (ArrayList<DspNode>) this.nodes.clone();
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DspConfigNode mtbDspConfigNode = (DspConfigNode) o;

        if (position != mtbDspConfigNode.position) {
            return false;
        }
        if (isMainAd != mtbDspConfigNode.isMainAd) {
            return false;
        }
        if (waitLoad != mtbDspConfigNode.waitLoad) {
            return false;
        }
        if (pageId != null ? !pageId.equals(mtbDspConfigNode.pageId) : mtbDspConfigNode.pageId != null) {
            return false;
        }
        if (defaultRenderBg != null ? !defaultRenderBg.equals(mtbDspConfigNode.defaultRenderBg)
                : mtbDspConfigNode.defaultRenderBg != null) {
            return false;
        }
        if (animator != null ? !animator.equals(mtbDspConfigNode.animator) : mtbDspConfigNode.animator != null) {
            return false;
        }
        // DspNode does not override equals, so this list comparison matches only when both lists
        // hold the very same DspNode instances in the same order, as they do right after clone.
        return nodes != null ? nodes.equals(mtbDspConfigNode.nodes) : mtbDspConfigNode.nodes == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, mixed with the multiplier 31, so objects that are equal
        // also hash alike.
        int result = position;
        result = 31 * result + (pageId != null ? pageId.hashCode() : 0);
        result = 31 * result + (defaultRenderBg != null ? defaultRenderBg.hashCode() : 0);
        result = 31 * result + (animator != null ? animator.hashCode() : 0);
        result = 31 * result + (isMainAd ? 1 : 0);
        result = 31 * result + (waitLoad ? 1 : 0);
        result = 31 * result + (nodes != null ? nodes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DspConfigNode{" +
                "position=" + position +
                ", pageId='" + pageId + '\'' +
                ", defaultRenderBg='" + defaultRenderBg + '\'' +
                ", animator='" + animator + '\'' +
                ", isMainAd=" + isMainAd +
                ", waitLoad=" + waitLoad +
                ", nodes=" + CollectionUtils.listToString(nodes) +
                '}';
    }
}
