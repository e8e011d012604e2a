/*
 * Holds the cached material for one ad: the mainKey it belongs to, the platform idea id fetched
 * this time, an expiry value, the material string and a video duration. As with the other DB beans
 * here, identity rests on mainKey alone. equals and hashCode therefore ignore the material and the
 * expiry, so a refreshed record for the same key matches the old one. toString prints every field
 * except adData.
 */
package com.renvozo.business.ads.core.data.bean;

/**
 * 素材缓存记录
 *
 */
public class AdDataDB {

    /**
     * 广告ID
     */
    private String mainKey;

    /**
     * 缓存过期时间
     */
    private long cacheExpires;

    /**
     * 素材缓存信息
     */
    private String adData;

    /**
     * 视频时长
     */
    private int videoDuration = -1;

    /**
     * 本次拉到的平台广告ID
     */
    private String adIdeaId;

    /**
     * 空参构造函数
     */
    public AdDataDB() {
    }

    /**
     * Unlike the no-arg constructor, which leaves videoDuration at its -1 default, this one stores
     * whatever duration is passed in.
     */
    public AdDataDB(String mainKey, String adIdeaId, long cacheExpires, String adData, int videoDuration) {
        this.mainKey = mainKey;
        this.adIdeaId = adIdeaId;
        this.cacheExpires = cacheExpires;
        this.adData = adData;
        this.videoDuration = videoDuration;
    }

    /**
     * Copies all five fields via the getters, so the copy equals its source because mainKey
     * matches.
     */
    public static AdDataDB copy(AdDataDB data) {
        return new AdDataDB(data.getMainKey(),
                data.getAdIdeaId(),
                data.getCacheExpires(),
                data.getAdData(),
                data.getVideoDuration());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: only mainKey contributes, and null gives 0.
        return mainKey != null ? mainKey.hashCode() : 0;
    }

    /**
     * 使用mainkey做唯一性判断
     *
     * @param o 相比较的项
     * @return true, 唯一相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdDataDB)) {
            return false;
        }

        AdDataDB adDataDB = (AdDataDB) o;

        // Null-safe key comparison: null equals null, otherwise String.equals decides.
        return !(mainKey != null ? !mainKey.equals(adDataDB.mainKey) : adDataDB.mainKey != null);

    }

    /**
     * 素材缓存信息
     *
     * @return 素材缓存信息
     */
    public String getAdData() {
        return adData;
    }

    /**
     * 平台广告ID
     *
     * @return 平台广告ID
     */
    public String getAdIdeaId() {
        return adIdeaId;
    }

    /**
     * 缓存过期时间
     *
     * @return 缓存过期时间
     */
    public long getCacheExpires() {
        return cacheExpires;
    }

    /**
     * 广告ID
     *
     * @return 广告ID
     */
    public String getMainKey() {
        return mainKey;
    }

    /**
     * 视频时长
     *
     * @return 视频时长
     */
    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * 素材缓存信息
     *
     * @param adData 素材缓存信息
     */
    public void setAdData(String adData) {
        this.adData = adData;
    }

    /**
     * 平台广告ID
     *
     * @param adIdeaId 平台广告ID
     */
    public void setAdIdeaId(String adIdeaId) {
        this.adIdeaId = adIdeaId;
    }

    /**
     * 缓存过期时间
     *
     * @param cacheExpires 缓存过期时间
     */
    public void setCacheExpires(long cacheExpires) {
        this.cacheExpires = cacheExpires;
    }

    /**
     * 广告ID
     *
     * @param mainKey 广告ID
     */
    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    /**
     * 视频时长
     *
     * @param videoDuration 视频时长
     */
    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    public String toString() {
        // adData is left out of this string; the other four fields appear, with the String ones
        // quoted.
        return "AdDataDB{" +
                "mainKey='" + mainKey + '\'' +
                ", videoDuration=" + videoDuration +
                ", adIdeaId='" + adIdeaId + '\'' +
                ", cacheExpires=" + cacheExpires +
                '}';
    }
}
