/*
 * Drives a native MediaFilter to open a video, read its properties and run crop, reverse, scale,
 * watermark, concat, thumbnail and remux jobs, relaying progress to a listener on the main thread.
 * doOpen resets the filter, makes a native callback context and caches size, rotation, bitrate and
 * stream durations for the getters. doCutVideo and doReverseVideo need a successful open, then set
 * the output file, push an MTMVMediaParam into the filter through outParameterAssm and run
 * process. Watermark bitmaps are saved as PNGs in the external cache directory and passed by path.
 * postInfo maps event codes 1 to 4 onto began, changed, ended and canceled callbacks posted to a
 * main-looper Handler.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvozo.media.tools.NativeLoader;
import com.renvozo.media.tools.filter.MediaFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 视频编辑类
 * <p>
 * 视频的裁剪、倒放拼接操作类
 */

class VideoFilterEdit extends MTMVVideoEditor {

    private static final String TAG = "VideoFilterEdit";
    /**
     * When true, postInfo drops every event; being static it affects all instances.
     */
    private static boolean noNotifyInfo = false;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread posts
     * them.
     */
    private static final Handler sHandler =
            new Handler(Looper.getMainLooper());

    private MediaFilter mediaFilter;
    /**
     * getExternalCacheDir returns null when external storage is unavailable, and addWatermark then
     * throws.
     */
    private final File mCacheDir;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mShowWidth;
    private int mShowHeight;
    private int mRotation;
    /**
     * Numbers watermark files watermark_0.png, watermark_1.png and so on; it is never reset, so
     * names keep growing across jobs.
     */
    private int mWatermarkNum = 0;
    private long mVideoBitrate;
    private long mVideoStreamDuration;
    private long mAudioStreamDuration;
    private boolean isOpened = false;

    // Ensure load native library fist.
    static {
        // Runs once per class load, before any native method such as CreateJniCallBack can be
        // called.
        NativeLoader.load();
    }

    public VideoFilterEdit(Context context) {
        mediaFilter = new MediaFilter();

        mCacheDir = context.getExternalCacheDir();
    }

    /**
     * 设置输出参数
     *
     * @param mediaParam 输出参数类
     */
    private void outParameterAssm(MTMVMediaParam mediaParam) {
        if (mediaParam.mClipX >= 0 && mediaParam.mClipY >= 0) {
            mediaFilter.setCropPos(mediaParam.mClipX, mediaParam.mClipY);
        }

        if (mediaParam.mClipWidth > 0 && mediaParam.mClipHeight > 0) {
            mediaFilter.setCropResolution(mediaParam.mClipWidth, mediaParam.mClipHeight);
        }

        if (mediaParam.reverseEnd > 0.0f) {
            mediaFilter.setReverseMedia(2);
            mediaFilter.setReverseInterval(mediaParam.reverseStart, mediaParam.reverseEnd);
        }


        if (mediaParam.outputSizeWidth > 0 && mediaParam.outputSizeHeight > 0) {
            mediaFilter.setOutResolution(mediaParam.outputSizeWidth, mediaParam.outputSizeHeight);
        }

        // A missing end is replaced by the full duration and written back into mediaParam; with
        // mClipStart 2.0, mClipEnd 0 and a duration of 10.0 this leads to setCropTime(2.0f,
        // 10.0f).
        if (mediaParam.mClipEnd <= 0 || mediaParam.mClipEnd == Double.MAX_VALUE) {
            mediaParam.mClipEnd = mediaFilter.getMediaDuration();
        }

        if (mediaParam.mClipStart >= 0.0 && mediaParam.mClipEnd > 0) {
            mediaFilter.setCropTime((float) mediaParam.mClipStart, (float) mediaParam.mClipEnd);
        }

        // 保持宽高比
        if (mediaParam.red > 0 || mediaParam.green > 0 || mediaParam.blue > 0) {
            mediaFilter.setScaleModel(mediaParam.getMode(), mediaParam.red, mediaParam.green, mediaParam.blue);
        }

        // Always called, after the conditional call above that uses getMode().
        mediaFilter.setScaleModel(mediaParam.mode, mediaParam.red, mediaParam.green, mediaParam.blue);

        if (mediaParam.reverseStart >= 0.0f && mediaParam.reverseEnd > 0.0f) {
            mediaFilter.setReverseMedia(2);
            mediaFilter.setReverseInterval(mediaParam.reverseStart, mediaParam.reverseEnd);
        }

        //设置最小轮廓
        if(mediaParam.getMinEage() > 0){
            mediaFilter.setMinEage(mediaParam.getMinEage());
            // A positive minimum edge overwrites any output size set earlier with 0, 0.
            mediaFilter.setOutResolution(0, 0);
        }

        //添加水印操作
        for (MTMVMediaParam.OriginWatermarkData data : mediaParam.originWatermarks) {
            addWatermark(data.bitmap, data.x, data.y, data.w, data.h, data.rangeStart, data.rangeDuration);
        }
    }

