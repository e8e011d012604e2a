/*
 * Holds the fields a feedback submission carries, read back through getters by
 * SuggestRequest.submit to build its request parameters. softId is fixed from AppSettings when the
 * object is created, and init() fills version, device, equipment, OS version, channel, language
 * and the test flag from the running app and Build. Callers then set content, contact, image and
 * the optional uid, access token and order number. Calling init() again overwrites only the fields
 * it derives.
 */
package com.renvozo.feedback.network;

import android.os.Build;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.util.LanguageUtil;
import com.renvozo.mtxx.global.config.AppSettings;

public class FeedbackInfo {
    /**
     * Read once at construction; init() does not refresh it.
     */
    private int softId = AppSettings.getSoftId();
    /**
     * Stays 0 unless init() or setIsTest changes it; init() sets 1 when AppSettings reports test
     * mode.
     */
    private int istest = 0;
    private String version;
    private String device;
    private String equipment;
    private String osVersion;
    private String contact;
    private String channel;
    private String content;
    private String log;
    private String image;
    private String lang;
    private String remark;
    private String source;

    public String getUid() {
        return uid;
    }

    public void setIsTest(int istest) {
        this.istest = istest;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Where the feedback comes from ("1": the Meiyin page); kept with the feedback, not sent.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private String uid;
    private String accessToken;
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLog() {
        return log;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getSoftId() {
        return softId;
    }

    public int getIsTest() {
        return istest;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void init() {
        // Builds "(brand_model,release,widthXheight,maxMemoryMB)", where memory is
        // Runtime.maxMemory() divided by 1048576 with integer division, so 268435456 bytes gives
        // 256 and any remainder is dropped.
        String deviceInfo = "(" + DensityUtils.getDeviceBrand() + "_" + Build.MODEL + ","
                + Build.VERSION.RELEASE + ","
                + DensityUtils.getScreenWidth(BaseApplication.getApplication()) + "X"
                + DensityUtils.getScreenHeight(BaseApplication.getApplication()) + ","
                + Runtime.getRuntime().maxMemory() / (1024 * 1024) + ")";
        setVersion(AppUtils.getAppVersionName());
        setDevice(DensityUtils.getDeviceMode());
        setEquipment(deviceInfo);
        setOsVersion(DensityUtils.getDeviceVersionoRelease());
        setChannel(AppSettings.getConfig().getChannel());
        // Maps the app's language type to a code: 1 gives "zh", 2 gives "tw", and every other
        // value, unknown ones included, gives "en".
        int currentLangType = LanguageUtil.getLanguageType();
        String lang;
        if (currentLangType == 1) {
            lang = "zh";
        } else if (currentLangType == 2) {
            lang = "tw";
        } else {
            lang = "en";
        }
        setLang(lang);
        setIsTest(AppSettings.isTestMode() ? 1 : 0);
    }
}
