/*
 * Holds one ad index entry linking a mainKey to its request date, position, ad id, platform idea
 * id, sale type, daily flag, last show time, third-party network id and two tracking URLs. Unlike
 * the sibling beans that compare only mainKey, equals and hashCode here use all eleven fields. Two
 * entries with the same mainKey but a different showTime are therefore distinct. copy and the
 * all-args constructor carry the same eleven values in the same order.
 */
package com.renvozo.business.ads.core.data.bean;

/**
 * AdIndexInfoDB
 *
 */
public class AdIndexInfoDB {

    /**
     * 广告id：联合主键组合的mainkey
     */
    private String mainKey;

    /**
     * 广告请求的时间
     */
    private String date;

    /**
     * 广告位
     */
    private int positionId;

    /**
     * 广告的ID
     */
    private String adId;

    /**
     * 本次拉到的平台广告ID
     */
    private String adIdeaId;

    /**
     * 广告售卖类型
     */
    private int adSaleType;

    /**
     * 是否是daily类型广告的索引
     */
    private int isDailyAd;

    /**
     * 上次展示的时间
     */
    private String showTime;

    /**
     * 第三方adnId
     */
    private String adNetworkId;

    /**
     * 汇总上报的链接
     */
    private String trackingUrl;

    /**
     * 点击的上报汇总接口
     */
    private String clickTrackingUrl;

    /**
     * 空参构造函数
     */
    public AdIndexInfoDB() {
    }

