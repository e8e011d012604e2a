/*
 * Picks the MTMVVideoEditor implementation for callers. obtainVideoEditor returns
 * VideoEditorHardware on API 16 (Jelly Bean) and above and VideoFilterEdit below that.
 * obtainFFmpegVideoEditor always returns VideoFilterEdit. Both throw InvalidParameterException for
 * a null Context.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.os.Build;

import com.renvozo.media.tools.utils.debug.Logger;

import java.security.InvalidParameterException;

public class VideoEditorFactory {
    private static final boolean VERBOSE = true;

    /**
     * Protected, so outside subclasses the class is used only through its static methods.
     */
    protected VideoEditorFactory() {
    }

    public static MTMVVideoEditor obtainVideoEditor(Context context) {
        if (context == null) {
            throw new InvalidParameterException("Context must not be null");
        }
        MTMVVideoEditor videoEditer = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            videoEditer = new VideoEditorHardware(context);
            Logger.e("Using Android mediacodec version importer.");
        }
        // Reached only below API 16, where videoEditer is still null.
        if (videoEditer == null){
            videoEditer = new VideoFilterEdit(context);
            Logger.e("Using VideoFilterEdit Version Importer.");
        }
        return videoEditer;
    }

    public static MTMVVideoEditor obtainFFmpegVideoEditor(Context context){
        if (context == null) {
            throw new InvalidParameterException("Context must not be null");
        }
        Logger.e("Using VideoFilterEdit Version Importer.");
        return new VideoFilterEdit(context);
    }

}
