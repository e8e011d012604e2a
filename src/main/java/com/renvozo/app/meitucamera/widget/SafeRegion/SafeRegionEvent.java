/*
 * EventBus message from SafeRegionIndicator; each posted event sets just one flag.
 */
package com.renvozo.app.meitucamera.widget.SafeRegion;

/**
 * 安全区域通知，当安全区域被显示或者隐藏的别的控件捕获
 */
public class SafeRegionEvent {
    public boolean topShown;
    public boolean topHidden;
    public boolean bottomShown;
    public boolean bottomHidden;
}
