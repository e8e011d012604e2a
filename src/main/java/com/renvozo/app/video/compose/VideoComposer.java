/*
 * Builds a playable timeline for one video or a list of clips, then layers a filter, background
 * music, a moving-text image and up to three image watermarks onto it. prepareTimeline creates the
 * first timeline from the model's paths; applyListTransition and applySingleTransition rebuild it
 * with a new transition ID, delete the old one and reattach music and watermarks. The model is
 * shared state: it supplies paths, filter, volumes and overlay models, and gets back the chosen
 * music path, transition ID and effect models. Each overlay field caches one MTSubtitle on the
 * current timeline so later updates reuse it, and a null model recycles it.
 */
package com.renvozo.app.video.compose;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.renvozo.core.MTMtxxTransition;
import com.renvozo.core.TransitionVideoInfo;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.app.video.editor.VideoConcat;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;
import com.renvozo.meitupic.camera.VideoTextEffectModel;
import com.renvozo.meitupic.camera.VideoWatermarkModel;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.mtmvcore.application.media.MTMVTimeLine;
import com.renvozo.mtmvcore.application.media.MTMVTrack;
import com.renvozo.mtmvcore.application.media.MTSubtitle;

import java.util.ArrayList;
import java.util.List;

public class VideoComposer {
    private static final String TAG = VideoComposer.class.getSimpleName();

    private Context context;
    private MTMVPlayerModel model;
    /**
     * Must be set through setPlayback before resetMusic or either apply method runs, because those
     * call it without a null check.
     */
    private MTMVPlayerManager playback;
    /**
     * Replaced by each successful build or prepareTimeline; every cached subtitle below lives on
     * this timeline, so it is cleared whenever the timeline is swapped.
     */
    private MTMVTimeLine timeLine;

    private int mode = 0;//支持图片or视频列表

    /**
     * Each of these is null until its update method first adds it to timeLine, and is reset to
     * null when the timeline is rebuilt.
     */
    private MTSubtitle textEffectSubtitle;//动感文字
    private MTSubtitle smartWatermark;//智能水印
    private MTSubtitle presentedWatermark;//"presented by"水印
    private MTSubtitle userNameWatermark;//作者

    private boolean preview = false;//是否为预览，预览状态下不显示水印，不应用音乐

    public VideoComposer(Context context, MTMVPlayerModel model, boolean preview) {
        this.context = context;
        this.model = model;
        this.preview = preview;
        if (model != null && model.getVideoPathList() != null) {
            mode = 1;
        }
    }

    /**
     * Returns null until prepareTimeline or a transition build has succeeded.
     */
    public MTMVTimeLine getTimeLine() {
        return timeLine;
    }

    public void setPlayback(MTMVPlayerManager playback) {
        this.playback = playback;
    }

