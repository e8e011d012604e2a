/*
 * Holds the country, province and city strings of a region response.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

/**
 * 地区接口返回的 JSON,由 Gson 按字段名填充。
 */
public class RegionBean {
    public String country;
    public String province;
    public String city;
}
