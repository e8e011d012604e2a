/*
 * Immutable latitude and longitude pair handed to location observers.
 */
package com.renvozo.library.uxkit.util.weather.location;

/**
 * A located position.
 */
public class GeoBean {

    /**
     * Passed unchanged to Geocoder.
     */
    public final double latitude;
    public final double longitude;

    public GeoBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
