/*
 * Wraps a native media editor behind the MTMVVideoEditor contract. doOpen opens the file natively
 * and reads its size, rotation and bitrate through a separate VideoFilterEdit. Most native calls
 * after that are gated on isOpened and return -1, false, 0 or null when nothing is open. Progress
 * from native work arrives in the static _postInfo, which reaches the most recently constructed
 * instance through sVideoEditer and reposts each event to the main thread. Concat, reverse, strip,
 * frame grab and thumbnail operations either throw or return fixed values here.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvozo.media.tools.NativeLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class VideoEditerAny extends MTMVVideoEditor {
    static {
        // Runs once when the class is initialized, ahead of any native call in this class.
        NativeLoader.load();
    }

    /**
     * Accepted by cuVideoFillColorFrame's color argument, where each value is turned into an RGB
     * triple.
     */
    public static final int FILL_COLOR_WHITE = 0;
    public static final int FILL_COLOR_BLACK = 1;

    private static native int nGetAudioTrackIndex();

    private static native int nGetVideoTrakIndex();

    private static native int nGetSampleTrackIndex();

    private static native int nGetOutputBufferSize();

    private static native boolean nOpen(String inputFile);

    private static native int nReadSample(ByteBuffer buffer, int outputBufferSize);

    private static native boolean nClearProgressBarValue();

    private static native double nGetProgressbarValue();

    private static native boolean nCutVideoFillFrame(String savePath, double totalTimes, double x, byte[] bytes, int ratio);

    private static native boolean nCutVideoWithTime(String outputFile, double startSec, double endSec);

    private static native int[] nGetRealOutputSize();

    private static native boolean nAdvance();

    private static native boolean nSetWaterMark(String filePath, int id);

    private static native boolean nSetEndingWaterMark(String filePath);

    private static native long nGetSampleTime();

    private static native double nGetVideoDuration();

    private static native int nGetSampleFlags();

    private static native boolean nClose();

    private static native boolean nSeekTo(long totalSeekUs);

    private static native boolean nInterrupt();

    private static native void nSetClipRegion(int x, int y, int height, int widht);

    private static native boolean nSetImportMode(int ratio, int minResolution);

    private static native int nDecodeVideo(ByteBuffer buffer);

    /**
     * Holds the last constructed instance, so with several editors alive only the newest one
     * receives the progress callbacks from _postInfo.
     */
    private static VideoEditerAny sVideoEditer = null;
    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever thread
     * _postInfo is called on.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The ordinal is what nSetWaterMark receives as its id, so reordering these constants changes
     * the value sent to native code; for example, WATERMARK_TOP_LEFT sends 1.
     */
    public enum MeiPaiWaterMarkType {
        WATERMARK_NONE,
        WATERMARK_TOP_LEFT,
        WATERMARK_TOP_RIGHT,
        WATERMARK_BOTTOM_LEFT,
        WATERMARK_BOTTOM_RIGHT
    }

    /**
     * The ordinal is passed to nSetImportMode as its ratio argument, so the constant order is part
     * of the native contract.
     */
    public enum MTVideoImportSizeMode{
        MT_IMPORT_MAX_SIZE,
        MT_IMPORT_MIN_SIZE,
        MT_IMPORT_MIN_SIZE_MULTIPLE_16,
        MT_IMPORT_FREE
    }

    /**
     * The ordinal is passed to nCutVideoFillFrame as its ratio argument; for example,
     * MT_TARGET_VIDEO_16_9 sends 3.
     */
    public enum MTTargetVideoSize{
        MT_TARGET_VIDEO_1_1,
        MT_TARGET_VIDEO_3_4,
        MT_TARGET_VIDEO_4_3,
        MT_TARGET_VIDEO_16_9,
        MT_TARGET_VIDEO_9_16
    }

    /**
     * Set from nOpen's result in doOpen and cleared by doClose; most public calls check it first.
     */
    private boolean isOpened = false;
    /**
     * Captured at construction and may be null when external storage is unavailable;
     * setGlobalWatermark checks for that before writing.
     */
    private final File mCacheDir;
    private Context mContext;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mShowWidth;
    private int mShowHeight;
    private int mRotation;
    private long mVideoBitrate;
    private long mAudioStreamDuration;
    private long mVideoStreamDuration;

    /**
     * Registers itself as sVideoEditer, so native progress events go to this instance from now on.
     */
    public VideoEditerAny(Context context) {
        sVideoEditer = this;
        this.mContext = context;
        mCacheDir = context.getExternalCacheDir();
    }

    public boolean setWaterMark(String waterMarkImagePath, MeiPaiWaterMarkType waterMarkPos) {
        if (!isOpened){
            Log.e("lier", "video not opened");
            return false;
        }
        return nSetWaterMark(waterMarkImagePath, waterMarkPos.ordinal());
    }

    protected boolean doOpen(String inputFile) {
        if (isOpened) {
            // Closes any earlier input first, so isOpened is false if the new file is missing or
            // fails to open.
            nClose();
            isOpened = false;
        }
        // A missing file returns false without calling into native code.
        if (!new File(inputFile).exists()) {
            return isOpened;
        }
        try {
            isOpened = nOpen(inputFile);
            if (isOpened){
                // Metadata comes from a second editor; if its open fails, the size, rotation and
                // bitrate fields keep their values from an earlier open, or 0.
                VideoFilterEdit videoFilterEdit = new VideoFilterEdit(mContext);
                if (videoFilterEdit.open(inputFile)){
                    mVideoWidth = videoFilterEdit.getVideoWidth();
                    mVideoHeight = videoFilterEdit.getVideoHeight();
                    mShowWidth = videoFilterEdit.getShowWidth();
                    mShowHeight = videoFilterEdit.getShowHeight();
                    mRotation = videoFilterEdit.getVideoRotation();
                    mVideoBitrate = videoFilterEdit.getVideoBitrate();
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also covers link errors from the native call; isOpened keeps
            // whatever value was set before the throw.
            e.printStackTrace();
        }
        return isOpened;
    }

    protected void doClose() {
        nClose();
        isOpened = false;
    }

    protected void doAbort() {
        // Only logs when nothing is open; nInterrupt is still called.
        if (!isOpened){
            Log.e("lier", "video not opened");
        }
        nInterrupt();
    }

    protected boolean doIsAborted() {
        // Always false, whatever doAbort has done.
        return false;
    }

    public int[] getRealOutputSize() {
        if (isOpened) {
            return nGetRealOutputSize();
        }
        return null;
    }


    /**
     * Returns -1 while closed, otherwise the native index; the next five accessors follow the same
     * pattern with -1 or false.
     */
    public int GetAudioTrackIndex() {
        int result = -1;
        if (isOpened) {
            result = nGetAudioTrackIndex();
        }
        return result;
    }

    public int GetVideoTrackIndex() {
        int result = -1;
        if (isOpened) {
            result = nGetVideoTrakIndex();
        }
        return result;
    }

    public int GetSampleTrackIndex() {
        int result = -1;
        if (isOpened) {
            result = nGetSampleTrackIndex();
        }
        return result;
    }

    public boolean advance() {
        boolean result = false;
        if (isOpened) {
            result = nAdvance();
        }
        return result;
    }

    public int getOutputBufferSize() {
        int result = -1;
        if (isOpened) {
            result = nGetOutputBufferSize();
        }
        return result;
    }

    /**
     * The offset argument is handed to native code as its outputBufferSize parameter.
     */
    public int readSample(ByteBuffer buffer, int offset) {
        int result = -1;
        if (isOpened) {
            result = nReadSample(buffer, offset);
        }
        return result;
    }

    public boolean seekTo(long time) {
        boolean result = false;
        if (isOpened) {
            result = nSeekTo(time);
        }
        return result;
    }

    public long getSampleTime() {
        long result = -1;
        if (isOpened) {
            result = nGetSampleTime();
        }
        return result;
    }

    /**
     * Returns 0 both when closed and when the native call throws, so a 0 result does not tell
     * these cases apart.
     */
    protected double doGetVideoDuration() {
        if (!isOpened){
            Log.e("lier", "video not opened");
            return 0;
        }
        try {
            return nGetVideoDuration();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * These getters return values cached by doOpen and make no native call.
     */
    protected int doGetVideoWidth() {
        return mVideoWidth;
    }

    protected int doGetVideoHeight() {
        return mVideoHeight;
    }

    protected int doGetShowWidth() {
        return mShowWidth;
    }

    protected int doGetShowHeight() {
        return mShowHeight;
    }

    protected int doGetVideoRotation() {
        return mRotation;
    }

    protected long doGetAudioStreamDuration() {
        return mAudioStreamDuration;
    }

    protected long _getVideoBitrate() {
        return mVideoBitrate;
    }

    protected long doGetVideoStreamDuration() {
        return mVideoStreamDuration;
    }

    protected float doGetAverFramerate() {
        // Fixed value; no frame rate is read here.
        return 0.0F;
    }

    public int getSampleFlags() {
        int result = -1;
        if (isOpened) {
            result = nGetSampleFlags();
        }
        return result;
    }

    public boolean setEndingWaterMark(String picturePath) {
        if (!isOpened){
            Log.e("lier", "video not opened");
            return false;
        }
        return nSetEndingWaterMark(picturePath);
    }

    /**
     * Returns false without a native call while closed.
     */
    public boolean clearProgressBarValue() {
        boolean result = false;
        if (!isOpened){
            Log.e("lier", "video not opened");
            return false;
        }
        result = nClearProgressBarValue();
        return result;
    }

    protected float[] doGetConcatSegmentDuration() {
        return null;
    }

    protected Bitmap doGetVideoFrame(float timeMS) {
        // Always throws; this editor cannot extract frames.
        throw new RuntimeException("Hardware video get video frame not support, Try software FFmpeg get video frame version");
    }

    protected int doGenerateThumb(String inputVideoPath, String outputThumbPath, double[] times, int width) {
        throw new RuntimeException("Hardware generate thumbnail not support, Try software FFmpeg generate thumbnail version");
    }

    /**
     * Returns 0 while closed, otherwise the current native progress value.
     */
    public double getProgressbarValue() {
        double result = 0;
        if (!isOpened){
            Log.e("lier", "video not opened");
            return result;
        }
        result = nGetProgressbarValue();
        return result;
    }

    protected int doconcatVideo(MTMVMediaParam param) {
        throw new RuntimeException("Hardware video Concat not support, Try software FFmpeg concat version");
    }

    protected int addConcatVideo(String videoName){
        throw new RuntimeException("Hardware video Concat not support, Try software FFmpeg concat version");
    }

    /**
     * endTime goes to native code as totalTimes and startTime as x, in that order. Any exception,
     * such as a null targetSize, is caught, and the method returns false.
     */
    public boolean cuVideoFillColorFrame(String outFilePath, double endTime, double startTime, int color, MTTargetVideoSize targetSize) {
        boolean result = false;
        if (!isOpened){
            Log.e("lier", "video not opened");
            return result;
        }
        if (outFilePath == null){
            Log.e("lier", "error: the savepath is null");
            return result;
        }
        try {
            // A color other than the two constants leaves all three bytes at 0, which gives the
            // same result as FILL_COLOR_BLACK.
            byte[] toColor = new byte[3];
            switch (color){
                case FILL_COLOR_WHITE:
                    // (byte) 255 is -1 as a signed Java byte, but native code receives the bit
                    // pattern 0xFF.
                    toColor[0] = (byte) 255;
                    toColor[1] = (byte) 255;
                    toColor[2] = (byte) 255;
                    break;
                case FILL_COLOR_BLACK:
                    toColor[0] = (byte) 0;
                    toColor[1] = (byte) 0;
                    toColor[2] = (byte) 0;
                    break;
            }
            return nCutVideoFillFrame(outFilePath, endTime, startTime, toColor, targetSize.ordinal());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    protected boolean doCutVideo(MTMVMediaParam mediaParams) throws Exception{
        // Always returns false; no cut is performed through this path.
        return false;
    }

    protected int doReverseVideo(MTMVMediaParam mediaParam){
        throw new RuntimeException("VideoEditerAny unsupport!");
    }

    protected int doReverseVideo(String inputFile, int tracks) {
        // Fixed 0 with no native call; the same holds for doSetReverseInterval.
        return 0;
    }

    protected int doSetReverseInterval(float startTimeSec, float endTimeSec) {
        return 0;
    }

    protected int doremuxStripMedia(String filePath, String outFilePath,
                                 int mask) {
        throw new RuntimeException("Any video remuxstrip not support, Try software FFmpeg Strip version");
    }

    /**
     * Returns -1 while closed, otherwise the native decode result.
     */
    public int decodeVideo(ByteBuffer buffer) {
        int result = -1;
        if (isOpened) {
            result = nDecodeVideo(buffer);
        }
        return result;
    }

    /**
     * For example, MT_IMPORT_FREE with custom_size 720 sends ratio 3 and minResolution 720.
     */
    public boolean setImportSizeMode(MTVideoImportSizeMode mode, int custom_size) {
        boolean result = false;
        if (!isOpened){
            Log.e("lier", "video not opened");
            return result;
        }
        result = nSetImportMode(mode.ordinal(), custom_size);
        return result;
    }

    //Background progress bar.
    private static boolean noNotifyInfo = false;

    // Event codes from native: 1 begin, 2 progress, 3 end, 4 interrupt.
    private static void _postInfo(int event, final double current, final double total){
        // While noNotifyInfo is true, every event is dropped.
        if (!noNotifyInfo){
            if (event == 1){
                // No Runnable is queued when there is no instance or listener. The Runnable checks
                // the listener again because it may be cleared before the main thread runs it.
                if (null == sVideoEditer || null == sVideoEditer.getListener()){
                    return;
                }
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sVideoEditer.getListener() != null) {
                            sVideoEditer.getListener().videoEditorProgressBegan(sVideoEditer);
                        }
                    }
                });

            } else if (event == 2){
                if (null == sVideoEditer || null == sVideoEditer.getListener()){
                    return;
                }

                // current and total are final captures, so each posted update keeps its own pair
                // of values.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sVideoEditer.getListener() != null) {
                            sVideoEditer.getListener().videoEditorProgressChanged(sVideoEditer, current, total);
                        }
                    }
                });
            } else if (event == 3){
                if (null == sVideoEditer || null == sVideoEditer.getListener()){
                    return;
                }

                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sVideoEditer.getListener() != null) {
                            sVideoEditer.getListener().videoEditorProgressEnded(sVideoEditer);
                        }
                    }
                });
            } else if (4 == event){
                // Event codes other than 1 to 4 fall through and are ignored.
                if (null == sVideoEditer || null == sVideoEditer.getListener()){
                    return;
                }

                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sVideoEditer.getListener() != null) {
                            sVideoEditer.getListener().videoEditorProgressCanceled(sVideoEditer);
                        }
                    }
                });
            }
        }
    }

    /**
     * Throws IllegalStateException when the cache dir is null or not a directory. Otherwise it
     * copies the stream to watermark.png in the cache dir, overwriting any earlier copy, and then
     * applies it at the top-left position.
     */
    public void setGlobalWatermark(InputStream watermarkSteam, float x, float y, float width, float height){
        if (null == mCacheDir || !mCacheDir.isDirectory()){
            throw new IllegalStateException("Water mark try to use cache dir but it can use for now.");
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        File temp  = new File(mCacheDir, "watermark.png");
        try{
            bos = new BufferedOutputStream(new FileOutputStream(temp));
            bis = new BufferedInputStream(watermarkSteam);
            byte[] buf = new byte[1024];
            int read = -1;
            // read returns -1 at end of stream, and only the count actually read is written from
            // buf.
            while((read = bis.read(buf)) != -1){
                bos.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bis){
                try {
                    // Closing the buffered wrapper also closes the caller's watermarkSteam.
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != bos){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // setWaterMark returns false when no video is open, and that result is ignored here.
        if (temp.exists()){
            setWaterMark(temp.getAbsolutePath(), MeiPaiWaterMarkType.WATERMARK_TOP_LEFT);
        }
    }
}
