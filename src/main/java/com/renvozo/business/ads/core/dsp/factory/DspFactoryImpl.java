/*
 * Builds a Dsp by reflection from a fully qualified class name, using the class's no-argument
 * constructor. Instances of the factory come only from create().
 */
package com.renvozo.business.ads.core.dsp.factory;

import android.text.TextUtils;

import com.renvozo.business.ads.core.dsp.Dsp;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 创建Dsp实例工厂接口实现
 *
 */
public final class DspFactoryImpl implements DspFactory {
    private static final boolean DEBUG = LogUtils.isEnabled;

    private DspFactoryImpl() {
        // 私有构造函数，通过create()创建实例
    }


    public static DspFactoryImpl create() {
        return new DspFactoryImpl();
    }

    @Override
    public <T extends Dsp> T buildDsp(String className) {
        if (DEBUG) {
            LogUtils.info("DspFactoryImpl", "buildDsp className : " + className);
        }

        // Name errors throw RuntimeException before reflection, while reflection errors return
        // null.
        if (TextUtils.isEmpty(className)) {
            throw new RuntimeException("Dsp name is empty!");
        }
        if (!className.contains(".")) {
            throw new RuntimeException("Please fill in the full package name + dsp name!");
        }

        try {
            Class<?> targetClass = Class.forName(className);
            // The cast to T is unchecked. A class that is not the caller's type fails with
            // ClassCastException where the caller assigns the result, not here.
            T dsp = (T) targetClass.newInstance();
            return dsp;
        } catch (Exception e) {
            // Any exception, including a missing class, a missing constructor or a failure during
            // instantiation, is logged and gives null.
            LogUtils.printStackTrace(e);
        }
        return null;
    }

}
