/*
 * Declares the native entry points behind the software recorder. Each MediaRecorder_* method takes
 * the raw native pointer first and the owning Java object second, and most return an int status
 * from native code. new_MediaRecorder and delete_MediaRecorder create and free the native object,
 * and MediaRecorder keeps that pointer and passes it on every call. The
 * MediaRecorderStateListener_* methods take pointers and objects for both a listener and a
 * recorder. All members are static native, so the class holds no state of its own.
 */
package com.renvozo.media.mediarecord.softrecord;

public class MTMediaRecorderJNI {
    /**
     * Returns the address of a newly created native recorder; MediaRecorder stores it as
     * nativeHandle and treats 0 as no object.
     */
    public final static native long new_MediaRecorder();
    public final static native void delete_MediaRecorder(long jarg1);
    public final static native int MediaRecorder_init(long jarg1, MediaRecorder jarg1_);
    public final static native int MediaRecorder_start(long jarg1, MediaRecorder jarg1_);
    public final static native void MediaRecorder_setStateListener(long jarg1, MediaRecorder jarg1_, long jarg2, MediaRecorderStateListener jarg2_);
    public final static native int MediaRecorder_stop(long jarg1, MediaRecorder jarg1_);
    public final static native int MediaRecorder_prepare(long jarg1, MediaRecorder jarg1_);
    public final static native int MediaRecorder_release(long jarg1, MediaRecorder jarg1_);
    public final static native int MediaRecorder_setOutVideoParam(long jarg1, MediaRecorder jarg1_, int jarg2, int jarg3);
    public final static native int MediaRecorder_setInVideoParam(long jarg1, MediaRecorder jarg1_, int jarg2, int jarg3, int jarg4);
    public final static native int MediaRecorder_setOutAudioParam(long jarg1, MediaRecorder jarg1_, int jarg2, int jarg3, int jarg4);
    public final static native int MediaRecorder_setInAudioParam(long jarg1, MediaRecorder jarg1_, int jarg2, int jarg3, int jarg4);
    public final static native int MediaRecorder_setRecordFile(long jarg1, MediaRecorder jarg1_, String jarg2);
    public final static native int MediaRecorder_setKeyFrameInterval(long jarg1, MediaRecorder jarg1_, int jarg2);
    public final static native int MediaRecorder_setVideoBitRate(long jarg1, MediaRecorder jarg1_, int jarg2);
    public final static native int MediaRecorder_setCropRegion(long jarg1, MediaRecorder jarg1_, int jarg2, int jarg3, int jarg4, int jarg5);
    /**
     * Receives the byte array with an explicit size, a channel index and a timestamp, all
     * forwarded unchanged from MediaRecorder.writeData.
     */
    public final static native int MediaRecorder_writeData(long jarg1, MediaRecorder jarg1_, byte[] jarg2, long jarg3, int jarg4, long jarg5);
    public final static native int MediaRecorder_setRecordQuality(long jarg1, MediaRecorder jarg1_, float jarg2);
    public final static native int MediaRecorder_setRecordRate(long jarg1, MediaRecorder jarg1_, float jarg2);
    public final static native int MediaRecorder_setRecordPitch(long jarg1, MediaRecorder jarg1_, float jarg2);
    public final static native int MediaRecorder_setVideoRotate(long jarg1, MediaRecorder jarg1_, int jarg2);
    public final static native int MediaRecorder_setAudioDelay(long jarg1, MediaRecorder jarg1_, long jarg2);
    public final static native void delete_MediaRecorderStateListener(long jarg1);
    /**
     * Listener event entry points take the listener's pointer and object first, then the
     * recorder's pointer and object, in that order.
     */
    public final static native void MediaRecorderStateListener_MediaRecordProgressBegan(long appobjptr, MediaRecorderStateListener jappobj, long nativeobjptr, MediaRecorder nativeObj);
    public final static native void MediaRecorderStateListener_MediaRecordProgressChanged(long appobjptr, MediaRecorderStateListener jappobj, long nativeobjptr, MediaRecorder nativeObj, int _percent);
    public final static native void MediaRecorderStateListener_MediaRecordProgressEnded(long appobjptr, MediaRecorderStateListener jappobj, long nativeobjptr, MediaRecorder nativeObj);
    public final static native void MediaRecorderStateListener_MediaRecordProgressCanceled(long appobjptr, MediaRecorderStateListener jappobj, long nativeobjptr, MediaRecorder nativeObj);
    /**
     * Returns a native pointer rather than a Java object.
     */
    public final static native long MediaRecorder_getProgressListener(long jarg1, MediaRecorder jarg1_);
}
