/*
 * Data holder for a render_info block: layout fields of the ad container plus an ordered list of
 * elements, each describing one placed asset with its position, resource, styling, text and click
 * tracking.
 */
package com.renvozo.business.ads.core.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * dsp--render_info bean
 */
public final class RenderInfoBean extends BaseBean {
    private static final long serialVersionUID = -1898097463968116031L;
    /**
     * Starts at -1, and the string fields below start empty, so values that are never set read as
     * -1 and empty strings rather than null. clip_area, background_color and the nested beans
     * start null.
     */
    public int color_index = -1;
    public String adjustment_padding = "";
    public String preferred_ad_size = "";
    public int adjustment_style;
    public String content_base_size = "";
    public String background = "";
    public String clip_area;
    public String background_color;
    public ClipAreaBean clipAreaBean;
    public ExtraConfigBean extra_configs;
    /**
     * Initialized to an empty list, so it can be iterated without a null check unless null is
     * assigned later.
     */
    public List<ElementsBean> elements = new ArrayList<>();

    public static class ElementsBean extends BaseBean {
        /**
         * Named values for asset_type; other values have no constant here.
         */
        public static final int ASSET_TYPE_TITLE = 3;
        public static final int ASSET_TYPE_TEXT = 4;
        public static final int ASSET_TYPE_AD = 6;
        private static final long serialVersionUID = 6191544397972867678L;
        public String position = "";
        public String resource = "";
        public String link_instructions = "";
        public int element_type;
        public int asset_type;
        public String bg_img;
        public String text_color;
        public String highlight_img;
        public String background_color;
        public int font_size;
        public String text;
        public List<String> click_tracking_url;

        public int button_type;

        @Override
        public String toString() {
            // Lists every field for logging; click_tracking_url prints through the list's own
            // toString, or as null.
            return "ElementsBean{" +
                    "position='" + position + '\'' +
                    ", resource='" + resource + '\'' +
                    ", link_instructions='" + link_instructions + '\'' +
                    ", element_type=" + element_type +
                    ", asset_type=" + asset_type +
                    ", bg_img='" + bg_img + '\'' +
                    ", text_color='" + text_color + '\'' +
                    ", highlight_img='" + highlight_img + '\'' +
                    ", background_color='" + background_color + '\'' +
                    ", font_size=" + font_size +
                    ", text='" + text + '\'' +
                    ", click_tracking_url=" + click_tracking_url +
                    ", button_type=" + button_type +
                    '}';
        }
    }

    /** 普通按钮 */
    public static final int BUTTON_NORMAL = 0;
    /** 半圆按钮 */
    public static final int BUTTON_HALF_ROUND = 1;


}
