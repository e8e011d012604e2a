/*
 * Holds one daily-fetched ad record keyed by mainKey, with the request date and position id
 * alongside. Equality and hashing look only at mainKey, so two records with the same key but
 * different dates or positions collapse to one entry in a HashSet or HashMap. copy builds a
 * separate instance holding the same three values.
 */
package com.renvozo.business.ads.core.data.bean;

/**
 * 每日拉取的广告记录
 *
 */
public class AdDailyDB {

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
     * 空参构造函数
     */
    public AdDailyDB() {
    }

    public AdDailyDB(String mainKey, String date, int positionId) {
        this.mainKey = mainKey;
        this.date = date;
        this.positionId = positionId;
    }

    /**
     * Copies field by field through the getters; a null argument throws NullPointerException.
     */
    public static AdDailyDB copy(AdDailyDB data) {
        return new AdDailyDB(data.getMainKey(),
                data.getDate(),
                data.getPositionId());
    }

    @Override
    public int hashCode() {
        // Hashes mainKey only, matching equals; a null key hashes to 0.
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
        if (!(o instanceof AdDailyDB)) {
            return false;
        }

        AdDailyDB adDailyDB = (AdDailyDB) o;

        // Two null keys count as equal, and a null key never equals a non-null one.
        return !(mainKey != null ? !mainKey.equals(adDailyDB.mainKey) : adDailyDB.mainKey != null);

    }

    /**
     * 广告id：联合主键组合的mainkey
     *
     * @return 广告id
     */
    public String getMainKey() {
        return mainKey;
    }

    /**
     * 广告id：联合主键组合的mainkey
     *
     * @param mainKey 广告id
     */
    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    /**
     * 广告请求的时间
     *
     * @return 请求时间
     */
    public String getDate() {
        return date;
    }

    /**
     * 广告请求的时间
     *
     * @param date 请求时间
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 广告位
     *
     * @return 广告位
     */
    public int getPositionId() {
        return positionId;
    }

    /**
     * 广告位
     *
     * @param positionId 广告位
     */
    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }
}
