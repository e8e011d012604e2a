/*
 * Holds the statistics SDK's global settings as static fields set during init, along with the ad
 * action names and local error codes. The value set through setUrl is used in several places: as
 * the upload address, as the gate for sending server logs, and as BaseEntity's app_key.
 */
package com.renvozo.business.ads.analytics.common;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 统计 SDK 的常量与初始化时设置的参数。
 */
public final class MtbAnalyticConstants {

    /** 当前登录用户 id，云控开启 uid 时写入大数据实体 */
    public static String currentUid;

    /**
     * Plain static fields with no locking, so they should be set during init, before any reporting
     * thread reads them.
     */
    private static String url;
    private static String uploadKey;
    private static String businessAlias;
    private static String scriptAlias;
    private static String pictureAlias;

    private MtbAnalyticConstants() {
    }

    /**
     * A null or empty value stops ServerListener from sending anything.
     */
    public static void setUrl(String url) {
        MtbAnalyticConstants.url = url;
    }

    public static String getUrl() {
        return url;
    }

    public static void setUploadKey(String uploadKey) {
        MtbAnalyticConstants.uploadKey = uploadKey;
    }

    public static void setBusinessAlias(String businessAlias) {
        MtbAnalyticConstants.businessAlias = businessAlias;
    }

    public static void setScriptAlias(String scriptAlias) {
        MtbAnalyticConstants.scriptAlias = scriptAlias;
    }

    public static void setPictureAlias(String pictureAlias) {
        MtbAnalyticConstants.pictureAlias = pictureAlias;
    }

    /**
     * 上报数据加密用的密钥材料不随应用提供，始终为空。
     */
    public static String getCipherKey() {
        return null;
    }

    public static String getCipherSecret() {
        return null;
    }

    public static String getCipherSalt() {
        return null;
    }

    /**
     * 上报的广告动作
     */
    public enum MtbReportAdActionEnum {
        /**
         * Each constant carries the lower-case action name that is reported.
         */
        DSP("dsp"),
        LOAD1("load1"),
        LOAD1ASK("load1ask"),
        LOAD1PREFETCH("load1prefetch"),
        LOAD1PREFETCHANDASK("load1prefetchandask"),
        LOAD2("load2"),
        LOADS2S("loads2s");

        private final String adActionName;

        MtbReportAdActionEnum(String adActionName) {
            this.adActionName = adActionName;
        }

        public String getAdActionName() {
            return adActionName;
        }
    }

    /**
     * 本地错误码
     */
    public static final class ErrorCode {
        /** 网络超时 */
        public static final int TIMEOUT = -1001;
        /** 域名无法解析 */
        public static final int UNKNOWN_HOST = -1002;
        /** 其他网络异常 */
        public static final int IO_ERROR = -1003;
        /** 数据解析等其他异常 */
        public static final int OTHER = -1000;

        private ErrorCode() {
        }

        /**
         * The two specific checks must come before the IOException check, because both exceptions
         * are subclasses of IOException. For example, a SocketTimeoutException gives -1001, a
         * plain IOException gives -1003, and a JSON parse exception gives -1000.
         */
        public static int fromException(Exception e) {
            if (e instanceof SocketTimeoutException) {
                return TIMEOUT;
            } else if (e instanceof UnknownHostException) {
                return UNKNOWN_HOST;
            } else if (e instanceof IOException) {
                return IO_ERROR;
            }
            return OTHER;
        }
    }
}
