/*
 * Holds shared static settings for the material center.
 */
package com.renvozo.meitupic.materialcenter.core.common;

import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.EnumMap;

/**
 * 素材中心的设置
 */
public class MaterialSettings {

    /**
     * Keyed by SubModule; nothing is put into it in this class, so it starts empty.
     */
    public static final EnumMap<SubModule, Option<Boolean>> SUB_MODULE_SETTINGS = new EnumMap<>(SubModule.class);

    public static final Option LIMIT_TIPS = new Option("key_limit_tips", true);

}
