/*
 * Drives the screen that previews a finished recording before it is saved or shared. Creation
 * builds the export helper, bottom bar and music panel from the player model. Each button leads
 * into ExportCheckTask, whose main-thread step posts follow-up tasks that report back through
 * onSaveFinished, onSaveFailed or onExportChecked. The saving, publishing and shareRequested flags
 * decide whether a finished save goes on to share or back to playback. concatOutputPath, once set
 * by the cover screen, a single-source confirm or a background join, is the file that gets shared.
 * Helper classes outside the activity reach these fields only through the static accessors at the
 * end, and several of those accessors return the same player model or player.
 */
package com.renvozo.app.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mt.mtxx.mtxx.share.ShareUtils;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.event.MusicAppliedEvent;
import com.renvozo.app.video.base.AbsMTMVCoreActivity;
import com.renvozo.app.video.compose.MTMVPlayerManager;
import com.renvozo.app.video.compose.VideoComposer;
import com.renvozo.app.video.cover.SetCoverActivity;
import com.renvozo.app.video.editor.VideoConcat;
import com.renvozo.app.video.export.VideoExportHelper;
import com.renvozo.app.video.panel.BottomBarController;
import com.renvozo.app.video.panel.MusicPanelController;
import com.renvozo.app.video.share.VideoShareHelper;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.util.overlay.OverlayController;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.meitupic.framework.media.ViewUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Confirms a recorded video: plays it on the MV engine with its cover over the surface until
 * rendering starts, saves it (the cover frame first, then the export) and shares it. Its player
 * callbacks ($1), the export check ($2), the publish dialog ($3) and the posted tasks reach its
 * state through the static accessors at the end.
 */