    /**
     * 是否停止
     *
     * @return
     */
    protected boolean doIsAborted() {
        // Always false, so callers never see an aborted state from this class.
        return false;
    }

    /**
     * 执行停止
     */
    protected void doAbort() {

        // Only logs; abort is still passed to the filter when nothing is open.
        if (!isOpened) {
            Log.e(TAG, "video not opened, abort");
        }

        mediaFilter.abort();
    }

    /**
     * 视频关闭
     */
    protected void doClose() {
        if (!isOpened) {
            Log.e(TAG, "Cut video err, open file first!");
            return;
        }
        mediaFilter.close();
        Log.i(TAG, "video close");
        isOpened = false;
    }

    /**
     * 视频裁剪
     * @param mediaParam 输出参数类
     * @return
     * @throws Exception
     */
    protected boolean doCutVideo(MTMVMediaParam mediaParam) throws Exception {
        // True only when the file is open, the output name is accepted and process returns 0.
        if (!isOpened) {
            Log.e(TAG, "Cut video err, open file first!");
            return false;
        }

        String path = mediaParam.outFileName;
        Log.e(TAG, "Set out file name: " + path);
        if (mediaFilter.setOutFileName(path) < 0) {
            Log.e(TAG, "Open out file err!");
            return false;
        }
        // Settings are pushed after the output name is set and before process runs.
        outParameterAssm(mediaParam);

        int ret = mediaFilter.process();
        if (ret == 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置水印路径、位置、时长
     * @param bitmap
     * @param x 坐标x
     * @param y 坐标y
     * @param w 水印图片宽度
     * @param h 水印图片高度
     * @param rangeStart 开始时间
     * @param rangeDuration 持续时间
     */
    public void addWatermark(Bitmap bitmap, float x, float y, float w, float h, double rangeStart, double rangeDuration) {
        if (bitmap == null) {
            Log.e(TAG, "WatermarkFile bitmap is null");
            return;
        }
        File file;
        if (mCacheDir != null && mCacheDir.isDirectory()) {
            String name = "watermark_" + String.valueOf(mWatermarkNum) + ".png";
            mWatermarkNum++;
            file = new File(mCacheDir, name);
            String absPath = mCacheDir + "/" + name;
            try {
                FileOutputStream fos = new FileOutputStream(absPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "WatermarkFile  " + absPath + " x:" + x + "y:" + y + "w:" + w + "h:" + h + "start:" + rangeStart + "duration " + rangeDuration);
            if (file.exists()) {
                mediaFilter.setWatermark(absPath, (int) x, (int) y, (int) w, (int) h, (float) rangeStart, (float) rangeDuration);
            }
        } else {
            throw new IllegalStateException("Water mark try to use cache dir but it can use for now.");
        }
    }

    /**
     * 获取视频帧率
     * @return
     */
    protected float doGetAverFramerate() {
        return mediaFilter.getAverFrameRate();
    }

    /**
     * 视频拼接中每段视频的真实长度
     * @return
     */
    protected float[] doGetConcatSegmentDuration() {
        return mediaFilter.getConcatSegmentDuration();
    }

    @Override
    public void release() {

    }

    protected long _getVideoBitrate() {
        return mVideoBitrate;
    }

    protected int doGetShowHeight() {
        return mShowHeight;
    }

    protected int doGetShowWidth() {
        return mShowWidth;
    }

    /**
     * Asks the filter each time rather than reading a field cached by doOpen.
     */
    protected double doGetVideoDuration() {
        return mediaFilter.getMediaDuration();
    }

    protected int doGetVideoHeight() {
        return mVideoHeight;
    }

    protected int doGetVideoRotation() {
        return mRotation;
    }

    protected int doGetVideoWidth() {
        return mVideoWidth;
    }

    protected long doGetVideoStreamDuration() {
        return mVideoStreamDuration;
    }

    protected long doGetAudioStreamDuration() {
        return mAudioStreamDuration;
    }

    /**
     * 视频打开
     * @param fileName
     * @return
     */
    protected boolean doOpen(String fileName) {
        if (isOpened) {
            mediaFilter.close();
            isOpened = false;
        }
        Log.d(TAG, "init");
        // This handle is passed to open so the native side can report progress.
        long context = CreateJniCallBack();
        mediaFilter.init();
        File file = new File(fileName);
        if (!file.exists()) {
            // A missing file returns isOpened, which is always false here because any earlier
            // open was closed above.
            return isOpened;
        }
        try {
            isOpened = mediaFilter.open(fileName, context);
            if (!isOpened) {
                return false;
            }

            mVideoWidth = mediaFilter.getMediaRealWidth();
            mVideoHeight = mediaFilter.getMediaRealHight();
            mShowWidth = mediaFilter.getMediaShowWidth();
            mShowHeight = mediaFilter.getMeidaShowHight();
            mRotation = mediaFilter.getMediaRotate();
            mVideoBitrate = mediaFilter.getMediaVideoRate();
            mVideoStreamDuration = mediaFilter.getVideoStreamDuration();
            mAudioStreamDuration = mediaFilter.getAudioStreamDuration();

            Log.d(TAG, "mVideoWidth " + mVideoWidth + " mVideoHeight " + mVideoHeight + "mRotation" + mRotation + "mVideoBitrate" + mVideoBitrate + "mediaduration " + mediaFilter.getMediaDuration());
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 视频倒放
     *
     * @return 错误码
     */
    protected int doReverseVideo(MTMVMediaParam mediaParam) {
        if (!isOpened) {
            Log.e(TAG, "video not opened");
            return -1;
        }
        if (mediaFilter.setOutFileName(mediaParam.outFileName) < 0) {
            Log.e(TAG, "Open out file err!");
            return -1;
        }
        outParameterAssm(mediaParam);
        int ret = mediaFilter.process();
        if (ret < 0) {
            Log.e(TAG, "Reverse err!");
        }
        return ret;
    }

    /**
     * 视频倒放
     *
     * @param type 倒放类型
     */
    protected int doReverseVideo(String outFileName, int type) {
        if (!isOpened) {
            Log.e(TAG, "video not opened");
            return -1;
        }
        mediaFilter.setOutFileName(outFileName);
        mediaFilter.setReverseMedia(type);
        return mediaFilter.process();
    }

    /**
     * 视频合并
     * @param mediaParam 输出参数
     * @return
     */
    protected int doconcatVideo(MTMVMediaParam mediaParam) {

        for (String concatFile : mediaParam.concatVideo) {
            if (concatFile != null) {
                Log.e(TAG, "concatFile " + concatFile);
                mediaFilter.addConcatInVideo(concatFile);
            }
        }

        long context = CreateJniCallBack();
        int ret = mediaFilter.concatVideo(mediaParam.outFileName, context);
        return ret;
    }

    /**
     * 视频分帧，生成缩略图
     * @param fileName 视频文件
     * @param outDirName 输出目录
     * @param time 时间点
     * @param count 数量
     * @return
     */
    protected int doGenerateThumb(String fileName, String outDirName, double[] time, int count) {

        long context = CreateJniCallBack();
        return mediaFilter.generateThumb(fileName, outDirName, time, count, context);
    }

    /**
     * 双路视频读取，从双路中分离音频或视频
     * @param MainVideoName 主视频
     * @param secondInVideo 次视频
     * @param remuxType 分离的类型
     * @return
     */
    protected int doremuxStripMedia(String MainVideoName, String secondInVideo, int remuxType) {

        long context = CreateJniCallBack();
        return mediaFilter.remuxStripMedia(MainVideoName, secondInVideo, remuxType, context);
    }

    //视频拼接
    protected int addConcatVideo(String fileName) {
        if (fileName == null) {
            Log.e(TAG, "file name  null");
            return -1;
        }
        mediaFilter.addConcatInVideo(fileName);
        return 0;
    }

    /**
     * 获取某一时间点的视频帧
     * @param mediaTime
     * @return
     */
    protected Bitmap doGetVideoFrame(float mediaTime) {
        int[] outWidth = new int[1];
        int[] outHight = new int[1];
        int size = mediaFilter.getFrameRGBASize(outWidth, outHight);
        if (size <= 0) {
            Log.e(TAG, "size is < 0");
            return null;
        }
        byte[] rgba32Data = new byte[size];
        Log.e(TAG, "size " + size);
        if (mediaFilter.getFrameRGBAData(mediaTime, rgba32Data) < 0) {
            Log.e(TAG, "Get frame data 2 Bimap null");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(outWidth[0], outHight[0], Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba32Data));
        return bitmap;
    }

    /**
     * The listener is read under a class-wide lock and wrapped in a WeakReference, so a posted
     * task does not keep it alive. Each task rechecks it before calling, because it may be
     * collected before the task runs. Codes outside 1 to 4 are ignored, and only code 2 passes
     * arg1 and arg2 on.
     */
    public void postInfo(final int what, final double arg1, final double arg2) {
        // Info
        if (noNotifyInfo){
            return;
        }
        WeakReference<MTMVVideoEditor.MTMVVideoEditorListener> referenceListener;
        synchronized (VideoFilterEdit.class){
            if (getListener() == null) {
                Log.e(TAG, "_postInfo getListener() == null return");
                return;
            }
            referenceListener = new WeakReference<MTMVVideoEditor.MTMVVideoEditorListener>(getListener());
        }

        if (what == 1) {
            if (referenceListener.get() != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MTMVVideoEditor.MTMVVideoEditorListener mtmvVideoEditable = referenceListener.get();
                        if (mtmvVideoEditable != null) {
                            mtmvVideoEditable.videoEditorProgressBegan(VideoFilterEdit.this);
                        }
                    }
                });
            }
        } else if (what == 2) {    // 2
            if (referenceListener.get() != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MTMVVideoEditor.MTMVVideoEditorListener mtmvVideoEditable = referenceListener.get();
                        if (mtmvVideoEditable != null) {
                            mtmvVideoEditable.videoEditorProgressChanged(VideoFilterEdit.this, arg1, arg2);
                        }
                    }
                });
            }
        } else if (what == 3) {// 3
            if (referenceListener.get() != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MTMVVideoEditor.MTMVVideoEditorListener mtmvVideoEditable = referenceListener.get();
                        if (mtmvVideoEditable != null) {
                            mtmvVideoEditable.videoEditorProgressEnded(VideoFilterEdit.this);
                        }
                    }
                });
            }
        } else if (4 == what) { // 4
            if (referenceListener.get() != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MTMVVideoEditor.MTMVVideoEditorListener mtmvVideoEditable = referenceListener.get();
                        if (mtmvVideoEditable != null) {

                            mtmvVideoEditable.videoEditorProgressCanceled(VideoFilterEdit.this);


                        }
                    }
                });
            }
        }
    }

    /**
     * Returns a native handle that open, concatVideo, generateThumb and remuxStripMedia take as
     * their callback context.
     */
    public native long CreateJniCallBack(); // 数据回调

    /**
     * 视频大小控制模式
     */
    public enum MTVideoImportSizeMode {
        MT_IMPORT_MAX_SIZE,
        MT_IMPORT_MIN_SIZE,
        MT_IMPORT_MIN_SIZE_MULTIPLE_16,
        MT_IMPORT_FREE
    }

    /**
     * 水印位置
     */
    public enum MeiPaiWaterMarkType {
        WATERMARK_NONE,
        WATERMARK_TOP_LEFT,
        WATERMARK_TOP_RIGHT,
        WATERMARK_BOTTOM_LEFT,
        WATERMARK_BOTTOM_RIGHT
    }
}
