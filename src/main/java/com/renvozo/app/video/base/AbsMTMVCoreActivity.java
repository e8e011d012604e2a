/*
 * Runs a video editing screen on top of an effects engine. onCreate loads a player model from
 * saved state or the intent and finishes at once if there is none. Otherwise it builds a
 * VideoComposer session and the engine application, wrapping the engine's player in a looping
 * MTMVPlayerManager that is shared with the session. When the engine reports that it has been
 * created, InitTask prepares the timeline in the background. On success it starts editing on the
 * main thread and calls the onEditorReady hook. Subclasses supply the layout and player callbacks,
 * and can override the start mode and auto-play.
 */
package com.renvozo.app.video.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.renvozo.app.video.compose.MTMVCoreApplicationUtil;
import com.renvozo.app.video.compose.MTMVPlayerManager;
import com.renvozo.app.video.compose.VideoComposer;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.mtmvcore.backend.android.BaseMTMVCoreActivity;

public abstract class AbsMTMVCoreActivity extends BaseMTMVCoreActivity {
    public static final String TAG = AbsMTMVCoreActivity.class.getSimpleName();
    protected MTMVCoreApplication application;
    protected VideoComposer session;
    protected MTMVPlayerModel playerModel;

    protected String textModel = null;
    protected MTMVPlayerManager videoPlayer;
    protected boolean needRecoverTopic;
    protected boolean needFetchOnlineTopic = true;
    /**
     * Integer.MIN_VALUE, widened to long, marks "no id". The same value is the default when the
     * matching intent extra is absent.
     */
    protected long selectedTopicId = Integer.MIN_VALUE;
    protected long firstItemTopicId = Integer.MIN_VALUE;
    protected long selectedMagazineId = Integer.MIN_VALUE;
    protected String selectedMagazineTitle;
    protected String firstItemTopic;
    protected WaitingDialog progressDialog;
    protected boolean paused = false;
    /**
     * Volatile because the engine listener sets it and other code may read it from another thread.
     */
    protected volatile boolean applicationCreated = false;
    private int cameraVariant;
    private boolean useImmersiveMode;

    /**
     * 初始化特效引擎调用者application
     */
    private void initApplication() {
        // The engine is created with both the video's own size and the screen size, so it can fit
        // one to the other.
        int[] screenSize = getScreenSize();
        application = MTMVCoreApplicationUtil.createApplication(
                this,
                playerModel.getVideoWidth(), playerModel.getVideoHeight(),
                screenSize[0], screenSize[1],
                useImmersiveMode, playerModel.isFromImport());
        videoPlayer = new MTMVPlayerManager(application.getPlayer());
        videoPlayer.setCallback(getPlayerConfig());
        videoPlayer.setLooping(true);
        // The graphics field comes from the base activity. The engine renders into it with this
        // activity as host.
        application.setGraphics(graphics, this);
        // Creation of the engine is what starts timeline preparation. Destruction of the engine is
        // where the player manager is actually released, whereas releasePlayer only stops it.
        application.setListener(new MTMVCoreApplication.MTMVCoreApplicationListener() {
            @Override
            public void onApplicationCreated(MTMVCoreApplication application) {
                applicationCreated = true;
                runInitTask();
            }

            @Override
            public void onApplicationDestroyed(MTMVCoreApplication application) {
                if (videoPlayer != null) {
                    videoPlayer.release();
                }
            }
        });
        // The session drives the same player instance that the engine owns, so edits and playback
        // share one timeline.
        session.setPlayback(videoPlayer);
    }

    protected abstract int getLayoutId();

    /**
     * 子类实现自己的播放器控制回调
     *
     * @return 播放器控制回调
     */
    protected abstract MTMVPlayerManager.PlayerCallback getPlayerConfig();

    /**
     * This must only run after InitTask's prepareTimeline returned true, because it hands the
     * session's timeline to the player. The subclass hook runs after playback has been prepared.
     */
    private void startEditing() {
        getVideoPlayer().prepareTimeLineAt(this.session.getTimeLine(),
                getStartMode(), shouldStartPlayback());
        onEditorReady();
    }

