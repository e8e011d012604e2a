/*
 * Turns a parsed filterConfig.plist into FilterOnlineConfig objects, one per dictionary in the
 * root array and in file order. A filter's effect dictionaries become FilterConfigEntry objects,
 * and its optional Vignette dictionary becomes a FilterVignetteEntry. resolve joins every file
 * name onto resPath. Items that are not dictionaries are skipped instead of failing the whole
 * parse.
 */
package com.renvozo.realtimefilter.parse;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 读滤镜素材的 filterConfig.plist:根是滤镜数组,每个滤镜有 FilterID、EffectDicts(效果数组)和 Vignette。
 * 配置中的文件名相对 resPath(素材目录)。
 */
public class FilterConfigParser {

    /**
     * Never returns null; the list is filled as the loop goes.
     */
    public static List<FilterOnlineConfig> parse(String configPath, AssetManager assetManager, String resPath) {
        List<FilterOnlineConfig> configs = new ArrayList<>();
        MteDict root = new MtePlistParser().parse(configPath, assetManager);
        // An unparsable file gives an empty list, so callers can iterate without a null check.
        if (root == null) {
            return configs;
        }
        for (int i = 0; i < root.size(); i++) {
            Object item = root.objectForIndex(i);
            // A skipped item leaves no placeholder, so list positions may not match root indexes.
            if (!(item instanceof MteDict)) {
                continue;
            }
            MteDict filter = (MteDict) item;
            List<FilterConfigEntry> effects = new ArrayList<>();
            // A filter without EffectDicts still gets an empty effect list.
            MteDict effectArray = filter.dictForKey("EffectDicts");
            if (effectArray != null) {
                for (int j = 0; j < effectArray.size(); j++) {
                    Object effect = effectArray.objectForIndex(j);
                    if (effect instanceof MteDict) {
                        MteDict dict = (MteDict) effect;
                        // resPath goes in unchanged as the entry's directory, while each file name
                        // is joined to it. An absent Alpha key means 1; a present one is read as a
                        // float.
                        effects.add(new FilterConfigEntry(resPath,
                                resolve(resPath, dict.stringValueForKey("ConfigPath")),
                                resolve(resPath, dict.stringValueForKey("MakeupPath")),
                                resolve(resPath, dict.stringValueForKey("RenderConfig")),
                                dict.intValueForKey("BlurSwitchDo"), dict.intValueForKey("BlurSwitchFollow"),
                                dict.objectForKey("Alpha") == null ? 1f : dict.floatValueForKey("Alpha")));
                    }
                }
            }
            // Stays null when the filter has no Vignette dictionary.
            FilterVignetteEntry vignette = null;
            MteDict vignetteDict = filter.dictForKey("Vignette");
            if (vignetteDict != null) {
                // Unlike the effect alpha, no default of 1 is applied to the vignette alpha.
                vignette = new FilterVignetteEntry(resolve(resPath, vignetteDict.stringValueForKey("ImagePath")),
                        vignetteDict.floatValueForKey("Alpha"), vignetteDict.intValueForKey("After"),
                        vignetteDict.intValueForKey("SwitchDo"), vignetteDict.intValueForKey("SwitchFollow"));
            }
            // The filter is added even when it has no effects and no vignette.
            configs.add(new FilterOnlineConfig(filter.intValueForKey("FilterID"), effects, vignette));
        }
        return configs;
    }

    private static String resolve(String resPath, String name) {
        // A missing or empty name maps to null, so an entry never holds a bare directory as a file
        // path.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Example: resPath /data/m/ with name a.plist gives /data/m/a.plist; resPath /data/m gives
        // the same result because the separator is added.
        return resPath.endsWith(File.separator) ? resPath + name : resPath + File.separator + name;
    }
}
