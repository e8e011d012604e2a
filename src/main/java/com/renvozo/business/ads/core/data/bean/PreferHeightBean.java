/*
 * Pairs a preferred height with a minimum height and hands them back as a two-element array.
 */
package com.renvozo.business.ads.core.data.bean;

/**
 * 视图大小尺寸
 */

public class PreferHeightBean {

    public PreferHeightBean(int preferHeight, int miniHeight) {
        this.preferHeight = preferHeight;
        this.miniHeight = miniHeight;
    }

    /**
     * 首选高度
     */
    public int preferHeight;

    /**
     * 最小高度
     */
    public int miniHeight;

    /**
     * 返回高度数组，[0]是首选高度，[1]是最小高度
     *
     * @return 高度数组
     */
    public int[] getPrefMiniHeight() {
        // Builds a new array on each call, so writes to the array do not change the bean.
        return new int[]{preferHeight, miniHeight};
    }

    @Override
    public String toString() {
        return "PreferHeightBean : \n" +
                "miniHeight" + " : " + miniHeight + "\n" +
                "preferHeight" + " : " + preferHeight;
    }
}
