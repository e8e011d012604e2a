/*
 * Parses a pen plist once at construction and answers flag and number lookups. It gives false or 0
 * for a missing path, file or key.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;
import com.renvozo.library.application.BaseApplication;

/**
 * 读画笔素材目录中的配置 plist(根是一个字典);读不到时各项取默认值。
 */
final class PenConfig {
    private final MteDict dict;

    PenConfig(String path) {
        MteDict root = path == null ? null : new MtePlistParser().parse(path, BaseApplication.getApplication().getAssets());
        Object first = root == null ? null : root.objectForIndex(0);
        // Uses the first entry when that entry is itself a dictionary, otherwise the root.
        dict = first instanceof MteDict ? (MteDict) first : root;
    }

    boolean flag(String key) {
        return dict != null && dict.objectForKey(key) != null && dict.booleanValueForKey(key);
    }

    int number(String key) {
        return dict != null && dict.objectForKey(key) != null ? dict.intValueForKey(key) : 0;
    }
}
