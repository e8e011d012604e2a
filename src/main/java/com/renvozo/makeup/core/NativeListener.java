/*
 * Relays reports from native code to callbacks registered from Java, through one shared instance
 * that a holder class creates lazily. The private static entry points forward each report to that
 * instance. It records the latest makeup error, passes non-zero errors to the makeup error
 * callback and passes timing values to the timer callback. Callbacks are plain fields that can be
 * set or cleared at any time, and a report that arrives while its callback is null is dropped.
 */
package com.renvozo.makeup.core;

import android.support.annotation.Keep;

import com.renvozo.core.types.NDebug;

@Keep
public class NativeListener {

    /**
     * no error
     */
    public static final int ERROR_NONE = 0;
    /**
     * error while load material
     */
    public static final int ERROR_LOAD_MATERIAL = -1;
    /**
     * error while load shader
     */
    public static final int ERROR_LOAD_SHADER = -3;
    /**
     * error while make up
     */
    public static final int ERROR_MAKEUP = -2;
    /**
     * material file missing
     */
    public static final int ERROR_FILE_MISSING = -4;
    /**
     * other error while process video
     */
    public static final int ERROR_REALTIME_RENDER = -10;

    /**
     * Static, so setNeedCallBack called on the instance changes the value that every caller of
     * getNeedCallBack sees.
     */
    private static boolean needCallBack = true;
    private int ErrorCode = 0;
    private String ErrorInfo = null;

    /**
     * 错误回调接口
     */
    private ListenerErrorCallback mErrorCallback;
    /**
     * 时间回调接口
     */
    private ListenerTimerCallback mTimerCallback;
    /**
     * 错误消息的上报接口
     */
    private MakeupListenerErrorCallback mMakeupErrorCallback;
    /**
     * These hold the most recent error report and are overwritten by onErrorCallBack even when the
     * code is ERROR_NONE.
     */
    private int mMakeupPartID = 0;
    private int mMakeupErrorID = ERROR_NONE;
    private String mMakeupErrorInfo = null;

    /**
     * 错误回调接口
     *
     */
    public static interface ListenerErrorCallback {
        public void listenerErrorCall(int errorCode);
    }

    /**
     * 时间回调接口
     *
     */
    public static interface ListenerTimerCallback {
        public void listenerTimerCall(float latestTime, float avgTime);
    }

    /**
     * 错误消息的上报接口
     */
    public static interface MakeupListenerErrorCallback {
        public void makeupListenerErrorCall(int makeupPartID, int code,
                                            String message);
    }

    private NativeListener() {

    }

    /**
     * The JVM initializes NativeListenerHolder once, on first use, so every call returns the same
     * object, even under concurrent first calls.
     */
    public static NativeListener instance() {
        return NativeListenerHolder.listenerInstance;
    }

    public static boolean getNeedCallBack() {
        return needCallBack;
    }

    /**
     * Stores the report first, then logs any non-zero code and hands the same three values to the
     * makeup error callback, or only logs when that callback is null. For example, code -4
     * (ERROR_FILE_MISSING) for part 2 is logged and delivered, while code 0 only replaces the
     * stored values.
     */
    private void onErrorCallBack(int makeupPartID, int code, final String msg) {

        mMakeupPartID = makeupPartID;
        mMakeupErrorID = code;
        mMakeupErrorInfo = msg;
        if (mMakeupErrorID != ERROR_NONE) {
            NDebug.i(NDebug.TAG,
                    "mMakeupPartID" + mMakeupPartID + "mMakeupErrorID: "
                            + mMakeupErrorID + ".mMakeupErrorInfo: "
                            + mMakeupErrorInfo);
            if (mMakeupErrorCallback == null) {
                NDebug.d(NDebug.TAG, "mMakeupErrorCallback is null");
                return;
            }
            mMakeupErrorCallback.makeupListenerErrorCall(makeupPartID, code,
                    msg);
        }

    }

    /**
     * Static entry point with no receiver; it routes the report to the shared instance, so it
     * reaches whichever callback is set at that moment.
     */
    private static void onErrorStaticCallBack(int makeupPartID, int code,
                                              final String msg) {
        instance().onErrorCallBack(makeupPartID, code, msg);
    }

    /**
     * Passes both times unchanged, and drops them when no timer callback is set.
     */
    private void onRealtimeTimerCallBack(float latestTime, float avgTime) {

        if (mTimerCallback != null) {
            mTimerCallback.listenerTimerCall(latestTime, avgTime);
        }
    }

    private static void onTimerStaticCallBack(float latestTime, float avgTime) {
        instance().onRealtimeTimerCallBack(latestTime, avgTime);
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorInfo() {
        return ErrorInfo;
    }

    public void removeErrorListenerCallback() {
        this.mErrorCallback = null;
    }

    public void removeMakeupErrorListenerCallback() {
        this.mMakeupErrorCallback = null;
    }

    public void removeTimerListenerCallback() {
        this.mTimerCallback = null;
    }

    public void setErrorListenerCallback(ListenerErrorCallback errorCallback) {
        this.mErrorCallback = errorCallback;
    }

    public void setMakeupErrorListenerCallback(
            MakeupListenerErrorCallback errorCallback) {
        this.mMakeupErrorCallback = errorCallback;
    }

    public void setNeedCallBack(boolean b) {
        NativeListener.needCallBack = b;
    }

    public void setTimerListenerCallback(ListenerTimerCallback timerCallback) {
        this.mTimerCallback = timerCallback;
    }

    private static class NativeListenerHolder {
        private static final NativeListener listenerInstance = new NativeListener();
    }

}
