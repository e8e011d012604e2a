/*
 * Looks up a module's cached pop icon in PopIconCache and returns only its URL.
 */
package com.renvozo.pushagent.helper;

import com.renvozo.meitupic.framework.dialog.listener.PopIconCache;
import com.renvozo.pushagent.bean.PopIcon;

/**
 * 运营入口：按 module 取下发的入口图标
 */
public class OperateEntranceHelper {

    /** The pushed entrance icon of the module, or null when none was pushed. */
    public static String getIconUrl(int module) {
        PopIcon icon = PopIconCache.getIconForModule(module);
        // A null icon becomes a null URL instead of an exception, so every caller must handle
        // null.
        return icon == null ? null : icon.iconUrl;
    }
}
