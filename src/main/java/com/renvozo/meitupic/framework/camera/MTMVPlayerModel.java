/*
 * Holds the settings for playing and saving one recorded or imported video: source path or path
 * list, display size, orientation, transition and zoom choice, music and voice volumes, cut range,
 * watermarks and caption text layout. The three static create methods build an instance, derive
 * orientation from width and height, and pick a default transition from what MTMtxxTransition
 * reports the clips support. Getters reshape some stored values on the way out: sizes round up to
 * a multiple of 16, music volume drops to zero without usable music, and the transition ID splits
 * into a transition bit and a zoom bit. toConfirmString and the old-mode JSON cache turn the state
 * into a comparable text snapshot.
 */
package com.renvozo.meitupic.framework.camera;

import android.text.TextUtils;

import com.renvozo.core.MTMtxxTransition;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;
import com.renvozo.meitupic.camera.VideoTextEffectModel;
import com.renvozo.meitupic.camera.VideoWatermarkModel;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so every non-transient field here, including the cached snapshot
 * string, travels with the object when it is serialized.
 */
public class MTMVPlayerModel implements Serializable {

    private String[] videoPathList;
    private long videoCoverTimeAt;
    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    /**
     * Starts at -1, the same value the create methods give to a near-square frame or to a file
     * that could not be opened.
     */
    private int videoOrientation = -1;
    /**
     * Bit flags read by getTransitionType (bits 1 and 2) and getZoomType (bits 4 and 8); the
     * create methods set it to 2 or 0 through setDefaultEffect.
     */
    private int transitionID;
    private String currentVideoSavePath;
    private String lastVideoSavePath;
    private long videoDuration;
    private String musicPath;
    private boolean involveAR = false;
    private boolean allAR = false;
    /**
     * Starts at the same values as DEFAULT_MUSIC_VOLUME and DEFAULT_VOICE_VOLUME below, but does
     * not reference them, so changing one does not change the other.
     */
    private int musicVolume = 50;
    private int voiceVolume = 100;
    private int supportEffect = SUPPORT_NONE;
    private long cutStartTime = 0;
    private long cutEndTime = 0;
    private int filterId = 0;
    private VideoWatermarkModel smartWaterMark;
    private VideoWatermarkModel userNameWaterMark;
    private VideoWatermarkModel presentedByWaterMark;
    private List<Long> cameraStickerIdList;

    private String showText;
    /**
     * Caption layout fields start at sentinel values (Integer.MIN_VALUE, Float.MAX_VALUE, -1)
     * until their setters run; toConfirmString prints them exactly as stored.
     */
    private int showTextColor = Integer.MIN_VALUE;
    private String showTextTypeFace;
    private long confirmTextEffectMaterialId = -1L;
    private float postRotate = Float.MAX_VALUE;
    private float postScale = Float.MAX_VALUE;
    private float postCenterX = Float.MAX_VALUE;
    private float postCenterY = Float.MAX_VALUE;
    private long musicMaterialId;
    private boolean hasSaveOnce = false;
    private boolean isPublishMode = false;
    private VideoTextEffectModel videoTextEffectModel;
    private boolean shouldUseGestureState = true;
    private boolean isFromImport = false;
    private boolean isMute;
    private String magazineTitle;
    private long magazineId = -1L;

    /**
     * Support flags combine as bits: 3 is 1 (transition) plus 2 (zoom). setDefaultEffect treats 1
     * and 3 alike because both include the transition bit.
     */
    public static final int SUPPORT_NONE = 0;
    public static final int SUPPORT_ZOOM = 2;
    public static final int SUPPORT_TRANSITION = 1;
    public static final int SUPPORT_TRANSITION_ZOOM = 3;

    public static final int DEFAULT_VOICE_VOLUME = 100;
    public static final int DEFAULT_MUSIC_VOLUME = 50;

