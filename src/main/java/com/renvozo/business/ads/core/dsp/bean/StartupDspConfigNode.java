/*
 * Plain serializable bean for the startup_dsp_config settings, holding ad network app IDs, unit
 * IDs and UI types grouped by field-name prefix. Every field is a String with no initial value, so
 * anything unset reads as null. The getters and setters store and return values without checks.
 */
package com.renvozo.business.ads.core.dsp.bean;

import java.io.Serializable;

/**
 * startup_dsp_config 的配置类
 *
 */
public class StartupDspConfigNode implements Serializable {
    /**
     * Pinned so that deserialization does not depend on a UID computed from the class shape.
     */
    private static final long serialVersionUID = -3486780914175652354L;

    /**
     * The admob group has only a UI type and a unit ID, with no app ID.
     */
    private String admobUiType;
    private String admobUnitId;

    private String baiduAppId;
    private String baiduUiType;
    private String baiduUnitId;

    /**
     * There are four dfp unit IDs, the Tw, HK and MO variants plus the plain dfpUnitId. This class
     * stores all four and chooses none.
     */
    private String dfpTwUnitId;

    private String dfpHKUnitId;

    private String dfpMOUnitId;

    private String dfpUnitId;

    /**** gdt联盟的声明  ****/
    private String gdtAppId;
    /**
     * The gdt group mirrors the baidu one: an app ID, a UI type and a unit ID.
     */
    private String gdtUiType;
    private String gdtUnitId;

    public String getAdmobUiType() {
        return admobUiType;
    }

    public String getAdmobUnitId() {
        return admobUnitId;
    }

    public String getBaiduAppId() {
        return baiduAppId;
    }

    public String getBaiduUiType() {
        return baiduUiType;
    }

    public String getBaiduUnitId() {
        return baiduUnitId;
    }

    public String getDfpHKUnitId() {
        return dfpHKUnitId;
    }

    public String getDfpMOUnitId() {
        return dfpMOUnitId;
    }

    public String getDfpTwUnitId() {
        return dfpTwUnitId;
    }

    public String getDfpUnitId() {
        return dfpUnitId;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public String getGdtUiType() {
        return gdtUiType;
    }

    public String getGdtUnitId() {
        return gdtUnitId;
    }

    public void setAdmobUiType(String admobUiType) {
        this.admobUiType = admobUiType;
    }

    public void setAdmobUnitId(String admobUnitId) {
        this.admobUnitId = admobUnitId;
    }

    public void setBaiduAppId(String baiduAppId) {
        this.baiduAppId = baiduAppId;
    }

    public void setBaiduUiType(String baiduUiType) {
        this.baiduUiType = baiduUiType;
    }

    public void setBaiduUnitId(String baiduUnitId) {
        this.baiduUnitId = baiduUnitId;
    }

    public void setDfpHKUnitId(String dfpHKUnitId) {
        this.dfpHKUnitId = dfpHKUnitId;
    }

    public void setDfpMOUnitId(String dfpMOUnitId) {
        this.dfpMOUnitId = dfpMOUnitId;
    }

    public void setDfpTwUnitId(String dfpTwUnitId) {
        this.dfpTwUnitId = dfpTwUnitId;
    }

    public void setDfpUnitId(String dfpUnitId) {
        this.dfpUnitId = dfpUnitId;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public void setGdtUiType(String gdtUiType) {
        this.gdtUiType = gdtUiType;
    }

    public void setGdtUnitId(String gdtUnitId) {
        this.gdtUnitId = gdtUnitId;
    }
}
