/*
 * Holds relative paths of two zipped offline web bundles, each built as webH5/name/name.zip with
 * the platform file separator.
 */
package com.renvozo.meitupic.framework.offline;

import java.io.File;

public class OfflineResourcePaths {
    public static final String MATERIAL_CENTER_ZIP_PATH =
            "webH5" + File.separator + "MaterialCenter" + File.separator + "MaterialCenter" + ".zip";
    public static final String AUTO_BEAUTY_ZIP_PATH =
            "webH5" + File.separator + "AutoBeauty_new" + File.separator + "AutoBeauty_new" + ".zip";
}