    /**
     * Opens only the first clip to read its display size, so every clip in the list is sized by
     * that one file. If open returns false, width and height stay 0 and orientation becomes -1;
     * any Throwable makes the method return null instead of a partly filled model.
     */
    public static MTMVPlayerModel create(String[] aVideoList, long aDuration, List<Long> cameraStickerIdList) {
        if (aVideoList == null || aVideoList.length == 0) {
            return null;
        }
        int width = 0;
        int height = 0;
        try {
            MTMVVideoEditor videoEditor = VideoEditorFactory.obtainVideoEditor(BaseApplication.getApplication());
            if (videoEditor.open(aVideoList[0])) {
                width = videoEditor.getShowWidth();
                height = videoEditor.getShowHeight();
                videoEditor.close();
                videoEditor.release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        MTMVPlayerModel model = new MTMVPlayerModel();
        model.setVideoPathList(aVideoList);
        model.setVideoDuration(aDuration);
        model.setVideoWidth(width);
        model.setVideoHeight(height);
        model.setCameraStickerIdList(cameraStickerIdList);
        int orientation;
        // A margin of 10 pixels decides orientation: 1920x1080 gives 0, 1080x1920 gives 90, and
        // 1080x1075 differs by only 5 so it gives -1.
        if (width - height > 10) {
            orientation = 0;
        } else if (height - width > 10) {
            orientation = 90;
        } else {
            orientation = -1;
        }
        model.setVideoOrientation(orientation);
        // The effect code chooses the default transition before it is stored, so transitionID and
        // supportEffect always come from the same value.
        int effect = MTMtxxTransition.isSupportEffect(aVideoList);
        setDefaultEffect(effect, model);
        model.setSupportEffect(effect);
        return model;
    }

    /**
     * Takes the size from the caller and opens no file, so it cannot fail on I/O; the sticker ID
     * list is left null, and the orientation and effect rules match the other list factory.
     */
    public static MTMVPlayerModel create(String[] aVideoList, long aDuration, int videoWidth, int videoHeight) {
        MTMVPlayerModel model = new MTMVPlayerModel();
        model.setVideoPathList(aVideoList);
        model.setVideoDuration(aDuration);
        model.setVideoWidth(videoWidth);
        model.setVideoHeight(videoHeight);
        int orientation;
        if (videoWidth - videoHeight > 10) {
            orientation = 0;
        } else if (videoHeight - videoWidth > 10) {
            orientation = 90;
        } else {
            orientation = -1;
        }
        model.setVideoOrientation(orientation);
        int effect = MTMtxxTransition.isSupportEffect(aVideoList);
        setDefaultEffect(effect, model);
        model.setSupportEffect(effect);
        return model;
    }

    /**
     * Builds a single-file model, where videoPath is set and videoPathList stays null. Duration
     * and size come from the opened file; if open returns false the model is still returned with
     * duration 0, size 0 and orientation -1, while a thrown error returns null.
     */
    public static MTMVPlayerModel create(String aVideo) {
        if (TextUtils.isEmpty(aVideo)) {
            return null;
        }
        final MTMVPlayerModel model = new MTMVPlayerModel();
        model.setVideoPath(aVideo);
        try {
            MTMVVideoEditor videoEditor = VideoEditorFactory.obtainVideoEditor(BaseApplication.getApplication());
            if (videoEditor.open(aVideo)) {
                // Scales the editor's duration by 1000 and truncates, so a reported 12.5 becomes
                // 12500.
                model.setVideoDuration((long) (1000.0 * videoEditor.getVideoDuration()));
                int videoWidth = videoEditor.getShowWidth();
                model.setVideoWidth(videoWidth);
                int videoHeight = videoEditor.getShowHeight();
                model.setVideoHeight(videoHeight);
                int orientation;
                if (videoWidth - videoHeight > 10) {
                    orientation = 0;
                } else if (videoHeight - videoWidth > 10) {
                    orientation = 90;
                } else {
                    orientation = -1;
                }
                model.setVideoOrientation(orientation);
                videoEditor.close();
                videoEditor.release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        // Wraps the single path in a one-element array because the support check takes a list.
        int effect = MTMtxxTransition.isSupportEffect(new String[]{aVideo});
        setDefaultEffect(effect, model);
        model.setSupportEffect(effect);
        return model;
    }

    /**
     * Maps the support code to a starting transitionID: 1 or 3 give 2, and any other value,
     * including 0 and 2, gives 0, so a zoom-only clip starts with no transition.
     */
    private static void setDefaultEffect(int supportEffect, MTMVPlayerModel model) {
        switch (supportEffect) {
            case SUPPORT_TRANSITION:
            case SUPPORT_TRANSITION_ZOOM:
                model.setTransitionID(2);
                break;
            default:
                model.setTransitionID(0);
                break;
        }
    }

    public List<Long> getCameraStickerIdList() {
        return cameraStickerIdList;
    }

    public long getConfirmTextEffectMaterialId() {
        return confirmTextEffectMaterialId;
    }

    public String getCurrentVideoSavePath() {
        return currentVideoSavePath;
    }

    public long getCutEndTime() {
        return cutEndTime;
    }

    public long getCutStartTime() {
        return cutStartTime;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getLastVideoSavePath() {
        return lastVideoSavePath;
    }

    public long getMagazineId() {
        return magazineId;
    }

    public String getMagazineTitle() {
        return magazineTitle;
    }

    public long getMusicMaterialId() {
        return musicMaterialId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getMusicVolume() {
        // Reports silence when there is no music material (ID 0), when the material ID equals
        // 20039000, or when the music path is null or empty; only then does the stored volume come
        // back. The stored value itself is left unchanged.
        if (musicMaterialId == 0 || musicMaterialId == 20039000L || TextUtils.isEmpty(musicPath)) {
            return 0;
        }
        return musicVolume;
    }

    /**
     * Cached snapshot set by setOldModeJson; it stays null until that call, and getOldModeJson
     * falls back to a fresh snapshot while it is empty.
     */
    private String mOldModeJson;

    /**
     * Returns the cached snapshot when one exists and ignores both arguments in that case;
     * otherwise it builds a new one without storing it, so repeated calls keep recomputing until
     * setOldModeJson runs.
     */
    public String getOldModeJson(String showText, String textInfoJson) {
        if (TextUtils.isEmpty(mOldModeJson)) {
            return toConfirmString(showText, textInfoJson);
        } else {
            return mOldModeJson;
        }
    }

    public float getPostCenterX() {
        return postCenterX;
    }

    public float getPostCenterY() {
        return postCenterY;
    }

    public float getPostRotate() {
        return postRotate;
    }

    public float getPostScale() {
        return postScale;
    }

    public VideoWatermarkModel getPresentedByWatermark() {
        return presentedByWaterMark;
    }

    public String getShowText() {
        return showText;
    }

    public int getShowTextColor() {
        return showTextColor;
    }

    public String getShowTextTypeFace() {
        return showTextTypeFace;
    }

    public VideoWatermarkModel getSmartWatermark() {
        return smartWaterMark;
    }

    public int getSupportEffect() {
        return supportEffect;
    }

    public int getTransitionID() {
        return transitionID;
    }

    /**
     * Tests bit 2 before bit 1, so transitionID 3 reports 2. Only the low two bits count, so 12
     * reports 0 here while getZoomType reports 8.
     */
    public int getTransitionType() {
        int type;
        if ((transitionID & 2) > 0) {
            type = 2;
        } else if ((transitionID & 1) > 0) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    public VideoWatermarkModel getUserNameWatermark() {
        return userNameWaterMark;
    }

    public long getVideoCoverTimeAt() {
        return videoCoverTimeAt;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public int getVideoHeight() {
        // Returns the stored height rounded up to a multiple of 16; the raw value is still what
        // toConfirmString prints.
        return changeFor16Multiples(videoHeight);
    }

    public int getVideoOrientation() {
        // A duration of exactly -1 forces orientation 0 regardless of the stored value; any other
        // duration, including 0, returns the stored orientation.
        if (videoDuration == -1) {
            return 0;
        } else {
            return videoOrientation;
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String[] getVideoPathList() {
        return videoPathList;
    }

    public VideoTextEffectModel getVideoTextEffectModel() {
        return videoTextEffectModel;
    }

    public int getVideoWidth() {
        return changeFor16Multiples(videoWidth);
    }

    public int getVoiceVolume() {
        return voiceVolume;
    }

    /**
     * Tests bit 8 before bit 4, so transitionID 12 reports 8, and a value with only transition
     * bits, such as 2, reports 0.
     */
    public int getZoomType() {
        int type;
        if ((transitionID & 8) > 0) {
            type = 8;
        } else if ((transitionID & 4) > 0) {
            type = 4;
        } else {
            type = 0;
        }
        return type;
    }

    public boolean hasSaveOnce() {
        return hasSaveOnce;
    }

    public boolean involveAR() {
        return involveAR;
    }

    public boolean isAllAR() {
        return allAR;
    }

    public boolean isFromImport() {
        return isFromImport;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isPublishMode() {
        return isPublishMode;
    }

    public void setAllAR(boolean allAR) {
        this.allAR = allAR;
    }

    public void setCameraStickerIdList(List<Long> cameraStickerIdList) {
        this.cameraStickerIdList = cameraStickerIdList;
    }

    public void setConfirmTextEffectMaterialId(long confirmTextEffectMaterialId) {
        this.confirmTextEffectMaterialId = confirmTextEffectMaterialId;
    }

    public void setCurrentVideoSavePath(String currentVideoSavePath) {
        this.currentVideoSavePath = currentVideoSavePath;
    }

    public void setCutEndTime(long cutEndTime) {
        this.cutEndTime = cutEndTime;
    }

    public void setCutStartTime(long cutStartTime) {
        this.cutStartTime = cutStartTime;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setInvolveAR(boolean involveAR) {
        this.involveAR = involveAR;
    }

    public void setIsFromImport(boolean fromImport) {
        isFromImport = fromImport;
    }

    public void setLastVideoSavePath(String lastVideoSavePath) {
        this.lastVideoSavePath = lastVideoSavePath;
    }

    public void setMagazineId(long magazineId) {
        this.magazineId = magazineId;
    }

    public void setMagazineTitle(String magazineTitle) {
        this.magazineTitle = magazineTitle;
    }

    /**
     * Only ever lowers the duration: with 15000 stored, passing 10000 leaves 10000, while passing
     * 20000 changes nothing.
     */
    public void setMaxDuration(long videoDuration) {
        if (this.videoDuration > videoDuration) {
            this.videoDuration = videoDuration;
        }
    }

    public void setMusicMaterialId(long musicMaterialId) {
        this.musicMaterialId = musicMaterialId;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setMusicVolume(int musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    /**
     * Stores the snapshot and returns it, so later getOldModeJson calls return this string until
     * setOldModeJson runs again.
     */
    public String setOldModeJson(String showText, String textInfoJsonSuffix) {
        mOldModeJson = toConfirmString(showText, textInfoJsonSuffix);
        return mOldModeJson;
    }

    public void setPostCenterX(float postCenterX) {
        this.postCenterX = postCenterX;
    }

    public void setPostCenterY(float postCenterY) {
        this.postCenterY = postCenterY;
    }

    public void setPostRotate(float postRotate) {
        this.postRotate = postRotate;
    }

    public void setPostScale(float postScale) {
        this.postScale = postScale;
    }

    public void setPresentedByWatermark(VideoWatermarkModel presentedByWaterMark) {
        this.presentedByWaterMark = presentedByWaterMark;
    }

    public void setPublishMode(boolean publishMode) {
        isPublishMode = publishMode;
    }

    public void setSaveOnce(boolean hasSaveOnce) {
        this.hasSaveOnce = hasSaveOnce;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setShowTextColor(int showTextColor) {
        this.showTextColor = showTextColor;
    }

    public void setShowTextTypeFace(String showTextTypeFace) {
        this.showTextTypeFace = showTextTypeFace;
    }

    public void setSmartWatermark(VideoWatermarkModel smartWaterMark) {
        this.smartWaterMark = smartWaterMark;
    }

    public void setSupportEffect(int effect) {
        this.supportEffect = effect;
    }

    public void setTransitionID(int transitionID) {
        this.transitionID = transitionID;
    }

    public void setUseGestureState(boolean shouldUseGestureState) {
        this.shouldUseGestureState = shouldUseGestureState;
    }

    public void setUserNameWatermark(VideoWatermarkModel userNameWaterMark) {
        this.userNameWaterMark = userNameWaterMark;
    }

    public void setVideoCoverTimeAt(long videoCoverTimeAt) {
        this.videoCoverTimeAt = videoCoverTimeAt;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoPathList(String[] videoPathList) {
        this.videoPathList = videoPathList;
    }

    public void setVideoTextEffectModel(VideoTextEffectModel videoTextEffectModel) {
        this.videoTextEffectModel = videoTextEffectModel;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVoiceVolume(int voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public boolean shouldUseGestureState() {
        return shouldUseGestureState;
    }

    /**
     * Rounds up to the next multiple of 16: 1080 leaves remainder 8, so (67 + 1) * 16 = 1088,
     * while 1920 and 0 stay unchanged.
     */
    private int changeFor16Multiples(int original) {
        int reslut = original;
        if (original % 16 != 0) {
            reslut = (original / 16 + 1 )* 16;
        }
        return reslut;
    }

    /**
     * Produces the snapshot string that getOldModeJson and setOldModeJson return. Caption layout
     * and the effect material ID are included only when the stored showText is not null and
     * differs from the argument; otherwise textInfo is empty and the ID prints as -1.
     */
    public String toConfirmString(String showText, String textInfoJsonSuffix) {
        long finalConfirmTextEffectMaterialId = -1L;
        String textInfo = "";
        // Calling equals on the stored text makes a null argument count as different, while a null
        // stored text always skips the block.
        if (this.showText != null && !this.showText.equals(showText)) {
            textInfo = ", showTextColor=" + showTextColor + ", showTextTypeFace=" + showTextTypeFace + ", postRotate=" + postRotate + ", postScale=" + postScale + ", postCenterX=" + postCenterX + ", postCenterY=" + postCenterY;
            finalConfirmTextEffectMaterialId = confirmTextEffectMaterialId;
        }
        // Uses the raw width and height fields rather than the 16-aligned getters, and turns a
        // null suffix into an empty string so the output never ends with the word null.
        return "MTMVPlayerModel{" +
                "videoPathList=" + videoPathList +
                ", videoPath='" + videoPath + '\'' +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", videoOrientation=" + videoOrientation +
                ", transitionID=" + transitionID +
                ", supportEffect=" + supportEffect +
                ", videoDuration=" + videoDuration +
                ", musicPath='" + musicPath + '\'' +
                ", involveAR=" + involveAR +
                ", isAllAR=" + allAR +
                ", musicVolume=" + musicVolume +
                ", voiceVolume=" + voiceVolume +
                ", confirmTextEffectMaterialId=" + finalConfirmTextEffectMaterialId +
                ", showText=" + this.showText +
                ", textInfo=" + textInfo +
                ", textInfoJson=" + (textInfoJsonSuffix == null? "" : textInfoJsonSuffix) +
                '}';
    }
}
