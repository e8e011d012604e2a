/*
 * Getters always return null or zero in this stub, and getAddress gives an empty Address, whereas
 * the Baidu SDK fills them from the fix it reports.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): a location result; u()
 * keeps the obfuscated name the app calls. The stand-in client never produces one.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    /** Address parts: the address line and the city. */
    public static class Address {
        public String address;
        public String city;
    }

    private final Address address = new Address();

    /** time */
    public String getTime() { return null; }
    /** latitude */
    public double getLatitude() { return 0; }
    /** longitude */
    public double getLongitude() { return 0; }
    /** speed */
    public float getSpeed() { return 0; }
    /** radius */
    public float getRadius() { return 0; }
    /** location type */
    public int getLocType() { return 0; }
    /** satellite number */
    public int getSatelliteNumber() { return 0; }
    /** address */
    public Address getAddress() { return address; }
    /** address line */
    public String getAddrStr() { return null; }
    /** province */
    public String getProvince() { return null; }
    /** city */
    public String getCity() { return null; }
    /** district */
    public String getDistrict() { return null; }
    /** country */
    public String getCountry() { return null; }
    /** country code */
    public String getCountryCode() { return null; }
    /** street */
    public String getStreet() { return null; }
    /** street number */
    public String getStreetNumber() { return null; }
    /** point of interest */
    public String u() { return null; }
}
