/*
 * Starts native setup through JNIConfig, passing the context and the temporary storage directory.
 */
package com.renvozo.meitupic.framework.util;

import android.content.Context;

import com.renvozo.core.JNIConfig;
import com.renvozo.library.uxkit.util.storage2.StoragePaths;

public class NdkHelper {
    public static void initNdk(Context context) {
        JNIConfig.instance().ndkInit(context, StoragePaths.tempDir);
    }
}
