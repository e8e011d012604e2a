/*
 * Drives the video confirm screen from the player's callbacks, reaching activity state only
 * through VideoConfirmActivity's static accessors. Prepare start posts a 5000 ms runnable from h
 * on i, and rendering start removes it. A successful frame result either finishes the confirm,
 * which means export plus stats, or, when not confirmed, seeks to the cover time after calling c
 * with true. onPlayProgressUpdate then posts FrameRenderTask when the position matches exactly,
 * after calling c with false. Save start, completion and failure each call back into the activity,
 * and isSaving returns r.
 */
package com.renvozo.app.video;

import android.graphics.Bitmap;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.CameraSettings;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.video.compose.PlayerCallback;
import com.renvozo.app.video.export.VideoExportHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.TaskTracker;
import com.renvozo.meitupic.framework.media.ViewUtils;
import com.renvozo.mtmvcore.application.MTMVPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Player callbacks for the confirm screen, reaching activity state only through its static
 * accessors.
 */
class ConfirmPlayerCallback extends PlayerCallback {
    final VideoConfirmActivity activity;

    ConfirmPlayerCallback(VideoConfirmActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onVideoPrepareStart() {
        Debug.d("VideoConfirmActivity", "onVideoPrepareStart()");
        // The preview starts on every prepare; the cover view is shown on its own queue only when
        // the f flag is false.
        VideoConfirmActivity.a(this.activity, true, 500L);
        if (!VideoConfirmActivity.f(this.activity)) {
            if (VideoConfirmActivity.g(this.activity) != null) {
                // FrameCaptureTask is posted only when f is false and g returns non-null;
                // otherwise no capture is queued on prepare.
                VideoConfirmActivity.g(this.activity).post(FrameCaptureTask.create(this));
            }
        }

        // timeout runnable, removed again once rendering starts
        VideoConfirmActivity.i(this.activity).postDelayed(VideoConfirmActivity.h(this.activity), 5000L);
    }

    @Override
    public void onCoverBitmap(Bitmap bitmap) {
        // Keeps the cover bitmap on the activity before showing it, so both hold the same frame.
        VideoConfirmActivity.a(this.activity, bitmap);
        VideoConfirmActivity.g(this.activity).setImageBitmap(bitmap);
    }

    @Override
    public void onGetCurrentFrameBitmap(Bitmap bitmap, boolean confirmed, boolean success, String message) {
        Debug.d("VideoConfirmActivity", "onGetCurrentFrameBitmap ");
        // The superclass handles the result first, and only then do the three branches below run.
        super.onGetCurrentFrameBitmap(bitmap, confirmed, success, message);
        // The failure branch clears the pending-capture flag, reports the message and closes
        // loading in that order.
        if (success) {
            // Three outcomes follow: success and confirmed leads to export and stats; success
            // alone leads to the cover seek; failure leads to c false, a with the message,
            // dismissed loading, and a with false, true.
            if (confirmed) {
                VideoConfirmActivity.c(this.activity, false);
                // Outside publish mode the bitmap, if present, goes to g and the state is
                // refreshed; in publish mode only a with the message runs.
                if (!VideoConfirmActivity.v(this.activity).isPublishMode()) {
                    if (bitmap != null) {
                        VideoConfirmActivity.g(this.activity).setImageBitmap(bitmap);
                    }

                    VideoConfirmActivity.w(this.activity);
                    VideoConfirmActivity.x(this.activity).refreshState(null);
                } else {
                    VideoConfirmActivity.a(this.activity, message);
                }

                // The save path is read before saveVideo so the save writes to the path chosen by
                // the earlier prepare step.
                String currentVideoSavePath = VideoConfirmActivity.y(this.activity).getCurrentVideoSavePath();
                VideoConfirmActivity.d(this.activity, VideoConfirmActivity.z(this.activity).isPublishMode());
                VideoConfirmActivity.A(this.activity);
                // The export uses B's timeline and the path read before saveVideo, passed together
                // with the constant 2000001.
                this.activity.getVideoController().exportVideo(VideoConfirmActivity.B(this.activity).getTimeLine(), currentVideoSavePath, 2000001);
                if (!VideoConfirmActivity.C(this.activity).isPublishMode()) {
                    // One section event is logged per filter entry; null entries and null
                    // parameter maps are skipped.
                    Iterator iterator = CameraSettings.filterParams.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry entry = (Entry) iterator.next();
                        if (entry != null) {
                            // The raw types mean each value is cast to HashMap, so a value of
                            // another Map type would throw ClassCastException. For example, three
                            // entries of which one maps to null log two section events and then
                            // one confirm event.
                            HashMap params = (HashMap) entry.getValue();
                            if (params != null) {
                                EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_VIDEO_SECTION_CONFIRM, params);
                            }
                        }
                    }

                    EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_VIDEO_CONFIRM, VideoConfirmActivity.D(this.activity));
                }
            } else {
                if (bitmap != null) {
                    VideoConfirmActivity.g(this.activity).setImageBitmap(bitmap);
                }

                VideoConfirmActivity.w(this.activity);
                VideoConfirmActivity.E(this.activity).refreshState(null);
                // Setting the flag before the seek lets onPlayProgressUpdate capture once playback
                // reaches the cover time.
                VideoConfirmActivity.c(this.activity, true);
                VideoConfirmActivity.G(this.activity).seekTo(VideoConfirmActivity.F(this.activity).getVideoCoverTimeAt());
            }
        } else {
            VideoConfirmActivity.c(this.activity, false);
            VideoConfirmActivity.a(this.activity, message);
            this.activity.dismissLoading();
            VideoConfirmActivity.a(this.activity, false, true);
        }

    }

    @Override
    public void onPlayerReady(MTMVPlayer player) {
        super.onPlayerReady(player);
        // Without a pending cover capture, a ready player restarts from 0.
        if (!VideoConfirmActivity.H(this.activity)) {
            // A ready player seeks to 0 only when H is false; otherwise its position is left for
            // the cover capture.
            VideoConfirmActivity.I(this.activity).seekTo(0L);
        }

    }

    @Override
    public void onVideoSaveStart() {
        // The flag set here is what isSaving reports until the save ends.
        VideoConfirmActivity.b(this.activity, true);
        Debug.i("VideoConfirmActivity", "onVideoSaveStart()");
    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
    }

    @Override
    public void onVideoPlayPause() {
        super.onVideoPlayPause();
    }

    @Override
    public void onVideoSaveComplete() {
        Debug.i("VideoConfirmActivity", "onVideoSaveComplete()");
        // Save completion is ignored if the controller or its player is already gone.
        if (VideoConfirmActivity.j(this.activity) != null && VideoConfirmActivity.k(this.activity).getPlayer() != null) {
            // The save path is read from the player that the guard just checked.
            String videoSavePath = VideoConfirmActivity.l(this.activity).getPlayer().getVideoSavePath();
            VideoExportHelper exportHelper = VideoConfirmActivity.n(this.activity);
            boolean notPublishMode;
            // notPublishMode is simply the negation of m's isPublishMode, so publish mode passes
            // false to recordExport.
            if (!VideoConfirmActivity.m(this.activity).isPublishMode()) {
                notPublishMode = true;
            } else {
                notPublishMode = false;
            }

            exportHelper.recordExport(videoSavePath, notPublishMode, null);
            // setSaveOnce, dismissing loading, the delayed step and TaskTracker.finish run only
            // when the guard above passes.
            VideoConfirmActivity.o(this.activity).setSaveOnce(true);
            this.activity.dismissLoading();
            // The 1000 ms argument delays the step after saving; the publish flag is passed
            // through to it.
            VideoConfirmActivity.a(this.activity, true, VideoConfirmActivity.p(this.activity).isPublishMode(), 1000L);
            TaskTracker.finish("SaveCreateFeedVideoTask");
        }

    }

    @Override
    public void onVideoRenderingStart() {
        Debug.d("VideoConfirmActivity", "onVideoRenderingStart");
        // Cancels the prepare timeout posted in onVideoPrepareStart.
        VideoConfirmActivity.i(this.activity).removeCallbacks(VideoConfirmActivity.h(this.activity));
        // Only when q is false are g's view hidden and loading dismissed; the timeout is removed
        // either way.
        if (!VideoConfirmActivity.q(this.activity)) {
            ViewUtils.hide(VideoConfirmActivity.g(this.activity));
            this.activity.dismissLoading();
        }

    }

    @Override
    public boolean isSaving() {
        return VideoConfirmActivity.r(this.activity);
    }

    @Override
    public void onVideoSaveFailed() {
        // Loading is dismissed on every failure, even when the controller or player is gone and
        // the step below is skipped.
        this.activity.dismissLoading();
        if (VideoConfirmActivity.s(this.activity) != null && VideoConfirmActivity.t(this.activity).getPlayer() != null) {
            String videoSavePath = VideoConfirmActivity.u(this.activity).getPlayer().getVideoSavePath();
            VideoConfirmActivity.a(this.activity, videoSavePath, false, false);
        }

    }

    @Override
    public void onPlayProgressUpdate() {
        // Serialised on this callback so progress ticks cannot both clear the flag and post two
        // captures.
        synchronized (this) {
            // The superclass update runs inside the same lock as the checks below.
            super.onPlayProgressUpdate();
            if (VideoConfirmActivity.J(this.activity) != null && VideoConfirmActivity.K(this.activity) != null) {
                if (VideoConfirmActivity.L(this.activity).getPlayer() != null) {
                    // When H is false, the branch below runs instead and may restart the player.
                    if (VideoConfirmActivity.H(this.activity)) {
                        // capture the frame once playback sits on the cover position
                        if (VideoConfirmActivity.M(this.activity).getPlayer().getCurrentPosition() == VideoConfirmActivity.N(this.activity).getVideoCoverTimeAt()) {
                            // Clears the flag before posting, so only one capture is queued per
                            // seek.
                            VideoConfirmActivity.c(this.activity, false);
                            // Capture needs exact equality: with a cover time of 1200, ticks at
                            // 1180 or 1210 do nothing, and only a tick at exactly 1200 posts the
                            // task.
                            this.activity.postRunnable(FrameRenderTask.create(this));
                        }
                    } else if (VideoConfirmActivity.O(this.activity).getPlayer() != null && VideoConfirmActivity.P(this.activity) != null && VideoConfirmActivity.P(this.activity).isPlaying()) {
                        // Otherwise the player is resumed only while the P state reports playing.
                        VideoConfirmActivity.Q(this.activity).getPlayer().start();
                    }
                }
            }

        }
    }
}
