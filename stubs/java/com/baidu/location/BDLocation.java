package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): a location result, under the
 * obfuscated member names the app calls. The stand-in client never produces one.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    /** Address parts: a = address line, d = city. */
    public static class Address {
        public String a;
        public String d;
    }

    private final Address address = new Address();

    /** time */
    public String c() { return null; }
    /** latitude */
    public double d() { return 0; }
    /** longitude */
    public double e() { return 0; }
    /** speed */
    public float f() { return 0; }
    /** radius */
    public float g() { return 0; }
    /** location type */
    public int i() { return 0; }
    /** satellite number */
    public int j() { return 0; }
    /** address */
    public Address l() { return address; }
    /** address line */
    public String m() { return null; }
    /** province */
    public String n() { return null; }
    /** city */
    public String o() { return null; }
    /** district */
    public String p() { return null; }
    /** country */
    public String q() { return null; }
    /** country code */
    public String r() { return null; }
    /** street */
    public String s() { return null; }
    /** street number */
    public String t() { return null; }
    /** point of interest */
    public String u() { return null; }
}
