/*
 * Holds the feature switches response; each switch defaults to true, so a missing field leaves
 * that feature on.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

/**
 * 硬件开关接口返回的 JSON,由 Gson 按字段名填充。
 */
public class FeatureSwitchesBean {
    public SwitchesBean data;

    public static class SwitchesBean {
        public boolean hd_encoding = true;
        public boolean hd_import = true;
        public boolean various_background = true;
    }
}
