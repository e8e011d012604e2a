/*
 * Plain holder that Gson writes to and reads from preferences; WeatherLocator fills the place
 * fields directly through package access.
 */
package com.renvozo.library.uxkit.util.weather;

/**
 * Place and weather shown in location frames and texts, in the local language and in English.
 */
public class Weather {

    /**
     * Gson maps these field names to JSON keys, so renaming a field loses its value in data
     * already saved.
     */
    String contury;
    String contury_en;
    String province;
    String province_en;
    String city;
    String city_en;
    String area;
    String area_en;
    String weather;
    String weather_en;
    /**
     * Kept as the saved string; no unit or format is applied here.
     */
    String temp;
    String icon;

    public String getContury() { return contury; }
    public String getContury_en() { return contury_en; }
    public String getProvince() { return province; }
    public String getProvince_en() { return province_en; }
    public String getCity() { return city; }
    public String getCity_en() { return city_en; }
    public String getArea() { return area; }
    public String getArea_en() { return area_en; }
    public String getWeather() { return weather; }
    public String getWeather_en() { return weather_en; }
    public String getTemp() { return temp; }
    public String getIcon() { return icon; }
}