    /**
     * Argument order matters because neighbours share types: eight parameters are String and three
     * are int. Swapping, say, adId and adIdeaId or adSaleType and isDailyAd compiles without
     * complaint.
     */
    public AdIndexInfoDB(String mainKey, String date, int positionId, String adId, String adIdeaId, int adSaleType, int isDailyAd, String showTime, String adNetworkId, String trackingUrl, String clickTrackingUrl) {
        this.mainKey = mainKey;
        this.date = date;
        this.positionId = positionId;
        this.adId = adId;
        this.adIdeaId = adIdeaId;
        this.adSaleType = adSaleType;
        this.isDailyAd = isDailyAd;
        this.showTime = showTime;
        this.adNetworkId = adNetworkId;
        this.trackingUrl = trackingUrl;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    /**
     * Passes the getters in constructor order; the result equals the source under the all-field
     * equals, and a null argument throws NullPointerException.
     */
    public static AdIndexInfoDB copy(AdIndexInfoDB data) {
        return new AdIndexInfoDB(data.getMainKey(),
                data.getDate(),
                data.getPositionId(),
                data.getAdId(),
                data.getAdIdeaId(),
                data.getAdSaleType(),
                data.getIsDailyAd(),
                data.getShowTime(),
                data.getAdNetworkId(),
                data.getTrackingUrl(),
                data.getClickTrackingUrl());
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, starting from the mainKey hash; null strings add 0
        // and int fields are added as they are. With every string null, positionId 2, adSaleType 0
        // and isDailyAd 1, the value is 2 after positionId, 1922 after adIdeaId, 59582 after
        // adSaleType and 1847043 after isDailyAd. The four remaining null strings then each
        // multiply by 31, and the result wraps past the int range.
        int result = mainKey != null ? mainKey.hashCode() : 0;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + positionId;
        result = 31 * result + (adId != null ? adId.hashCode() : 0);
        result = 31 * result + (adIdeaId != null ? adIdeaId.hashCode() : 0);
        result = 31 * result + adSaleType;
        result = 31 * result + isDailyAd;
        result = 31 * result + (showTime != null ? showTime.hashCode() : 0);
        result = 31 * result + (adNetworkId != null ? adNetworkId.hashCode() : 0);
        result = 31 * result + (trackingUrl != null ? trackingUrl.hashCode() : 0);
        result = 31 * result + (clickTrackingUrl != null ? clickTrackingUrl.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference returns true at once, before any field is read.
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals an
        // AdIndexInfoDB and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The cast cannot fail here, since the class check above already matched.
        AdIndexInfoDB that = (AdIndexInfoDB) o;

        // The three int fields are compared first, ahead of the null-safe String comparisons.
        if (positionId != that.positionId) {
            return false;
        }
        if (adSaleType != that.adSaleType) {
            return false;
        }
        if (isDailyAd != that.isDailyAd) {
            return false;
        }
        if (mainKey != null ? !mainKey.equals(that.mainKey) : that.mainKey != null) {
            return false;
        }
        if (date != null ? !date.equals(that.date) : that.date != null) {
            return false;
        }
        if (adId != null ? !adId.equals(that.adId) : that.adId != null) {
            return false;
        }
        if (adIdeaId != null ? !adIdeaId.equals(that.adIdeaId) : that.adIdeaId != null) {
            return false;
        }
        if (showTime != null ? !showTime.equals(that.showTime) : that.showTime != null) {
            return false;
        }
        if (adNetworkId != null ? !adNetworkId.equals(that.adNetworkId) : that.adNetworkId != null) {
            return false;
        }
        if (trackingUrl != null ? !trackingUrl.equals(that.trackingUrl) : that.trackingUrl != null) {
            return false;
        }
        // The last field's comparison is the return value: true only when every earlier check
        // passed and clickTrackingUrl matches, with null matching null.
        return !(clickTrackingUrl != null ? !clickTrackingUrl.equals(that.clickTrackingUrl) : that.clickTrackingUrl != null);

    }

    /**
     * 广告的ID
     *
     * @return ad id
     */
    public String getAdId() {
        return adId;
    }

    /**
     * 本次拉到的平台广告ID
     *
     * @return ad idea id
     */
    public String getAdIdeaId() {
        return adIdeaId;
    }

    /**
     * 广告售卖类型
     *
     * @return ad sale type
     */
    public int getAdSaleType() {
        return adSaleType;
    }

    /**
     * Ad network id string.
     *
     * @return the string
     */
    public String getAdNetworkId() {
        return adNetworkId;
    }

    /**
     * 点击的上报汇总接口
     *
     * @return the click tracking url
     */
    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    /**
     * 广告请求的时间
     *
     * @return 时间 date
     */
    public String getDate() {
        return date;
    }

    /**
     * 是否是daily类型广告的索引
     *
     * @return is daily ad
     */
    public int getIsDailyAd() {
        return isDailyAd;
    }

    /**
     * 联合主键组合的mainkey
     *
     * @return main key
     */
    public String getMainKey() {
        return mainKey;
    }

    /**
     * 广告位
     *
     * @return position id
     */
    public int getPositionId() {
        return positionId;
    }

    /**
     * 上次展示的时间
     *
     * @return show time
     */
    public String getShowTime() {
        return showTime;
    }

    /**
     * 汇总上报的链接
     *
     * @return the tracking url
     */
    public String getTrackingUrl() {
        return trackingUrl;
    }

    /**
     * 广告的ID
     *
     * @param adId ad id
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * 本次拉到的平台广告ID
     *
     * @param adIdeaId ad idea id
     */
    public void setAdIdeaId(String adIdeaId) {
        this.adIdeaId = adIdeaId;
    }

    /**
     * 广告售卖类型
     *
     * @param adSaleType ad sale type
     */
    public void setAdSaleType(int adSaleType) {
        this.adSaleType = adSaleType;
    }

    /**
     * Sets ad network id.
     *
     * @param adNetworkId the ad network id
     */
    public void setAdNetworkId(String adNetworkId) {
        this.adNetworkId = adNetworkId;
    }

    /**
     * Sets click tracking url.
     *
     * @param clickTrackingUrl the click tracking url
     */
    public void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    /**
     * 广告请求的时间
     *
     * @param date 时间
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 是否是daily类型广告的索引
     *
     * @param isDailyAd is daily ad
     */
    public void setIsDailyAd(int isDailyAd) {
        this.isDailyAd = isDailyAd;
    }

    /**
     * 联合主键组合的mainkey
     *
     * @param mainKey main key
     */
    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    /**
     * 广告位
     *
     * @param positionId position id
     */
    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    /**
     * 上次展示的时间
     *
     * @param showTime show time
     */
    public void setShowTime(String showTime) {
        // Because equals and hashCode both cover showTime, changing it on an instance already held
        // in a HashSet or as a HashMap key leaves that instance filed under its old hash; the same
        // holds for every other setter here.
        this.showTime = showTime;
    }

    /**
     * Sets tracking url.
     *
     * @param trackingUrl the tracking url
     */
    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    @Override
    public String toString() {
        // Prints all eleven fields, quoting the String ones, both tracking URLs included.
        return "AdIndexInfoDB{" +
                "mainKey='" + mainKey + '\'' +
                ", date='" + date + '\'' +
                ", positionId=" + positionId +
                ", adId='" + adId + '\'' +
                ", adIdeaId='" + adIdeaId + '\'' +
                ", adSaleType=" + adSaleType +
                ", isDailyAd=" + isDailyAd +
                ", showTime='" + showTime + '\'' +
                ", adNetworkId='" + adNetworkId + '\'' +
                ", trackingUrl='" + trackingUrl + '\'' +
                ", clickTrackingUrl='" + clickTrackingUrl + '\'' +
                '}';
    }
}
