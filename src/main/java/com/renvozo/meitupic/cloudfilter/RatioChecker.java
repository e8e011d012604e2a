/*
 * Allows any shape when photoRatioLimit is 0; otherwise the long side over the short side must
 * stay strictly below the limit. For example, a limit of 2 accepts 3000x2000 (1.5) and rejects
 * 4000x2000 (2.0).
 */
package com.renvozo.meitupic.cloudfilter;

import com.renvozo.meitupic.cloudfilter.CloudFilterConfig.CloudFilterSettings;

/**
 * 图片比例检测类
 */
public class RatioChecker {

    public static boolean isRatioAllowed(int width, int height) {
        return CloudFilterSettings.photoRatioLimit == 0
                || (float) Math.max(width, height) / Math.min(width, height) < CloudFilterSettings.photoRatioLimit;
    }
}