    public MTMVPlayerManager getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * 判断当前的进度条是否显示
     *
     * @return true表示显示
     */
    protected boolean isProgressShowing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        }

        return false;
    }

    protected void showProgress(boolean cancelable) {
        showProgress(cancelable, null, 0);
    }

    protected void showProgress(boolean cancelable, long delayMillSeconds) {
        showProgress(cancelable, null, delayMillSeconds);
    }

    /**
     * 显示进度条
     *
     * @param message           显示的信息
     * @param delayMilliSeconds 延时显示时间的毫秒数
     */
    protected void showProgress(boolean cancelable, String message, long delayMilliSeconds) {
        // The dialog is built lazily once and reused. A call made while it is already showing does
        // nothing, so that call's message is dropped.
        if (progressDialog == null) {
            progressDialog = new WaitingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (progressDialog != null && !isProgressShowing()) {
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setTitleText(message);
            }
            progressDialog.showDelayed(delayMilliSeconds);
        }
    }

    protected void showProgressWithMessage(boolean cancelable, String message) {
        showProgress(cancelable, message, 0);
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * application创建完后执行该task.
     */
    protected void runInitTask() {
        // Each call starts a fresh AsyncTask, since a single AsyncTask instance can only be
        // executed once.
        new InitTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());
        boolean initNormalPlayer = getIntent().getBooleanExtra("init_normal_player", false);
        // Values from the saved state win. The intent only fills the ones that are still null.
        if (savedInstanceState != null) {
            playerModel = (MTMVPlayerModel) savedInstanceState.getSerializable("key_player_model");
            textModel = savedInstanceState.getString("key_text_model");
        }
        if (playerModel == null) {
            playerModel = (MTMVPlayerModel) getIntent().getSerializableExtra("player_model");
        }
        if (textModel == null) {
            textModel = getIntent().getStringExtra("text_model");
        }

        needRecoverTopic = getIntent().getBooleanExtra("key_need_recover_topic", false);
        // The field starts as true, but it is overwritten here with false whenever the extra is
        // absent.
        needFetchOnlineTopic = getIntent().getBooleanExtra("key_need_fetch_online_topic", false);
        selectedTopicId = getIntent().getLongExtra("key_selected_topic_id", Integer.MIN_VALUE);
        firstItemTopicId = getIntent().getLongExtra("key_first_item_topic_id", Integer.MIN_VALUE);
        if (firstItemTopic == null) {
            firstItemTopic = getIntent().getStringExtra("key_first_item_topic");
        }

        selectedMagazineId = getIntent().getLongExtra("intent_extra_selected_magazine_id", Integer.MIN_VALUE);
        if (selectedMagazineTitle == null) {
            selectedMagazineTitle = getIntent().getStringExtra("intent_extra_selected_magazine_title");
        }

        // Finishing here returns before the session and the engine are created. Those fields stay
        // null for the rest of the lifecycle.
        if (playerModel == null) {
            Debug.print(TAG, "MTMVPlayerModel == null, finish activity");
            finish();
            return;
        }

        // The camera variant defaults to 1 when the extra is missing.
        cameraVariant = getIntent().getIntExtra("key_camera_variant", 1);
        useImmersiveMode = getIntent().getBooleanExtra("key_use_immersivemode", false);

        session = new VideoComposer(this, playerModel, initNormalPlayer);
        initApplication();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and playback is stopped before the base class tears the engine
        // down.
        hideProgress();
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        paused = true;
        // While a save is running, playback is not paused, so the save can continue in the
        // background.
        if (!isSaveModeOn()) {
            getVideoPlayer().pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (playerModel != null) {
            outState.putSerializable("key_player_model", playerModel);
        }

        // An empty text model is not stored, so a restore falls back to the intent value.
        if (!TextUtils.isEmpty(textModel)) {
            outState.putString("key_text_model", textModel);
        }
    }

    /**
     * 返回当前手机屏幕的长和高
     *
     * @return int[0] 表示当前屏幕的宽, int[1]表示当前屏幕的高
     */
    protected int[] getScreenSize() {
        return new int[]{DisplayUtil.getInstance().getScreenWidth(),
                DisplayUtil.getInstance().getScreenHeight()};
    }

    /**
     * 释放播放器以及视频合成器等资源
     */
    protected void releasePlayer() {
        // Stops playback and deletes the session's timeline. The player manager itself is released
        // in the engine's destroy callback.
        if (this.videoPlayer != null) {
            this.videoPlayer.stopVideo();
        }
        if (this.session != null && this.session.getTimeLine() != null) {
            this.session.getTimeLine().delete();
        }
    }

    /**
     * 是不是正在执行保存操作
     *
     * @return boolean标识当前是否正处在保存过程中
     */
    protected boolean isSaveModeOn() {
        // Reports true only when the whole chain of manager and player exists and the player is in
        // save mode. A missing link gives false rather than a crash.
        if (getVideoPlayer() != null && getVideoPlayer().getPlayer() != null
                && getVideoPlayer().getPlayer().getSaveMode()) {
            return true;
        }
        return false;
    }

    /**
     * 当编辑器完成时执行操作。
     */
    protected void onEditorReady() {
        //do nothing
    }

    /**
     * 视频特效疽道具都应用完后是否自动播放。
     *
     * @return 视频自动播放
     */
    protected boolean shouldStartPlayback() {
        // Default hook: playback starts as soon as the timeline is prepared.
        return true;
    }

    /**
     * 编辑时的播放方式。
     *
     * @return 视频播放方式。
     */
    protected int getStartMode() {
        // Default start mode passed to prepareTimeLineAt.
        return 0;
    }

    protected class InitTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // When the activity is already finishing, the check short-circuits, so the timeline is
            // never prepared.
            return !isFinishing()
                    && session.prepareTimeline(getMTMVApplication());
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (isFinishing()) {
                return;
            }

            // A failed preparation leaves the screen without a prepared timeline. No retry is made
            // here.
            if (!result) {
                return;
            }
            // onPostExecute normally runs on the main thread. Otherwise the work is posted to it,
            // because startEditing drives the player.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startEditing();
                    }
                });
            } else {
                startEditing();
            }
        }
    }

    public MTMVCoreApplication getMTMVApplication() {
        return application;
    }
}
