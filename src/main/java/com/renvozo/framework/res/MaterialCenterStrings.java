/*
 * Re-exports one R.string id as a constant, so callers can refer to it through this holder.
 */
package com.renvozo.framework.res;

import com.renvozo.mtxx.R;

/**
 * 素材中心用到的字符串资源 id(R.string 的别名)。
 */
public final class MaterialCenterStrings {
    public static final int material_center_feedback_error_network = R.string.material_center_feedback_error_network;

    private MaterialCenterStrings() {
    }
}
