/*
 * Holds the app key, encryption key and environment flag that ABTestingManager.isConfigValid
 * checks, plus optional identifiers that AbRequestEncoder adds to the request.
 */
package com.renvozo.library.abtesting;

public class AbConfig {
    private String appKey;
    private String encryptKey;
    private boolean testEnv = false;

    /**
     * Must be at least 1 to pass validation; it is sent as a single header byte.
     */
    public byte appKeyVersion = 1;
    /**
     * Written as the first byte of every request; no setter exists, so it stays 1.
     */
    private byte encryptType = 1;//加密类型，默认为1

    //设备 gid
    public String gid;
    //用户账号
    public String meituAccount;
    //IMEI
    public String imei;

    /**
     * @param appKey      这个标识唯一的应用
     * @param encryptKey  加密密钥
     * @param testEnv     是否是测试环境
     */
    public AbConfig(String appKey, String encryptKey, boolean testEnv) {
        this.appKey = appKey;
        this.encryptKey = encryptKey;
        this.testEnv = testEnv;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public byte getEncryptType() {
        return encryptType;
    }
}
