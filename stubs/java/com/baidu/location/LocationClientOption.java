/*
 * Every setter ignores its argument in this stub, while the Baidu SDK applies these options to the
 * client's requests.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): request options; the
 * stand-in client ignores them.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    /** location mode */
    public void setLocationMode(LocationMode mode) { }
    /** coordinate type */
    public void setCoorType(String coorType) { }
    /** scan interval in ms */
    public void setScanSpan(int scanSpan) { }
    /** with address */
    public void setIsNeedAddress(boolean needAddress) { }
    /** open GPS */
    public void setOpenGps(boolean openGps) { }
    /** timeout in ms */
    public void setTimeOut(int timeout) { }
    /** location notify */
    public void setLocationNotify(boolean notify) { }
    /** priority */
    public void setPriority(int priority) { }
    /** with direction */
    public void setNeedDeviceDirect(boolean needDirection) { }
}
