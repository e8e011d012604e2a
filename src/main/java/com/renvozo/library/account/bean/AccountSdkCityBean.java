/*
 * Setter-only holder of a country, province and city, each as a value field with a matching _str
 * field. Fields never set stay null.
 */
package com.renvozo.library.account.bean;

/**
 * The region picked in the city chooser, posted to the web page as JSON.
 */
public class AccountSdkCityBean {
    private String country;
    /**
     * Each field is set separately, so nothing keeps a value and its _str text in step.
     */
    private String country_str;
    private String province;
    private String province_str;
    private String city;
    private String city_str;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_str(String country_str) {
        this.country_str = country_str;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvince_str(String province_str) {
        this.province_str = province_str;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_str(String city_str) {
        this.city_str = city_str;
    }
}
