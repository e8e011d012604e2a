/*
 * Pairs an ad's mainKey with its position id and a priority held as a String rather than a number.
 * Equality and hashing use mainKey alone, so a HashSet of these holds at most one entry per key,
 * whatever its position. A later add with the same key leaves the first entry in place.
 */
package com.renvozo.business.ads.core.data.bean;

/**
 * 广告位置和优先级
 *
 */
public class AdPriorityDB {

    /**
     * 广告ID
     */
    private String mainKey;

    /**
     * 广告位
     */
    private int positionId;

    /**
     * 广告优先级
     */
    private String priority;

    /**
     * 空参构造函数
     */
    public AdPriorityDB() {
    }

    /**
     * Stores the three values as given; priority is neither parsed nor checked.
     */
    public AdPriorityDB(String mainKey, int positionId, String priority) {
        this.mainKey = mainKey;
        this.positionId = positionId;
        this.priority = priority;
    }

    /**
     * Copies through the getters; a null argument throws NullPointerException.
     */
    public static AdPriorityDB copy(AdPriorityDB data) {
        return new AdPriorityDB(data.getMainKey(),
                data.getPositionId(),
                data.getPriority());
    }

    @Override
    public int hashCode() {
        // Only mainKey is hashed, to stay consistent with equals; a null key gives 0.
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
        if (!(o instanceof AdPriorityDB)) {
            return false;
        }

        AdPriorityDB adPriorityDB = (AdPriorityDB) o;

        // Null keys equal each other and nothing else.
        return !(mainKey != null ? !mainKey.equals(adPriorityDB.mainKey) : adPriorityDB.mainKey != null);

    }

    /**
     * 广告ID
     *
     * @return id
     */
    public String getMainKey() {
        return mainKey;
    }

    /**
     * 广告ID
     *
     * @param mainKey id
     */
    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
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

    /**
     * 广告优先级
     *
     * @return 广告优先级
     */
    public String getPriority() {
        return priority;
    }

    /**
     * 广告优先级
     *
     * @param priority 广告优先级
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }
}
