/*
 * Loads each module's plist from assets on its first request and keeps the parsed top dictionary
 * in a static map. The class lock serialises the parsing and the map access across threads.
 */
package com.renvozo.app.metadata;

import com.renvozo.core.MteApplication;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in processing parameters of the editing modules ("美容-眼睛放大", "相机", ...), read
 * once per module from the plist the app ships in assets/builtin_params/ and kept.
 */
public class BuiltinParamsCache {
    private static final Map<String, MteDict> params = new HashMap<>();

    /** The module's parameters, or null when the app ships none for it. */
    public static synchronized MteDict getParams(String module) {
        // containsKey is used rather than a null test, so a module with no plist is cached as null
        // and not parsed again. For example, module "相机" reads builtin_params/相机.plist.
        if (!params.containsKey(module)) {
            MteDict root = new MtePlistParser().parse("builtin_params/" + module + ".plist",
                    MteApplication.getInstance().getContext().getAssets());
            // the parser wraps the plist's top dict as the first item of an array
            params.put(module, root == null ? null : (MteDict) root.objectForIndex(0));
        }
        return params.get(module);
    }
}
