/*
 * A template for video editors. Each public call forwards to a protected abstract do-method that a
 * subclass implements. The base class holds only the listener and the output bitrate. cutVideo
 * adds two steps of its own: it adopts the parameters' bitrate and turns an exception into false.
 * isAvailable combines three getters, so it depends on an input having been opened.
 */
package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Video editor: opens one input, reports its properties and cuts, reverses, concatenates or
 * grabs frames from it. Each public call hands over to the implementation's do-method.
 */
public abstract class MTMVVideoEditor {

    /**
     * Progress of a running edit.
     */
    public interface MTMVVideoEditorListener {
        void videoEditorProgressBegan(MTMVVideoEditor editor);

        void videoEditorProgressChanged(MTMVVideoEditor editor, double progress, double total);

        void videoEditorProgressEnded(MTMVVideoEditor editor);

        void videoEditorProgressCanceled(MTMVVideoEditor editor);
    }

    private MTMVVideoEditorListener listener;
    /**
     * 0 until setVideoOutputBitrate or cutVideo sets it; it is only stored here for the
     * do-methods.
     */
    private long videoOutputBitrate;

    public void setListener(MTMVVideoEditorListener listener) {
        this.listener = listener;
    }

    public MTMVVideoEditorListener getListener() {
        return listener;
    }

    public void setVideoOutputBitrate(long bitrate) {
        videoOutputBitrate = bitrate;
    }

    public long getVideoOutputBitrate() {
        return videoOutputBitrate;
    }

    public boolean open(String fileName) {
        return doOpen(fileName);
    }

    public void close() {
        doClose();
    }

    /**
     * Does nothing in this class; close is the call that reaches the implementation.
     */
    public void release() {
    }

    public void abort() {
        doAbort();
    }

    public boolean isAborted() {
        return doIsAborted();
    }

    /**
     * A bitrate set on the parameters becomes the output bitrate of this editor. A failed cut
     * answers false.
     */
    public boolean cutVideo(MTMVMediaParam mediaParam) {
        // Only a positive bitrate is adopted, and it stays for later calls. Example: an editor at
        // 4,000,000 cutting with parameters at 0 keeps 4,000,000.
        if (mediaParam.getVideoOutputBitrate() > 0) {
            setVideoOutputBitrate(mediaParam.getVideoOutputBitrate());
        }
        // doCutVideo may throw any Exception; it is logged and the call answers false. An Error is
        // not caught.
        try {
            return doCutVideo(mediaParam);
        } catch (Exception e) {
            Log.e("MTMVVideoEditor", "cut video failed", e);
            return false;
        }
    }

    public int reverseVideo(MTMVMediaParam mediaParam) {
        // The int result comes straight from the implementation with no mapping, as for the other
        // int-returning edits.
        return doReverseVideo(mediaParam);
    }

    public int reverseVideo(String outFileName, int type) {
        return doReverseVideo(outFileName, type);
    }

    public int concatVideo(MTMVMediaParam mediaParam) {
        return doconcatVideo(mediaParam);
    }

    public int generateThumb(String fileName, String outDirName, double[] time, int count) {
        return doGenerateThumb(fileName, outDirName, time, count);
    }

    public int remuxStripMedia(String mainVideo, String secondVideo, int remuxType) {
        return doremuxStripMedia(mainVideo, secondVideo, remuxType);
    }

    public Bitmap getVideoBitmap(float timeSec) {
        return doGetVideoFrame(timeSec);
    }

    public float[] getConcatSegmentDuration() {
        return doGetConcatSegmentDuration();
    }

    /**
     * An opened input with a picture and a length.
     */
    public boolean isAvailable() {
        // Uses the shown size rather than the stored video size. Example: a duration of 0 or a
        // shown width of 0 gives false whatever else is set.
        return getVideoDuration() > 0 && getShowWidth() > 0 && getShowHeight() > 0;
    }

    public double getVideoDuration() {
        return doGetVideoDuration();
    }

    public int getVideoWidth() {
        return doGetVideoWidth();
    }

    public int getVideoHeight() {
        return doGetVideoHeight();
    }

    public int getShowWidth() {
        return doGetShowWidth();
    }

    public int getShowHeight() {
        return doGetShowHeight();
    }

    public int getVideoRotation() {
        return doGetVideoRotation();
    }

    public long getVideoBitrate() {
        // The bitrate of the opened input, separate from videoOutputBitrate.
        return _getVideoBitrate();
    }

    public long getVideoStreamDuration() {
        return doGetVideoStreamDuration();
    }

    public long getAudioStreamDuration() {
        return doGetAudioStreamDuration();
    }

    public float getAverFrameRate() {
        return doGetAverFramerate();
    }

    protected abstract boolean doOpen(String fileName);

    protected abstract void doClose();

    protected abstract void doAbort();

    protected abstract boolean doIsAborted();

    protected abstract boolean doCutVideo(MTMVMediaParam mediaParam) throws Exception;

    protected abstract int doReverseVideo(MTMVMediaParam mediaParam);

    protected abstract int doReverseVideo(String outFileName, int type);

    protected abstract int doconcatVideo(MTMVMediaParam mediaParam);

    protected abstract int addConcatVideo(String fileName);

    protected abstract int doGenerateThumb(String fileName, String outDirName, double[] time, int count);

    protected abstract int doremuxStripMedia(String mainVideo, String secondVideo, int remuxType);

    protected abstract Bitmap doGetVideoFrame(float timeSec);

    protected abstract float[] doGetConcatSegmentDuration();

    protected abstract double doGetVideoDuration();

    protected abstract int doGetVideoWidth();

    protected abstract int doGetVideoHeight();

    protected abstract int doGetShowWidth();

    protected abstract int doGetShowHeight();

    protected abstract int doGetVideoRotation();

    protected abstract long doGetVideoStreamDuration();

    protected abstract long doGetAudioStreamDuration();

    protected abstract float doGetAverFramerate();

    protected abstract long _getVideoBitrate();
}
