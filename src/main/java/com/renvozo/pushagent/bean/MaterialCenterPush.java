/*
 * Plain data holder with public fields and no logic, filled and read directly.
 */
package com.renvozo.pushagent.bean;

/**
 * A material center promotion: its button and icon, and the scheme the button opens.
 */
public class MaterialCenterPush {
    public int id;
    public String scheme;
    public String iconUrl;
    public String buttonName;
    public int imageWidth;
    public int imageHeight;
}
