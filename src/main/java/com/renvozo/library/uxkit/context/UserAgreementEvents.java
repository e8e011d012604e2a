package com.renvozo.library.uxkit.context;

import java.util.AbstractMap;

/**
 * 《用户协议》相关事件定义
 *
 */
public class UserAgreementEvents {
    // 用户点击「用户协议与隐私政策」
    public static final AbstractMap.SimpleEntry<String, Integer> EVENT_USER_AGREEMENT_PRIVACY_CLICK = new AbstractMap.SimpleEntry<>("useragrepri_click", 1);
    // 用户点击「隐私政策」
    public static final AbstractMap.SimpleEntry<String, Integer> EVENT_PRIVACY_POLICY_CLICK = new AbstractMap.SimpleEntry<>("privacypolicy_click", 1);
    // 用户启动首次打开时展示「用户协议与隐私政策」弹窗
    public static final AbstractMap.SimpleEntry<String, Integer> EVENT_USER_AGREEMENT_SHOW = new AbstractMap.SimpleEntry<>("useragreement_show", 1);
    // 用户接受「用户协议与隐私政策」并开始使用
    public static final AbstractMap.SimpleEntry<String, Integer> EVENT_USER_AGREEMENT_START = new AbstractMap.SimpleEntry<>("useragreement_start", 1);
}
