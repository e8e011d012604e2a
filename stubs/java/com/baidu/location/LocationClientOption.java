package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): request options, under the
 * obfuscated setter names the app calls; the stand-in client ignores them.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    /** location mode */
    public void a(LocationMode mode) { }
    /** coordinate type */
    public void a(String coorType) { }
    /** scan interval in ms */
    public void a(int scanSpan) { }
    /** with address */
    public void a(boolean needAddress) { }
    /** open GPS */
    public void b(boolean openGps) { }
    /** timeout in ms */
    public void b(int timeout) { }
    /** location notify */
    public void c(boolean notify) { }
    /** priority */
    public void c(int priority) { }
    /** with direction */
    public void d(boolean needDirection) { }
}
