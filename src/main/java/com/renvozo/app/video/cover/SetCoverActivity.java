/*
 * Lets the user pick a cover frame from a video and returns the choice to the caller. onCreate
 * takes the video path and the previous cover time from saved state or the intent, and finishes
 * with a toast if the file is missing. It then sizes the ChooseCoverBar and a paused MTVideoView
 * to the video. The bar asks getFrame for thumbnails; these go through getCoverFrame's cache of
 * eight slots to extractFrame, which tries an ffmpeg editor and then VideoEditorTool. Dragging the
 * bar seeks the view. The finish button runs generateCoverTask on an executor, which saves the
 * frame at the bar's position as a JPEG and returns the time, video path and cover path.
 */
package com.renvozo.app.video.cover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.video.cover.widget.ChooseCoverBar;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.util.StorageUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.video.tool.VideoEditorTool;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtplayer.IMediaPlayer;
import com.renvozo.mtplayer.widget.MTVideoView;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该Activity主要用来设置选择封面。
 *
 */
public class SetCoverActivity extends FragmentActivity
        implements ChooseCoverBar.SectionBarListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener {
    protected WaitingDialog loadingDialog;
    protected MTMVPlayerModel playerModel;
    private ChooseCoverBar coverBar;
    //cache
    private ConcurrentHashMap<Integer, Bitmap> bitmapCache = new ConcurrentHashMap<Integer, Bitmap>();
    private String concatVideoPath;
    /**
     * The value -1 means no cover time was given. onCreate replaces it with 0, and user drags on
     * the bar update it.
     */
    private int coverTimeAt = -1;
    private MTVideoView videoView;
    /**
     * Length in ms of the cut range, or of the whole video when the range is empty.
     */
    private int videoDuration;
    /**
     * Runs off the UI thread. The bar's progress is used directly as the frame time, without the
     * cut-start offset that getCoverFrame adds. The frame is sized to the view's video dimensions.
     * Only a successful save dismisses the dialog and returns a result; after a failed save the
     * dialog stays up.
     */
    private Runnable generateCoverTask = new Runnable() {
        @Override
        public void run() {
            final int progress = coverBar.getCurrentProgress();

            //从视频中截取图
            final Bitmap bm = extractFrame(concatVideoPath, progress, videoView.getVideoWith(), videoView.getVideoHeight());

            //保存图片
            final String path = getCoverTempPath();
            final FileUtils tFileUtil = null;
            tFileUtil.deleteByPath(path);

            final BitmapUtil tBitmapUtil = null;
            if (tBitmapUtil.saveBitmap(bm, path, Bitmap.CompressFormat.JPEG)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        finishWithResult(progress, path);
                    }
                });
            }
        }
    };

    private void applyVideoLength() {
        // The value -1 is treated as unreadable. The activity shows a toast and finishes instead
        // of configuring the bar.
        if (videoDuration == -1) {
            ToastUtil.showToast(R.string.meitu_video__read_cover_failed);
            finish();
            return;
        }

        coverBar.setVideoLen(videoDuration);
    }

    /**
     * 初始化VideoView
     */
    private void initVideoView() {
        videoView = (MTVideoView) findViewById(R.id.mt_video_view);
        // Listeners are attached before the path is set, so the prepare and seek callbacks reach
        // this activity.
        videoView.setLayoutMode(1);
        layoutVideoView();

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnSeekCompleteListener(this);
        // The loading dialog stays up until the seek issued in onPrepared completes and
        // onSeekComplete hides it.
        showLoading();
        videoView.setVideoPath(concatVideoPath);
        videoView.setLooping(false);
        videoView.setAutoPlay(true);
        videoView.start();
    }


    /**
     * 获取某一个点的帧
     */
    private Bitmap getCoverFrame(final int i, final long pointTime) {
        Bitmap bitmap = null;

        // The index is clamped to the eight cache slots: -3 becomes 0, and 12 becomes 7.
        int index = i < 0 ? 0 : i;
        index = index > 7 ? 7 : index;

        //1.判断缓存是否存在
        bitmap = bitmapCache.get(index);
        if (bitmap == null || bitmap.isRecycled()) {
            //2.不存在则从视频截取图片，并且存入缓存
            bitmap = extractFrame(concatVideoPath, playerModel.getCutStartTime() + pointTime);
            // A null frame is not cached, so the next request for that slot tries the extraction
            // again.
            if (bitmapCache != null && bitmap != null) {
                bitmapCache.put(index, bitmap);
            }
        }
        return bitmap;
    }

    //************************************** Get Video Frame 从视屏中截取相应的锁略图 *****************************************/
    public static Bitmap extractFrame(String videoPath, long timeMs) {
        // Returns null when the file does not exist. Otherwise it tries the ffmpeg editor first
        // and VideoEditorTool second, both bounded to 150 by 150.
        Bitmap bitmap = null;
        //有视屏存在
        if (DirectoryUtils.isFileExist(videoPath)) {
            //截取相应的图
            bitmap = extractVideoFrame(videoPath, timeMs);
            //如果没有截取成功，就使用VideoEditorTool截取
            if (bitmap == null) {
                bitmap = VideoEditorTool.getFrameThumb(videoPath, timeMs, 150.0F, 150.0F, false);
            }
        }

        return bitmap;
    }

    /**
     * Same two-stage extraction, but bounded by the caller's thumbnail size instead of 150 by 150.
     */
    public static Bitmap extractFrame(String videoPath, long timeMs, int thumbWidth, int thumbHeight) {
        Bitmap bitmap = null;
        //有视屏存在
        if (DirectoryUtils.isFileExist(videoPath)) {
            //截取相应的图
            bitmap = extractVideoFrame(videoPath, timeMs, thumbWidth, thumbHeight);
            //如果没有截取成功，就使用VideoEditorTool截取
            if (bitmap == null) {
                bitmap = VideoEditorTool.getFrameThumb(videoPath, timeMs, thumbWidth, thumbHeight, false);
            }
        }

        return bitmap;
    }

    private static Bitmap extractVideoFrame(String path, long timeMs) {
        return extractVideoFrame(path, timeMs, 150.0F, 150.0F);
    }

    private static Bitmap extractVideoFrame(String path, long timeMs, float maxWidth, float maxHeight) {
        Bitmap bitmap = null;
        // The lock on the class lets only one editor run at a time across every thread. This
        // covers both the cover task and the thumbnail requests.
        synchronized (SetCoverActivity.class) {
            MTMVVideoEditor videoEditor = VideoEditorFactory.obtainFFmpegVideoEditor(BaseApplication.getApplication());
            try {
                videoEditor.open(path);
                //通过ffmpeg编辑器截取图片并缩放
                Bitmap videoFrame = videoEditor.getVideoBitmap((float) timeMs / 1000);
                // The frame is scaled to fit inside the maximum box. Any exception is printed, and
                // the method returns null so that the caller uses its fallback.
                bitmap = BitmapUtil.scaleBitmapToFit(videoFrame, maxWidth, maxHeight, false, true);

                videoEditor.close();
                videoEditor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 返回选定的封面时间和封面图片路径并结束
     *
     * @param time 选定的封面时间
     */
    private void finishWithResult(int time, String coverPath) {
        Intent intent = new Intent();
        // The caller receives the chosen time, the video path and the saved cover's path.
        intent.putExtra("COVER_SET_TIME", time);
        intent.putExtra("CONCAT_VIDEO_PATH", concatVideoPath);
        intent.putExtra("COVER_PATH", coverPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 返回封面时间并结束
     *
     * @param time 封面时间
     */
    private void finishWithTime(int time) {
        // Used for the back path. The result carries no cover path.
        Intent intent = new Intent();
        intent.putExtra("COVER_SET_TIME", time);
        intent.putExtra("CONCAT_VIDEO_PATH", concatVideoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @ExportedMethod
    static public Intent createIntent(Activity activity, Intent extras) {
        // The caller's intent is reused as is, so every extra it already holds reaches this
        // activity.
        extras.setClass(activity, SetCoverActivity.class);
        return extras;
    }

    /**
     * 启动设置封面页面
     *
     * @param time 当前封面的时间
     * @param path 视频路径
     */
    @ExportedMethod
    static public void startSetCoverActivity(Activity activity, long time, String path, int resultCode) {
        EventLogger.onEvent(CameraStatsEvents.VIDEO_COVER_CLICK);
        Intent intent = new Intent(activity, SetCoverActivity.class);
        // The time is stored as a long, and onCreate reads it with getLongExtra before casting it
        // to int.
        intent.putExtra("EXTRA_COVER_TIME_AT", time);
        intent.putExtra("CONCAT_VIDEO_PATH", path);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * ChooseCoverBar回调，用户取得每一帧
     */
    @Override
    public Bitmap getFrame(int index) {
        // Once the activity is finishing, no frame is extracted.
        if (isFinishing()) {
            return null;
        }
        float position = 0;
        //1.求出每一帧之间的间隔
        float interval = videoDuration / 7.0F;
        //2.算出对应的帧位置
        if (index != 0) {
            position = index / interval;
        }
        //3.四舍五入确认索引
        int i = Math.round(position);
        if (i > 7) {
            i = 7;
        }
        //4.根据索引和时间，获取设定时间点的frame
        Bitmap bitmap = getCoverFrame(i, (long) (i * interval));
        return bitmap;
    }

    /**
     * 返回应用数据目录下的子目录，不存在则创建
     */
    public String getPublishCacheDir(String childDir) {
        String dataDir = StorageUtils.getAppDataDir(BaseApplication.getApplication());
        String dirPath = dataDir + File.separator + childDir;
        File file = new File(dirPath);
        if (file.exists()) {
            return dirPath;
        }
        // The directory is created only when it is missing, and the same path is returned either
        // way.
        file.mkdirs();

        return dirPath;
    }

    public void refreshCoverBar() {
        coverBar.refreshChildren();
    }

    //************************************** MediaPlayer Callback *****************************************/
    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        // Only drags by the user change the stored cover time. Progress set by code only moves the
        // video, using the two-argument seekTo.
        if (fromUser) {
            coverTimeAt = progress;
            videoView.seekTo(progress);
        } else {
            videoView.seekTo(progress, true);
        }
    }

    @Override
    public void onLoadingStart() {
    }

    @Override
    public void onFrameCaptured(Bitmap bitmap) {

    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Once the video is prepared it jumps to the chosen time, falling back to 0. This seek
        // ends the loading state.
        videoView.seekTo(coverTimeAt >= 0 ? coverTimeAt : 0);
    }

    @Override
    public boolean onCompletion(IMediaPlayer mp) {
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp, boolean offerSuccess) {
        hideLoading();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // The view autoplays on start and is paused when it reports info code 2, so it rests on
        // the selected frame.
        if (what == 2) {
            videoView.pause();
        }
        return false;
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new WaitingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        // show is skipped while the dialog is up, so repeated calls do not stack dialogs.
        if (loadingDialog != null && !isLoadingShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected boolean isLoadingShowing() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return true;
        }
        return false;
    }
    //************************************** MediaPlayer Callback *****************************************/

    public String getCoverTempPath() {
        String dirPath = getPublishCacheDir("publishCoverTemp");
        // The file name is fixed, so each generated cover reuses the same path.
        return dirPath + File.separator + "coverTemp.cover";
    }

    //************************************** Activity Lifecycle *****************************************/
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back returns -1 as the time and gives no cover path.
        finishWithTime(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_video__set_cover_activity);

        if (savedInstanceState != null) {
            playerModel = (MTMVPlayerModel) savedInstanceState.getSerializable("key_player_model");
            // A restore reads the time as an int. The first launch reads a long extra and casts
            // it.
            coverTimeAt = savedInstanceState.getInt("key_time_at", -1);
            concatVideoPath = savedInstanceState.getString("key_concat_video_path");
        } else {
            final Intent intent = getIntent();
            coverTimeAt = (int) intent.getLongExtra("EXTRA_COVER_TIME_AT", -1);
            concatVideoPath = intent.getStringExtra("CONCAT_VIDEO_PATH");
        }
        // The model comes from saved state, then the intent, and finally is built from the video
        // path once that path is confirmed to exist.
        if (playerModel == null) {
            playerModel = (MTMVPlayerModel) getIntent().getSerializableExtra("player_model");
        }

        //1. 检查当前设定传入的路径
        if (concatVideoPath == null || !(new File(concatVideoPath)).exists()) {
            // Finishing here happens before the bar and the view are set up.
            ToastUtil.showToast(R.string.video_read_wrong);
            finish();
            return;
        } else {
            if (playerModel == null) {
                playerModel = MTMVPlayerModel.create(concatVideoPath);
            }
        }


        findViewById(R.id.set_cover_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateCover();
            }
        });

        coverBar = (ChooseCoverBar) findViewById(R.id.choose_cover_bar);
        coverBar.setIChooseVideoSectionBar(this);

        // The length comes from the cut range: a cut from 1000 to 6000 gives 5000 ms. An empty
        // range falls back to the full duration.
        videoDuration = (int) (playerModel.getCutEndTime() - playerModel.getCutStartTime());
        if (videoDuration == 0) {
            videoDuration = (int) playerModel.getVideoDuration();
        }

        applyVideoLength();


        // The bar is positioned only for a given time; otherwise the cover starts at 0.
        if (coverTimeAt != -1) {
            coverBar.setProgress(videoDuration, coverTimeAt);
        } else {
            coverTimeAt = 0;
        }
        refreshCoverBar();

        initVideoView();
    }

    private void generateCover() {
        // Taps are ignored while the dialog is up. The dialog was created earlier, when
        // initVideoView called showLoading.
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
        TaskExecutor.getExecutor().execute(generateCoverTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The time and the path are saved every time. The model is saved only when present.
        outState.putInt("key_time_at", coverTimeAt);
        outState.putString("key_concat_video_path", concatVideoPath);

        if (playerModel != null) {
            outState.putSerializable("key_player_model", playerModel);
        }
    }

    private void layoutVideoView() {
        // Screen and video width and height are read swapped, and the LayoutParams below swap them
        // back. For a 1080 by 1080 video on a 1080 by 1920 screen, the ratios are 1 and about
        // 1.78. The height branch then gives 1080 by 1080.
        int screenWidth = DisplayUtil.getInstance().getScreenHeight();
        int screenHeight = DisplayUtil.getInstance().getScreenWidth();
        int srcWidth = playerModel.getVideoHeight();
        int srcHeight = playerModel.getVideoWidth();
        int destWidth = 0;
        int destHeight = 0;
        boolean fromImport = playerModel.isFromImport();

        float screenRatio = (float) screenWidth / screenHeight;
        float videoRatio = (float) srcWidth / srcHeight;
        if(screenRatio<=0){
            // A ratio that is not positive falls back to 1.
            screenRatio = 1;
        }
        if(videoRatio<=0){
            videoRatio = 1;
        }


        if (videoRatio > screenRatio) {
            // scale by width
            destWidth = screenWidth;
            destHeight = (int) (destWidth / videoRatio);
        } else {
            // scale by height
            destHeight = screenHeight;
            destWidth = (int) (destHeight * videoRatio);
        }

        // when video's dimension is 16:9, still view it as 16:9
        if (Math.abs(videoRatio - (float) 16 / (float) 9) < 0.1f) {
            // A video that is not imported and is within 0.1 of 16:9 is grown to fill whichever
            // screen dimension falls short, keeping its ratio.
            if (!fromImport) {
                if (destHeight < screenHeight) {
                    destHeight = screenHeight;
                    destWidth = (int) (destHeight * videoRatio);
                } else if (destWidth < screenWidth) {
                    destWidth = screenWidth;
                    destHeight = (int) (destWidth / videoRatio);
                }
            }
        }

        // Fix video width/height pixel not even error
        if (destHeight % 2 == 1) {
            // Odd sizes are bumped to the next even number: 1919 becomes 1920.
            destHeight += 1;
        }
        if (destWidth % 2 == 1) {
            destWidth += 1;
        }

        // the dest values above are measured along the view's height (destWidth) and width (destHeight)
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(destHeight, destWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
    }
}
