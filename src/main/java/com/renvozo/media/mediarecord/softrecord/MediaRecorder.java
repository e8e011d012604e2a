/*
 * Wraps one native recorder object behind a Java API. The constructor obtains a native pointer,
 * and every setter and lifecycle call forwards that pointer and this object to MTMediaRecorderJNI,
 * returning the native int status unchanged. The Java side checks neither the order of setters,
 * init, prepare, start, writeData, stop and release, nor their return codes. Native code reports
 * events through postInfo, which hands them to the registered MediaRecorderListener on the main
 * thread. dispose frees the native object at most once, and finalize calls it as a fallback.
 */
package com.renvozo.media.mediarecord.softrecord;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.util.Log;

import com.renvozo.media.NativeLoader2;

import java.lang.ref.WeakReference;

public class MediaRecorder {
    /**
     * True only while this object is responsible for freeing the native recorder; dispose clears
     * it before deleting.
     */
    protected transient boolean ownsNative;
    /**
     * Native recorder address, passed as the first argument of every JNI call; it is 0 after
     * dispose.
     */
    private transient long nativeHandle;
    /**
     * Shared by every instance and bound to the main looper, so listener callbacks run on the main
     * thread whichever thread calls postInfo.
     */
    private static  final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaRecorderListener listener;
    private static boolean disabled = false;

    static {
        // Runs on first use of the class, before the public constructor reaches new_MediaRecorder.
        NativeLoader2.loadLibraries();
    }

    /**
     * owns decides whether dispose deletes the native object; a wrapper built with false leaves
     * freeing it to whoever holds the pointer.
     */
    protected MediaRecorder(long handle, boolean owns) {
        this.ownsNative = owns;
        this.nativeHandle = handle;
    }

    /**
     * Creates a new native recorder and takes ownership of it.
     */
    public MediaRecorder() {
        this(MTMediaRecorderJNI.new_MediaRecorder(), true);
    }


    public int setRecordRate(float rate) {
        return MTMediaRecorderJNI.MediaRecorder_setRecordRate(this.nativeHandle, this, rate);
    }

    public int setVideoRotate(int rotate) {
        return MTMediaRecorderJNI.MediaRecorder_setVideoRotate(this.nativeHandle, this, rotate);
    }

    public int setOutVideoParam(int width, int height) {
        return MTMediaRecorderJNI.MediaRecorder_setOutVideoParam(this.nativeHandle, this, width, height);
    }

    public int setInVideoParam(int width, int height, int format) {
        return MTMediaRecorderJNI.MediaRecorder_setInVideoParam(this.nativeHandle, this, width, height, format);
    }

    public int setCropRegion(int x, int y, int w, int h)
    {
        return MTMediaRecorderJNI.MediaRecorder_setCropRegion(this.nativeHandle, this, x, y, w, h);
    }

    public int setRecordFile(String file) {
        return MTMediaRecorderJNI.MediaRecorder_setRecordFile(this.nativeHandle, this, file);
    }

    /**
     * data, size, channel and time go to native code as given; nothing here checks that size fits
     * within data.
     */
    public int writeData(byte[] data, long size, int channel, long time) {
        Log.d("MediaRecorder", "Write data  size " + size + " index " + channel);
        return MTMediaRecorderJNI.MediaRecorder_writeData(this.nativeHandle, this, data, size, channel, time);
    }

    /**
     * postInfo reads this to pick the listener for each event.
     */
    public MediaRecorderListener getListener2()
    {
        return  listener;
    }

    /**
     * The field is read only when an event arrives, so a listener set later receives only events
     * posted after that.
     */
    public void setListener(MediaRecorderListener listener)
    {
        this.listener = listener;
    }


    /**
     * Receives the events posted by postInfo on the main thread: began for code 1, progress for 2
     * with its percent, ended for 3 and canceled for 4.
     */
    public static interface MediaRecorderListener {
        public void onRecordBegan(MediaRecorder mr);

        public void onRecordProgress(MediaRecorder mr, int percent);

        public void onRecordEnded(MediaRecorder mr);

        public void onRecordCanceled(MediaRecorder mr);
    }

    public int setRecordPitch(float pitch) {
        Log.d("MediaRecorder", "set pitch " + pitch);
        return MTMediaRecorderJNI.MediaRecorder_setRecordPitch(nativeHandle, this, pitch);
    }

    public int setAudioDelay(long delay) {
        return MTMediaRecorderJNI.MediaRecorder_setAudioDelay(nativeHandle, this, delay);
    }

    public int setKeyFrameInterval(int intervel) {
        return MTMediaRecorderJNI.MediaRecorder_setKeyFrameInterval(nativeHandle, this, intervel);
    }

    public int setInAudioParam(int freq, int channel, int audioFmt) {
        return MTMediaRecorderJNI.MediaRecorder_setInAudioParam(this.nativeHandle, this, freq, channel, audioFmt);
    }


