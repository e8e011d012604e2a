/*
 * Returns a new, empty, mutable HashMap for string parameters on each call.
 */
package com.renvozo.business.ads.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Map 工厂，获取对应的Map。
 *
 */
public final class MapFactory {

    public static Map<String, String> newParamMap() {
        return new HashMap<>();
    }
}
