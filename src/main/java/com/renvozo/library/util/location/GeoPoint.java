/*
 * Holds a latitude and longitude plus optional address details and a source string. isValid
 * accepts latitude from -90 to 90 and longitude from -180 to 180, both ends included, so the
 * no-argument constructor's 0,0 counts as valid.
 */
package com.renvozo.library.util.location;

/**
 * 地理坐标对象
 */
public class GeoPoint {
    private double latitude; //纬度
    private double longitude; //经度
    private LocateInfo addressInfo; //地址信息
    private String source = null; //来源
    public GeoPoint() {

    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setAddressInfo(LocateInfo info) {
        this.addressInfo = info;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public double getLongitude() {
        return longitude;
    }

    public LocateInfo getAddressInfo() {
        return this.addressInfo;
    }

    public boolean isValid() {
        return -90 <= latitude && latitude <= 90 && -180 <= longitude && longitude <= 180;
    }
}
