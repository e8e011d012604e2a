/*
 * Plain data holder with public fields and no logic.
 */
package com.renvozo.pushagent.bean;

/**
 * An operation ad; pushType is the module it is shown in.
 */
public class OperateAd {
    public int id;
    public int pushType;
    public String url;
}