    /**
     * Zeroing nativeHandle makes repeated calls no-ops, and the lock on this object stops finalize
     * and user code from both deleting.
     */
    public void dispose() {
        synchronized (this) {
            if (nativeHandle != 0) {
                if (ownsNative) {
                    ownsNative = false;
                    MTMediaRecorderJNI.delete_MediaRecorder(nativeHandle);
                }
                nativeHandle = 0;
            }
        }
    }

    public int init() {
        Log.d("MediaRecorder", "Init MediaRecord");
        return MTMediaRecorderJNI.MediaRecorder_init(this.nativeHandle, this);
    }

    public int setVideoBitRate(int rate) {

        return MTMediaRecorderJNI.MediaRecorder_setVideoBitRate(this.nativeHandle, this, rate);
    }

    public int setOutAudioParam(int sampleRate, int channelNum, int chformat) {
        return MTMediaRecorderJNI.MediaRecorder_setOutAudioParam(this.nativeHandle, this, sampleRate, channelNum, chformat);
    }

    public int prepare() {
        Log.d("MediaRecorder", "MediaRecord prepare");
        return MTMediaRecorderJNI.MediaRecorder_prepare(this.nativeHandle, this);
    }

    public int start() {
        Log.d("MediaRecorder", "Start record");
        return MTMediaRecorderJNI.MediaRecorder_start(this.nativeHandle, this);
    }

    public int stop() {
        return MTMediaRecorderJNI.MediaRecorder_stop(this.nativeHandle, this);
    }

    /**
     * Fallback cleanup for when the object is collected without dispose having been called.
     */
    @Override
    protected void finalize() {
        dispose();
    }

    /**
     * Forwards to native release but keeps nativeHandle; only dispose deletes the native object.
     */
    public int release() {
        return MTMediaRecorderJNI.MediaRecorder_release(this.nativeHandle, this);
    }

    // Called from native code; forwards recorder events to the listener on the main thread.
    @Keep
    public void postInfo(final int what,final int progress) {
        // When disabled is set, every event is dropped before the listener is read.
        if (disabled)
        {
            return;
        }
        WeakReference<MediaRecorderListener> tmp ;
        // Reads the listener under the class lock and keeps only a weak reference, so a pending
        // Runnable does not keep the listener alive; a listener collected before the Runnable runs
        // misses the event.
        synchronized (MediaRecorder.class) {
            if (getListener2() == null) {
                Log.e("MediaRecorder", "_postInfo getListener() == null return");
                return;
            }
            tmp = new WeakReference<MediaRecorderListener>(getListener2());
        }
        Log.e("MediaRecorder", "what " + what);
        // Codes map as 1 began, 2 progress, 3 ended and 4 canceled; any other code is logged and
        // ignored.
        if (what == 1)
        {
            if (tmp.get() != null)
            {
                // Each Runnable receives the weak reference through init, since an anonymous class
                // has no constructor, and rechecks ref.get() on the main thread because the
                // listener may be gone by then.
                mainHandler.post(new Runnable() {
                    WeakReference<MediaRecorderListener> ref ;
                    Runnable init(WeakReference<MediaRecorderListener> ref)
                    {
                        this.ref = ref;
                        return  this;
                    }

                    @Override
                    public void run() {
                        MediaRecorderListener listener = ref.get();
                        if (listener != null) {
                            Log.i("MediaRecorder", "Media record begin");
                            listener.onRecordBegan(MediaRecorder.this);
                        }
                    }
                }.init(tmp));
            }
        }
        else if (what == 2)
        {
            if (tmp.get() != null)
            { mainHandler.post(new Runnable() {
                WeakReference<MediaRecorderListener> ref ;
                Runnable init(WeakReference<MediaRecorderListener> ref)
                {
                    this.ref = ref;
                    return  this;
                }

                @Override
                public void run() {
                    MediaRecorderListener listener = ref.get();
                    if (listener != null) {
                        // progress passes through unchanged, so postInfo(2, 40) ends up as
                        // onRecordProgress(this, 40).
                        listener.onRecordProgress(MediaRecorder.this, progress);
                    }
                }
            }.init(tmp));
            }
        }
        else if (what == 4) {
            if (tmp.get() != null) {
                mainHandler.post(new Runnable() {
                    WeakReference<MediaRecorderListener> ref ;
                    Runnable init(WeakReference<MediaRecorderListener> ref)
                    {
                        this.ref = ref;
                        return  this;
                    }

                    @Override
                    public void run() {
                        MediaRecorderListener listener = ref.get();
                        if (listener != null) {
                            listener.onRecordCanceled(MediaRecorder.this);
                        }
                    }
                }.init(tmp));
            }
        }
        else if (what == 3)
        {
            if (tmp.get() != null) {
                mainHandler.post(new Runnable() {
                    WeakReference<MediaRecorderListener> ref ;
                    Runnable init(WeakReference<MediaRecorderListener> ref)
                    {
                        this.ref = ref;
                        return  this;
                    }

                    @Override
                    public void run() {
                        MediaRecorderListener listener = ref.get();
                        if (listener != null) {
                            Log.i("MediaRecorder", "Media record end");
                            listener.onRecordEnded(MediaRecorder.this);
                        }
                    }
                }.init(tmp));
            }
        }
    }
}