    /**
     * Duration stays 0 when the path is empty or reading fails, and applyBgMusic runs either way,
     * so an empty path still clears the music.
     */
    private void loadMusicDuration(String musicPath) {
        int duration = 0;
        if(!TextUtils.isEmpty(musicPath)) {
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(musicPath);
                // The metadata value is a millisecond string; a missing value or a failed parse
                // lands in the catch and keeps duration at 0.
                duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        applyBgMusic(musicPath, 0, duration);
    }

    private void applyBgMusic(String bgmPath, long startTime, long duration) {
        Debug.debug(TAG, "configBgMusic path:" + bgmPath + " start:" + startTime + " duration:" + duration);
        // With no timeline nothing is written, not even the model's music path.
        if(timeLine == null){
            return;
        }
        if (!TextUtils.isEmpty(bgmPath)) {
            // A path that no longer exists is treated like no music: the track is removed and the
            // model's path is blanked so it is not retried.
            if (DirectoryUtils.fileExists(bgmPath)) {
                MTMVTrack bg = MTMVTrack.CreateMusicTrack(bgmPath, 0, duration, startTime);
                // Repeat makes a track shorter than the video loop instead of ending early.
                bg.setRepeat(true);
                timeLine.setBgm(bg);
                model.setMusicPath(bgmPath);
            }else{
                timeLine.setBgm(null);
                model.setMusicPath("");
            }
        }else {
            timeLine.setBgm(null);
            model.setMusicPath("");
        }
        //设置背景音乐和原声音量
        timeLine.setVolume(model.getMusicVolume() / 100f, 1);
        timeLine.setVolume(model.getVoiceVolume() / 100f, 0);
    }

    /**
     * The model is written before the timeline is touched, so the choice survives even when no
     * timeline exists yet; null removes the overlay.
     */
    public void setTextEffect(VideoTextEffectModel model) {
        if (this.model != null) {
            this.model.setVideoTextEffectModel(model);
        }
        updateTextEffect(model);
    }

    /**
     * Width and height come from the effect model rather than the image file, and nothing happens
     * unless the image file exists.
     */
    private void updateTextEffect(VideoTextEffectModel textEffectModel) {
        if (textEffectModel == null && textEffectSubtitle != null) {
            textEffectSubtitle.recycle();
            textEffectSubtitle = null;
            Debug.debug(TAG,"remove community watermark");
        } else if (timeLine != null && this.model != null && textEffectModel != null && DirectoryUtils.fileExists(textEffectModel.getImagePath())) {
            float px = textEffectModel.getCenterX();
            float py = textEffectModel.getCenterY();
            int[] size = new int[2];
            size[0] = textEffectModel.getWidth();
            size[1] = textEffectModel.getHeight();
            // Odd sizes shift the center by half a pixel, so a 101-pixel-wide image at x 200 is
            // centered at 200.5.
            if (size[0] % 2 != 0) px += 0.5f;
            if (size[1] % 2 != 0) py += 0.5f;

            // The first call creates the subtitle and adds it to the timeline; later calls mutate
            // the same one and re-show it in case it was hidden.
            if (textEffectSubtitle == null) {
                textEffectSubtitle = new MTSubtitle(textEffectModel.getImagePath(), "", 0, this.model.getVideoDuration());
                textEffectSubtitle.setCenter(px, py);
                textEffectSubtitle.setTextWidthAndHeight(size[0],size[1]);
                // The rotation is mirrored, so an angle of 30 degrees is applied as 330.
                textEffectSubtitle.setRotateAngle(360-textEffectModel.getAngleDegree());
                timeLine.addSubtitle(textEffectSubtitle);
            } else {
                textEffectSubtitle.setCenter(px, py);
                textEffectSubtitle.updateText(textEffectModel.getImagePath());
                textEffectSubtitle.setStartPos(0);
                textEffectSubtitle.setRotateAngle(360-textEffectModel.getAngleDegree());
                // Start and duration are reset each time so the overlay covers the whole current
                // video length.
                textEffectSubtitle.setDuration(this.model.getVideoDuration());
                textEffectSubtitle.setTextWidthAndHeight(size[0],size[1]);
                textEffectSubtitle.setVisible(true);
            }
        }
    }

    /**
     * 更新智能水印信息
     * @param watermark
     */
    private void updateSmartWatermark(VideoWatermarkModel watermark) {
        if (watermark == null && smartWatermark != null) {
            smartWatermark.recycle();
            smartWatermark = null;
            Debug.debug(TAG,"remove smart watermark");
        } else if (timeLine != null && this.model != null && watermark != null && DirectoryUtils.fileExists(watermark.getImagePath())) {
            // Same create-or-update pattern as the text effect, but the size is read from the
            // image file itself.
            float px = watermark.getCenterX();
            float py = watermark.getCenterY();
            int[] size = BitmapUtil.getImageSize(watermark.getImagePath());
            if (size[0] % 2 != 0)  px += 0.5f;
            if (size[1] % 2 != 0) py += 0.5f;

            if (smartWatermark == null) {
                smartWatermark = new MTSubtitle(watermark.getImagePath(), "", 0, model.getVideoDuration());
                smartWatermark.setCenter(px, py);
                timeLine.addSubtitle(smartWatermark);
            } else {
                smartWatermark.setCenter(px, py);
                smartWatermark.updateText(watermark.getImagePath());
                smartWatermark.setStartPos(0);
                smartWatermark.setDuration(this.model.getVideoDuration());
                smartWatermark.setTextWidthAndHeight(size[0],size[1]);
                smartWatermark.setVisible(true);
            }
        }
    }

    /**
     * Stores the watermark on the model, then adds, updates or removes its subtitle on the current
     * timeline.
     */
    public void setPresentedWatermark(VideoWatermarkModel watermark) {
        if (this.model != null) {
            this.model.setPresentedByWatermark(watermark);
        }

        updatePresentedWatermark(watermark);
    }

    private void updatePresentedWatermark(VideoWatermarkModel watermark){
        if (watermark == null && presentedWatermark != null) {
            presentedWatermark.recycle();
            presentedWatermark = null;
            Debug.debug(TAG,"remove community watermark");
        }else if (timeLine != null && this.model != null && watermark != null && DirectoryUtils.fileExists(watermark.getImagePath())) {
            float px = watermark.getCenterX();
            float py = watermark.getCenterY();
            int[] size = BitmapUtil.getImageSize(watermark.getImagePath());
            if (size[0] % 2 != 0)  px += 0.5f;
            if (size[1] % 2 != 0) py += 0.5f;

            if (presentedWatermark == null) {
                presentedWatermark = new MTSubtitle(watermark.getImagePath(), "", 0, model.getVideoDuration());
                presentedWatermark.setCenter(px, py);
                timeLine.addSubtitle(presentedWatermark);
            } else {
                presentedWatermark.setCenter(px, py);
                presentedWatermark.updateText(watermark.getImagePath());
                presentedWatermark.setStartPos(0);
                presentedWatermark.setDuration(this.model.getVideoDuration());
                presentedWatermark.setTextWidthAndHeight(size[0],size[1]);
                presentedWatermark.setVisible(true);
            }
        }
    }

    /**
     * Same pattern as the presented-by watermark, keeping its own cached subtitle.
     */
    private void updateUserNameWatermark(VideoWatermarkModel watermark) {
        if (watermark == null && userNameWatermark != null) {
            userNameWatermark.recycle();
            userNameWatermark = null;
            Debug.debug(TAG,"remove community watermark");
        }else if (timeLine != null && this.model != null && watermark != null && DirectoryUtils.fileExists(watermark.getImagePath())) {
            float px = watermark.getCenterX();
            float py = watermark.getCenterY();
            int[] size = BitmapUtil.getImageSize(watermark.getImagePath());
            if (size[0] % 2 != 0)  px += 0.5f;
            if (size[1] % 2 != 0) py += 0.5f;

            if (userNameWatermark == null) {
                userNameWatermark = new MTSubtitle(watermark.getImagePath(), "", 0, model.getVideoDuration());
                userNameWatermark.setCenter(px, py);
                timeLine.addSubtitle(userNameWatermark);
            } else {
                userNameWatermark.setCenter(px, py);
                userNameWatermark.updateText(watermark.getImagePath());
                userNameWatermark.setStartPos(0);
                userNameWatermark.setDuration(this.model.getVideoDuration());
                userNameWatermark.setTextWidthAndHeight(size[0],size[1]);
                userNameWatermark.setVisible(true);
            }
        }
    }

    /**
     * 重新设置背景音乐
     * @param model
     */
    public void resetMusic(MTMVPlayerModel model){
        // Playback is stopped before the music track changes and the timeline is prepared again
        // from position 0; the path comes from the argument while applyBgMusic records it on this
        // composer's model.
        playback.stopVideo();
        loadMusicDuration(model.getMusicPath());
        playback.prepareTimeLineAt(timeLine,0,true);
    }

    //静音设置暂未实现
    public void setMute(boolean m) {
    }

    /**
     * The build step already prepared the new timeline once; playback is stopped again so music
     * can be attached before the final prepare.
     */
    public boolean applyListTransition(int tid) {
        boolean success = buildListTransition(tid);
        if (success) {
            playback.stopVideo();
            loadMusicDuration(model.getMusicPath());
            playback.prepareTimeLineAt(timeLine, 0, true);
            setMute(model.isMute());
            // The build nulled the cached watermark fields, so these calls create fresh subtitles
            // on the new timeline; unlike prepareTimeline, music and watermarks are applied here
            // whether or not this is a preview, and the text effect is not re-added.
            updateSmartWatermark(model.getSmartWatermark());
            updateUserNameWatermark(model.getUserNameWatermark());
            updatePresentedWatermark(model.getPresentedByWatermark());
        }
        return success;
    }

    private boolean buildListTransition(int tid) {
        if (model != null) {
            String[] paths = model.getVideoPathList();
            if (paths != null) {
                // Bits 0x1 and 0x2 of the stored ID are cleared and replaced by the argument while
                // other bits are kept: stored 0x7 with argument 0x2 gives (0x7 & ~0x3) | 0x2 =
                // 0x6.
                tid = (model.getTransitionID() & ~0x1 & ~0x2) | tid;
                MTMVTimeLine mtmvTimeLine = MTMtxxTransition.createMTMVTimeline(paths, tid);
                model.setTransitionID(tid);
                // The ID is already saved on the model at this point, so it changes even when no
                // timeline is built or no player exists and false is returned.
                if (mtmvTimeLine != null && playback.getPlayer() != null) {
                    playback.stopVideo();
                    if (timeLine != null) {
                        // The old timeline is deleted before swapping, and with it the subtitles
                        // it held, which is why the cached fields are dropped without recycle.
                        timeLine.delete();
                    }
                    textEffectSubtitle = null;
                    smartWatermark = null;
                    presentedWatermark = null;
                    userNameWatermark = null;
                    timeLine = mtmvTimeLine;

                    int filterID = model.getFilterId();
                    // A filter ID of 0 means none is applied.
                    if(filterID != 0) {
                        timeLine.setShaderID(filterID, 0);
                    }
                    playback.prepareTimeLineAt(timeLine, 0, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same sequence as applyListTransition, built from the single-clip transition bits.
     */
    public boolean applySingleTransition(int tid) {
        boolean success = buildSingleTransition(tid);
        if (success) {
            playback.stopVideo();
            loadMusicDuration(model.getMusicPath());
            playback.prepareTimeLineAt(timeLine, 0, true);
            setMute(model.isMute());
            updateSmartWatermark(model.getSmartWatermark());
            updateUserNameWatermark(model.getUserNameWatermark());
            updatePresentedWatermark(model.getPresentedByWatermark());
        }
        return success;
    }

    private boolean buildSingleTransition(int tid) {
        if (model != null) {
            // Fails when neither a path list nor a single path is present; a single path is
            // wrapped as a one-element array so both cases use the same builder.
            if (model.getVideoPathList() == null && TextUtils.isEmpty(model.getVideoPath())) {
                return false;
            }
            String[] paths;
            if (model.getVideoPathList() == null) {
                paths = new String[1];
                paths[0] = model.getVideoPath();
            } else {
                paths = model.getVideoPathList();
            }

            // Mirrors the list case for bits 0x4 and 0x8: stored 0x6 with argument 0x8 gives (0x6
            // & ~0xC) | 0x8 = 0xA.
            tid = (model.getTransitionID() & ~0x4 & ~0x8) | tid;
            MTMVTimeLine mtmvTimeLine = MTMtxxTransition.createMTMVTimeline(paths, tid);
            model.setTransitionID(tid);
            if (mtmvTimeLine == null) {
                return false;
            }
            // Without a player the new timeline is not kept and false is returned, leaving the
            // previous timeline in place.
            if (playback.getPlayer() != null) {
                playback.stopVideo();
                if (timeLine != null) {
                    timeLine.delete();
                }
                textEffectSubtitle = null;
                smartWatermark = null;
                presentedWatermark = null;
                userNameWatermark = null;

                timeLine = mtmvTimeLine;
                int filterID = model.getFilterId();
                if(filterID != 0) {
                    timeLine.setShaderID(filterID, 0);
                }
                playback.prepareTimeLineAt(timeLine, 0, true);
                return true;
            }
        }
        return false;
    }

    /**
     * @return if timeline != null, return true.
     */
    public boolean prepareTimeline(MTMVCoreApplication mtApp) {
        // Paths come from getVideoPaths, which returns null when nothing usable exists, so no
        // timeline is created.
        String[] paths = getVideoPaths();
        if (paths == null) {
            return false;
        }
        // The transition ID is reset to a fixed starting value, discarding any bits stored
        // earlier.
        model.setTransitionID(0x00000002);
        MTMVTimeLine mtmvTimeLine = null;
        try {
            List<TransitionVideoInfo> list = new ArrayList<>();
            // One editor instance opens each clip in turn to read its length, and is released once
            // all clips are measured.
            MTMVVideoEditor mtmvVideoEditor = VideoEditorFactory.obtainVideoEditor(BaseApplication.getApplication());
            for (String path : paths) {
                TransitionVideoInfo mtTransitionVideoInfo = new TransitionVideoInfo();
                mtTransitionVideoInfo.setVideoFilePath(path);
                if(mtmvVideoEditor.open(path)){
                    // Seconds become milliseconds, so 2.5 seconds is stored as 2500; a clip that
                    // fails to open is still listed with its path but without a time.
                    mtTransitionVideoInfo.setVideoTime(0, (int) (mtmvVideoEditor.getVideoDuration() * 1000.0));//单位:n秒*1000
                    mtmvVideoEditor.close();
                }
                list.add(mtTransitionVideoInfo);
            }
            mtmvVideoEditor.release();
            mtmvTimeLine = MTMtxxTransition.createMTMVTimeline(list, model.getTransitionID());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mtmvTimeLine == null) {
            Debug.error(TAG, "video init failed: MTMVTimeLine is null");
            return false;
        }

        timeLine = mtmvTimeLine;

        int filterID = model.getFilterId();
        if(filterID != 0) {
            timeLine.setShaderID(filterID, 0);
        }

        setMute(model.isMute());

        //非预览状态下，执行加背景音乐，加水印操作
        if (!preview) {
            // One-second audio fades in and out are set after the music track is attached.
            loadMusicDuration(model.getMusicPath());
            timeLine.setAudioFadeIn(1000);
            timeLine.setAudioFadeOut(1000);

            updateSmartWatermark(model.getSmartWatermark());
            updateUserNameWatermark(model.getUserNameWatermark());
            updatePresentedWatermark(model.getPresentedByWatermark());
        }

        return true;
    }

    /**
     * A non-empty single path wins over the list, but only if the file exists and is playable;
     * otherwise null is returned even when a list is present.
     */
    private String[] getVideoPaths() {
        if (model != null) {
            String videoPath = model.getVideoPath();
            if (TextUtils.isEmpty(videoPath)) {
                if (model.getVideoPathList() != null) {
                    return model.getVideoPathList();
                }
            } else if (DirectoryUtils.fileExists(videoPath) && VideoConcat.isVideoPlayable(videoPath)) {
                return new String[]{videoPath};
            }
        }
        return null;
    }

    /**
     * 隐藏水印（"presented by"，作者。）
     */
    public void hideWatermarks(){
        // Only these two are hidden; the smart watermark and text effect stay visible, and an
        // update call on an existing subtitle makes it visible again.
        if(userNameWatermark != null){
            userNameWatermark.setVisible(false);
        }
        if(presentedWatermark != null){
            presentedWatermark.setVisible(false);
        }
    }
}
