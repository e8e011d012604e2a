/*
 * Holds one loaded native ad from the Tencent SDK together with the time it was picked, and gives
 * a readable dump of its fields for logging.
 */
package com.renvozo.business.ads.tencent;

import com.renvozo.business.ads.core.data.bean.BaseBean;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.Serializable;

/**
 * 腾讯广告数据
 */

public class TencentAdsBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 747474282457035813L;

    private NativeADDataRef mNativeADDataRef; //dsp数据

    /**
     * Milliseconds from System.currentTimeMillis(), set by TencentAdsLoadTask when the ad is
     * picked.
     */
    public long mTimeStamp; // 时间戳

    public NativeADDataRef getNativeADDataRef() {
        return mNativeADDataRef;
    }

    public void setNativeADDataRef(NativeADDataRef mNativeADDataRef) {
        this.mNativeADDataRef = mNativeADDataRef;
    }

    /**
     * Joins the ad's description, URLs, title, app price, score, status, download count and
     * progress into one string. Returns null when there is no ad data, so toString then prints
     * NativeADDataRef=null.
     */
    private String buildNativeADDataRef() {
        if (mNativeADDataRef != null) {
            return "desc:" + mNativeADDataRef.getDesc() + "|IconUrl:" + mNativeADDataRef.getIconUrl()
                    + "|ImgUrl:" + mNativeADDataRef.getImgUrl() + "|Title:" + mNativeADDataRef.getTitle() + "|APPPrice:"
                    + mNativeADDataRef.getAPPPrice() + "|APPScore:" + mNativeADDataRef.getAPPScore() + "|APPStatus"
                    + mNativeADDataRef.getAPPStatus() + "|DownloadCount" + mNativeADDataRef.getDownloadCount() + "|Progress:" + mNativeADDataRef.getProgress();
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "mTimeStamp=" + mTimeStamp + ";" + "NativeADDataRef=" + buildNativeADDataRef();
    }

    /**
     * 获取广告当前状态
     * @return 广告数据的 APPStatus，无广告数据时为 -1
     */
    public int getNativeAdState() {
        if (mNativeADDataRef == null) {
            return -1;
        }
        return mNativeADDataRef.getAPPStatus();
    }
}
