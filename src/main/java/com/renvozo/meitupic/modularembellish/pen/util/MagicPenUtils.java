/*
 * Configures magic pens on the surface and caches whether the device supports the blend mode some
 * pens need. applyPen derives the main and optional double-color .mtpe paths from the pen's
 * content directory and filter index. checkBlendSupport asks the native config once under the
 * class lock and caches the answer in volatile flags. isMagicPenSupported reads that cache and
 * triggers the check only for pens that need the GL max extension.
 */
package com.renvozo.meitupic.modularembellish.pen.util;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.magicpen.MagicPenJNIConfig;
import com.renvozo.meitupic.materialcenter.core.entities.MagicPen;
import com.renvozo.meitupic.modularembellish.pen.view.MTXXGLSurfaceView;

public class MagicPenUtils {

    private static final String TAG = MagicPenUtils.class.getSimpleName();

    private static volatile boolean sInitialized = false;
    private static volatile boolean sSupported = true;

    public static void applyPen(MagicPen pen, @NonNull MTXXGLSurfaceView surface) {
        if (pen == null) {
            return;
        }

        final int level = pen.getFilterIndex();
        final String dir = pen.getContentDir();
        // Drops the last character of the content directory; for example, "a/b/" becomes "a/b". An
        // empty or null directory is passed through unchanged.
        String manifestPath = TextUtils.isEmpty(dir) ? dir : dir.substring(0, dir.length() - 1);
        // Builds the file path from the directory and level; for example, "a/b/" with level 2
        // gives "a/b/2.mtpe".
        final String path = pen.getContentDir() + level + ".mtpe";
        final boolean inner = !pen.isOnline();
        surface.setMagicPen(path, inner, manifestPath, null);

        // Double-color pens load a second file such as "a/b/2color.mtpe". Other pens pass null
        // paths, which clears any double-color setting left by an earlier pen.
        if (pen.hasDoubleConfig()) {
            // 双色笔需特殊处理
            final String durlPath = pen.getContentDir() + level + "color.mtpe";
            final boolean durlInner = !pen.isOnline();
            surface.setMagicDoubleColorPen(durlPath, durlInner, manifestPath, null);
        } else {
            final boolean durlInner = !pen.isOnline();
            surface.setMagicDoubleColorPen(null, durlInner, null, null);
        }
    }

    /**
     * 检查当前机型是否支持特效绘制
     */
    public static boolean checkBlendSupport() {
        // The lock makes the native query run once even with concurrent callers. sInitialized is
        // set after sSupported, so a reader that sees it as true also sees the stored result.
        synchronized (MagicPenUtils.class) {
            if (!sInitialized) {
                sSupported = MagicPenJNIConfig.checkBlendMaxMinSupport();
                sInitialized = true;
            }
            return sSupported;
        }
    }

    @Keep
    public static boolean isMagicPenSupported(MagicPen pen) {
        // Pens without the GL max extension requirement count as supported without any native
        // query. Otherwise the cached flag is read without locking once initialized.
        if (pen.isNeedGLMaxExt()) {
            if (sInitialized) {
                return sSupported;
            } else {
                final boolean supported = checkBlendSupport();
                return supported;
            }
        } else {
            return true;
        }
    }
}
