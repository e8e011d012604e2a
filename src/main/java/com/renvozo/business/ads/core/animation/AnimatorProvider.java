/*
 * Uses one shared instance whose get builds a fresh animator through the class's no-argument
 * constructor. Any failure, such as an abstract class or a missing or inaccessible constructor, is
 * logged and yields null, so callers must check for null.
 */
package com.renvozo.business.ads.core.animation;

import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 按动画类创建动画实例。
 */
final class AnimatorProvider {

    private static final AnimatorProvider INSTANCE = new AnimatorProvider();

    private AnimatorProvider() {
    }

    static AnimatorProvider getInstance() {
        return INSTANCE;
    }

    /**
     * 无法创建时为 null。
     */
    AnimatorBase get(Class<? extends AnimatorBase> animatorClass) {
        try {
            return animatorClass.newInstance();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }
}
