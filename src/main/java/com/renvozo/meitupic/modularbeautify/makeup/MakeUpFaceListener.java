/*
 * Turns the face detection outcome into the activity's next step. With no face the screen closes;
 * with faces the data is stored on the activity, shared through FaceDataCache and used to build
 * the makeup engine. Both paths clear the processing flag that onCreate raised.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.FaceBitmapProcessor;
import com.renvozo.meitupic.modularbeautify.FaceDataCache;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

/**
 * Receives the face detection result for this activity. Both callbacks may arrive off the UI
 * thread, so each one posts its work through runOnUiThread.
 */
class MakeUpFaceListener implements FaceBitmapProcessor.FaceListener {
    final MakeUpActivity activity;

    MakeUpFaceListener(MakeUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoFace() {
        // With no face, processing is cleared before the toast, and the screen then closes,
        // because makeup cannot be applied.
        this.activity.runOnUiThread(() -> {
            MakeUpActivity.setProcessing(this.activity, false);
            ToastUtil.show(BaseApplication.getApplication(),
                    BaseApplication.getApplication()
                            .getString(R.string.beauty_unable_to_load_the_image_and_reload_app));
            this.activity.finish();
        });
    }

    @Override
    public void onFaceDetected(int faceCount) {
        this.activity.runOnUiThread(() -> {
            // Records the detected face count as an analytics event before any setup is done.
            AnalyticsAgent.onEvent(AnalyticsEvents.MAKEUP_FACE_COUNT, "\u4eba\u8138\u6570", String.valueOf(faceCount));
            // Order matters here. The face data is stored on the activity first, then mirrored
            // into the shared cache, and only then does initMakeup run, so it sees the stored
            // data.
            MakeUpActivity.setFaceData(this.activity, FaceBitmapProcessor.getInstance().getFaceData());
            // The cache receives the same FaceData instance the activity holds, so any code
            // reading FaceDataCache sees these faces.
            FaceDataCache.getInstance().setFaceData(MakeUpActivity.getFaceData(this.activity));
            MakeUpActivity.initMakeup(this.activity);
            // Processing is cleared only after initMakeup, so ok, cancel and back stay blocked
            // until the engine exists.
            MakeUpActivity.setProcessing(this.activity, false);
        });
    }
}