public class VideoConfirmActivity extends AbsMTMVCoreActivity implements BottomBarController.BottomBarListener,
        MusicPanelController.MusicPanelListener, OverlayConfig {
    private static final String TAG = "VideoConfirmActivity";

    /** The cover screen, opened on the video (its sections joined), gives the cover back. */
    private static final int REQUEST_SET_COVER = 301;

    public ShareUtils shareManager;

    /**
     * Main-looper handler: every posted follow-up, delayed share or playback restart runs on the
     * UI thread through it, even when it is posted from a worker.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted when preparing starts; if rendering has not started 5 s later the loading closes.
     */
    private final Runnable prepareTimeout = FinishActivityTask.create(this);
    private ImageView coverView;
    private Bitmap coverBitmap;
    /**
     * The cover picture file from the cover screen, or one set through the String accessor a.
     */
    private String coverPath;
    private BottomBarController bottomBar;
    private MusicPanelController musicPanel;
    /**
     * Backs getController and register: views registered here can be looked up by tag.
     */
    private final OverlayController controllers = new OverlayController(this);
    /**
     * Created in onCreate from the player model; asked whether an export is needed and for new
     * output paths.
     */
    private VideoExportHelper exportHelper;
    private View publishTrigger;
    private android.app.Dialog publishDialog;
    private String publishTitle;
    private String publishText;
    /**
     * The source videos joined (for the cover screen or for sharing), once made.
     */
    private volatile String concatOutputPath;
    /**
     * Parameters recorded for the confirm. The music key holds the music material id, or the
     * fallback string when the id is 0 or less.
     */
    private final HashMap<String, String> confirmParams = new HashMap<>();

    private volatile boolean coverCapturePending;
    /**
     * True while an export is running. It blocks back navigation, is set through accessor b and is
     * cleared by both onSaveFinished and onSaveFailed.
     */
    private volatile boolean saving;
    private boolean publishing;
    /**
     * Set by ExportCheckTask when it finds a file at the last save path; S returns its negation.
     */
    private boolean savedFileExists;
    /**
     * Set by the share and publish buttons so that a save which finishes goes on to share. Cleared
     * by startShare, by a failed save and when the share dialog is dismissed.
     */
    private boolean shareRequested;

    @Override
    protected int getLayoutId() {
        return R.layout.meitu_video__video_confirm_activity;
    }

    @Override
    protected MTMVPlayerManager.PlayerCallback getPlayerConfig() {
        return new ConfirmPlayerCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no model, every field built below stays null, which is why refreshSaveIcon and
        // onBackPressed check bottomBar and musicPanel for null.
        if (playerModel == null) {
            return;
        }
        shareManager = new ShareUtils(this);
        // The first frame (the cover until rendering starts) and the captured cover frames are
        // read at the video's size.
        videoPlayer.configureFrameBuffer(true, playerModel.getVideoWidth(), playerModel.getVideoHeight());
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        exportHelper = new VideoExportHelper(playerModel, null);
        bottomBar = new BottomBarController(this, findViewById(android.R.id.content),
                !playerModel.isPublishMode(), false, playerModel, exportHelper, this);
        publishTrigger = findViewById(CameraResources.IdIds.btn_publish);
        findViewById(CameraResources.IdIds.btn_discard).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_set_cover).setOnClickListener(v -> onCoverClicked());
        confirmParams.put("音乐", playerModel.getMusicMaterialId() > 0 ? String.valueOf(playerModel.getMusicMaterialId()) : "无");
        bottomBar.refreshState(null);
        musicPanel = new MusicPanelController(this, true, playerModel, this, false);
    }

    @Override
    public BaseActivityView getController(@NonNull String tag) {
        return controllers.getController(tag);
    }

    @Override
    public void register(@NonNull BaseActivityView controller) {
        controllers.register(controller);
    }

    @Override
    public void onVolumeChanged(int musicVolume) {
        // Only the model's music volume changes here; the timeline is not rebuilt.
        setMusicVolume(musicVolume);
    }

    @Override
    public void onOffsetChanged(int musicOffset) {
        // The music track always starts with the video: the timeline takes no music offset.
    }

    @Override
    public void onMusicPanelShown() {
    }

    /**
     * The panel closed: a music other than the one playing goes into the timeline, which plays
     * again from the start; otherwise the video resumes.
     */
    @Override
    public void onMusicPanelHidden() {
        MTMVPlayerManager player = getVideoPlayer();
        // Set before either branch, so the player plays on its next prepare whether or not the
        // timeline is rebuilt below.
        player.setPlayOnPrepare(true);
        MusicAppliedEvent music = musicPanel.getSelectedMusic();
        if (music != null && (music.getDuration() != playerModel.getMusicMaterialId()
                || !TextUtils.equals(music.getName(), playerModel.getMusicPath()))) {
            musicPanel.setAppliedMusic(music);
            playerModel.setMusicMaterialId(music.getDuration());
            playerModel.setMusicPath(music.getName());
            setMusicVolume(musicPanel.getMusicVolume());
            confirmParams.put("音乐", music.getDuration() > 0 ? String.valueOf(music.getDuration()) : "无");
            // The model is updated first because resetMusic takes it as its input.
            session.resetMusic(playerModel);
        } else {
            // Same music: there is nothing to rebuild, so playback just resumes.
            player.startVideo();
        }
    }

    /**
     * getVideoController and getPlayerManager both return the base player, for the helper classes.
     */
    public MTMVPlayerManager getVideoController() {
        return getVideoPlayer();
    }

    public MTMVPlayerManager getPlayerManager() {
        return getVideoPlayer();
    }

    public void postRunnable(Runnable runnable) {
        // Posts to the main looper, so runnables from background work, such as the cover join, run
        // on the UI thread.
        uiHandler.post(runnable);
    }

    public void dismissLoading() {
        hideProgress();
    }

    public void finishPage() {
        finish();
    }

    public void refreshSaveIcon() {
        if (bottomBar != null) {
            bottomBar.refreshState(null);
        }
    }

    public void onShareDialogDismissed() {
        shareRequested = false;
        dismissLoading();
    }

    @Override
    public void onSaveClicked() {
        showProgress(false);
        // The last save path may be null; in that case ExportCheckTask builds a new output path.
        new ExportCheckTask(this, playerModel.getLastVideoSavePath(), true).execute();
    }

    @Override
    public void onPublishClicked() {
        // Publish goes through the share flow, so both end in ExportCheckTask with save set to
        // false.
        onShareClicked();
    }

    @Override
    public void onShareClicked() {
        // Set before the check starts so that onExportChecked and onSaveFinished know a share is
        // wanted.
        shareRequested = true;
        showProgress(false);
        new ExportCheckTask(this, playerModel.getLastVideoSavePath(), false).execute();
    }

    @Override
    public void onBackPressed() {
        // A running save must end first; an open music panel closes first.
        if (!saving && (musicPanel == null || !musicPanel.handleBackPressed())) {
            super.onBackPressed();
        }
    }

    /**
     * The cover button: the cover screen opens on the video, several sections being joined into
     * one first (off the main thread), and its choice comes back to onActivityResult.
     */
    private void onCoverClicked() {
        // Returns null when the model has neither a path list nor a single path; the button then
        // does nothing.
        final String[] paths = getSourcePaths();
        if (paths == null) {
            return;
        }
        // A joined file from an earlier join or from the cover screen is reused. For example,
        // three sections with no joined file take the join branch, which sets concatOutputPath and
        // posts this method again; the second run then opens the cover screen on the joined file.
        if (concatOutputPath != null || paths.length == 1) {
            SetCoverActivity.startSetCoverActivity(this, playerModel.getVideoCoverTimeAt(),
                    concatOutputPath != null ? concatOutputPath : paths[0], REQUEST_SET_COVER);
        } else {
            TaskExecutor.getInstance().execute(() -> {
                String joined = VideoConcat.getConcatOutputPath();
                DirectoryUtils.preparePath(joined);
                VideoConcat.concatVideos(paths, joined);
                // Set on the worker before reposting; the field is volatile, so the main thread
                // sees it when onCoverClicked runs again.
                concatOutputPath = joined;
                postRunnable(this::onCoverClicked);
            });
        }
    }

    /** The cover screen's choice: the cover's time (which the save captures the cover at), the joined video and the cover picture. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results or other request codes leave the cover time, joined path and cover
        // unchanged.
        if (requestCode == REQUEST_SET_COVER && resultCode == RESULT_OK && data != null) {
            // A missing time extra falls back to 0.
            playerModel.setVideoCoverTimeAt(data.getIntExtra("COVER_SET_TIME", 0));
            // Overwritten even when the extra is missing. The field then becomes null, and later
            // flows join or pick a path again.
            concatOutputPath = data.getStringExtra("CONCAT_VIDEO_PATH");
            coverPath = data.getStringExtra("COVER_PATH");
            if (coverPath != null) {
                coverView.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                ViewUtils.show(coverView);
            }
        }
    }

    /** Shares the video as the publish dialog's confirm does: several sections are joined first. */
    private void confirmShare() {
        // A new callback is made each time; it holds only the activity, so this behaves like the
        // dialog's confirm.
        new PublishDialogCallback(this).onConfirm();
    }

    private void startShare() {
        // Cleared first so that a later save does not share again.
        shareRequested = false;
        String savePath = playerModel.getLastVideoSavePath();
        // The joined or single-source file is shared when set; the last save path goes along as
        // the second argument either way.
        new VideoShareHelper(this, concatOutputPath != null ? concatOutputPath : savePath, savePath).share();
    }

    /**
     * After a save: the bottom bar shows "saved", and a share asked for goes on once the delay
     * has passed; otherwise the preview plays again.
     */
    private void onSaveFinished(boolean saved, boolean publish, long delay) {
        // The flags are cleared first, so back navigation works again right away.
        saving = false;
        publishing = false;
        refreshSaveIcon();
        if (saved) {
            ToastUtil.showToast(R.string.meitu_camera__saved);
        }
        // publish comes from the caller and shareRequested from the share button; either one sends
        // the finished save on to confirmShare after delay milliseconds.
        if (publish || shareRequested) {
            uiHandler.postDelayed(this::confirmShare, delay);
        } else {
            uiHandler.postDelayed(PlaybackActivityTask.create(this), delay);
        }
    }

    /**
     * The export failed: the unfinished file goes and the preview plays again.
     */
    private void onSaveFailed(String path, boolean saved, boolean publish) {
        saving = false;
        publishing = false;
        // A null path leaves nothing to delete; otherwise the result of delete is not checked.
        if (path != null) {
            new File(path).delete();
        }
        refreshSaveIcon();
        // A share that was asked for is dropped, and playback is posted with no delay.
        shareRequested = false;
        uiHandler.post(PlaybackActivityTask.create(this));
    }

    /**
     * The export check answered: a video that needs no export is shared as it is.
     */
    private void onExportChecked(boolean exportNeeded, boolean failed) {
        // Only a clean check that needs no export and has a share pending shares here; an export
        // that is needed goes through the task that ExportCheckTask posts.
        if (!exportNeeded && !failed && shareRequested) {
            confirmShare();
        }
    }

    private void restartPlayback() {
        MTMVPlayerManager player = getVideoPlayer();
        // Any missing piece skips the restart; otherwise the timeline is prepared again from
        // position 0.
        if (player != null && session != null && session.getTimeLine() != null) {
            player.prepareTimeLineAt(session.getTimeLine(), 0, true);
        }
    }

    private String[] getSourcePaths() {
        // A path list wins over the single path. For example, a list of two plus a single path
        // returns the list, and no list plus path p returns {p}.
        if (playerModel.getVideoPathList() != null) {
            return playerModel.getVideoPathList();
        }
        return playerModel.getVideoPath() == null ? null : new String[]{playerModel.getVideoPath()};
    }

    private void setMusicVolume(int volume) {
        playerModel.setMusicVolume(volume);
    }

    private void setBottomBarVisibility(int visibility) {
        findViewById(CameraResources.IdIds.rl_save).setVisibility(visibility);
    }

    // Accessors for the callbacks and tasks of this screen.

    static void a(VideoConfirmActivity activity, boolean show, long delay) {
        // Java picks among the a overloads by argument types. This one takes a long delay, while
        // a(activity, result, false) from ExportCheckTask resolves to the boolean, boolean
        // overload.
        activity.showProgress(show, delay);
    }

    static boolean f(VideoConfirmActivity activity) {
        return activity.paused;
    }

    static ImageView g(VideoConfirmActivity activity) {
        return activity.coverView;
    }

    static Runnable h(VideoConfirmActivity activity) {
        return activity.prepareTimeout;
    }

    static Handler i(VideoConfirmActivity activity) {
        return activity.uiHandler;
    }

    static void a(VideoConfirmActivity activity, Bitmap bitmap) {
        activity.coverBitmap = bitmap;
    }

    static void c(VideoConfirmActivity activity, boolean pending) {
        activity.coverCapturePending = pending;
    }

    /**
     * v, y, z, C, F, K, m, o, p, N, U and V all return the same player model, and the manager
     * accessors all return the same videoPlayer; they differ only in name.
     */
    static MTMVPlayerModel v(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static void w(VideoConfirmActivity activity) {
        ViewUtils.show(activity.coverView);
    }

    static BottomBarController x(VideoConfirmActivity activity) {
        return activity.bottomBar;
    }

    static void a(VideoConfirmActivity activity, String coverPath) {
        activity.coverPath = coverPath;
    }

    static MTMVPlayerModel y(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static MTMVPlayerModel z(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static void d(VideoConfirmActivity activity, boolean publishing) {
        activity.publishing = publishing;
    }

    static void A(VideoConfirmActivity activity) {
        activity.showProgress(false);
    }

    static VideoComposer B(VideoConfirmActivity activity) {
        return activity.session;
    }

    static MTMVPlayerModel C(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static HashMap<String, String> D(VideoConfirmActivity activity) {
        return activity.confirmParams;
    }

    static BottomBarController E(VideoConfirmActivity activity) {
        return activity.bottomBar;
    }

    static MTMVPlayerModel F(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static MTMVPlayerManager G(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static boolean H(VideoConfirmActivity activity) {
        return activity.coverCapturePending;
    }

    static MTMVPlayerManager I(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static void b(VideoConfirmActivity activity, boolean saving) {
        activity.saving = saving;
    }

    static MTMVPlayerManager j(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager k(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager l(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerModel m(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static VideoExportHelper n(VideoConfirmActivity activity) {
        return activity.exportHelper;
    }

    static MTMVPlayerModel o(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static MTMVPlayerModel p(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static void a(VideoConfirmActivity activity, boolean saved, boolean publish, long delay) {
        // Forwards to onSaveFinished; delay is in milliseconds, because onSaveFinished passes it
        // to postDelayed.
        activity.onSaveFinished(saved, publish, delay);
    }

    static boolean q(VideoConfirmActivity activity) {
        return activity.publishing;
    }

    static boolean r(VideoConfirmActivity activity) {
        return activity.saving;
    }

    static MTMVPlayerManager s(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager t(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager u(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static void a(VideoConfirmActivity activity, String path, boolean saved, boolean publish) {
        // Forwards to onSaveFailed, which deletes path when it is not null.
        activity.onSaveFailed(path, saved, publish);
    }

    static MTMVPlayerManager J(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerModel K(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static MTMVPlayerManager L(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager M(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerModel N(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static MTMVPlayerManager O(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager P(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager Q(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager R(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static boolean S(VideoConfirmActivity activity) {
        // Negated: true while no saved file has been seen, which makes ExportCheckTask force an
        // export.
        return !activity.savedFileExists;
    }

    static void e(VideoConfirmActivity activity, boolean exists) {
        activity.savedFileExists = exists;
    }

    static MTMVPlayerManager T(VideoConfirmActivity activity) {
        // ExportCheckTask tests this for null before it does anything on the main thread.
        return activity.videoPlayer;
    }

    static MTMVPlayerModel U(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static void a(VideoConfirmActivity activity, boolean exportNeeded, boolean failed) {
        // ExportCheckTask calls this with exportNeeded false and failed false.
        activity.onExportChecked(exportNeeded, failed);
    }

    static MTMVPlayerModel V(VideoConfirmActivity activity) {
        return activity.playerModel;
    }

    static MTMVPlayerManager W(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static MTMVPlayerManager X(VideoConfirmActivity activity) {
        return activity.videoPlayer;
    }

    static View Z(VideoConfirmActivity activity) {
        return activity.publishTrigger;
    }

    static android.app.Dialog aa(VideoConfirmActivity activity) {
        return activity.publishDialog;
    }

    static void b(VideoConfirmActivity activity, String title) {
        activity.publishTitle = title;
    }

    static void c(VideoConfirmActivity activity, String text) {
        activity.publishText = text;
    }

    static void Y(VideoConfirmActivity activity) {
        // Starts the share flow, since onPublishClicked forwards to onShareClicked.
        activity.onPublishClicked();
    }

    static String ab(VideoConfirmActivity activity) {
        return activity.concatOutputPath;
    }

    static void ac(VideoConfirmActivity activity) {
        activity.startShare();
    }

    static String[] ad(VideoConfirmActivity activity) {
        return activity.getSourcePaths();
    }

    static void d(VideoConfirmActivity activity, String path) {
        // Sets the shared file directly, with no join.
        activity.concatOutputPath = path;
    }

    static void ae(VideoConfirmActivity activity) {
        activity.finishPage();
    }

    static void a(VideoConfirmActivity activity) {
        // Hides the cover view; w is the accessor that shows it.
        ViewUtils.hide(activity.coverView);
    }

    static void d(VideoConfirmActivity activity) {
        activity.refreshSaveIcon();
    }

    static void b(VideoConfirmActivity activity, int volume) {
        activity.setMusicVolume(volume);
    }

    static void d(VideoConfirmActivity activity, int volume) {
        // Sets the voice volume on the model, not the music volume that b sets.
        activity.playerModel.setVoiceVolume(volume);
    }

    static void c(VideoConfirmActivity activity) {
        activity.restartPlayback();
    }

    static void c(VideoConfirmActivity activity, int position) {
        activity.getVideoPlayer().seekTo(position);
    }

    static void b(VideoConfirmActivity activity) {
        activity.releasePlayer();
    }

    static void e(VideoConfirmActivity activity) {
        activity.onSaveClicked();
    }

    static void a(VideoConfirmActivity activity, int visibility) {
        activity.setBottomBarVisibility(visibility);
    }

    static void a(VideoConfirmActivity activity, boolean mute) {
        // Mute goes to both the model and the session, unlike the volume setters, which touch only
        // the model.
        activity.playerModel.setMute(mute);
        activity.session.setMute(mute);
    }
}
