/*
 * Holds a public, modifiable list of three device model names, filled once when the class loads.
 */
package com.renvozo.library.uxkit.util.device;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备型号列表
 */
public class DeviceList {
    public static final List<String> models = new ArrayList<>();
    static {
        models.add("HTC A9w");
        models.add("M355");
        models.add("M040");
    }
}
