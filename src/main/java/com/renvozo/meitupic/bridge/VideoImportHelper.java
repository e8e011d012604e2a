/*
 * Builds a player model for a picked video and starts the confirm screen with it, or returns 0
 * without starting anything.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.app.video.VideoConfirmActivity;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;

/**
 * 相册导入视频：打开视频确认页
 */
public class VideoImportHelper {

    /**
     * Opens the confirm screen on the picked video; 1 when it was started, 0 when the video cannot
     * be read.
     */
    public static int importVideo(Activity activity, ImageInfo info, long categoryId, long magazineId, String magazineTitle) {
        MTMVPlayerModel model = MTMVPlayerModel.create(info.getImagePath());
        // A null model or a duration of 0 or less returns before any model field is set or any
        // screen starts.
        if (model == null || model.getVideoDuration() <= 0) {
            return 0;
        }
        model.setIsFromImport(true);
        model.setMagazineId(magazineId);
        model.setMagazineTitle(magazineTitle);
        // The model travels in the intent extras under the key player_model, where the confirm
        // screen can read it.
        activity.startActivity(new Intent(activity, VideoConfirmActivity.class).putExtra("player_model", model));
        return 1;
    }
}
