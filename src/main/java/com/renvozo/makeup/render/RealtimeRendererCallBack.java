/*
 * Holds one optional ListenerArReadyCallBack and forwards ready notifications, a surface texture
 * plus a flag, to it.
 */
package com.renvozo.makeup.render;

import android.support.annotation.Keep;

/**
 * <class>RealtimeRendererCallBack</class>是美妆渲染与AR关联的桥梁
 **/
@Keep
public class RealtimeRendererCallBack {
    /**
     * A later call replaces any earlier callback.
     */
    public void setListenerRendererCallBack(ListenerArReadyCallBack callback) {
        mArReadyCallback = callback;
    }

    /**
     * Does nothing when no callback is registered.
     */
    private void arRendererReady(Object surfaceTexture, boolean isReady) {
        if (mArReadyCallback != null) {
            mArReadyCallback.arRendererReadyCallback(surfaceTexture, isReady);
        }
    }

    private ListenerArReadyCallBack mArReadyCallback;

    /**
     * <class>ListenerArReadyCallBack</class>是AR初始化的回调，AR需要在
     * <function>arRendererReady</function>方法中依据传入信息初始化美妆Render，
     */
    public interface ListenerArReadyCallBack {
        void arRendererReadyCallback(Object surfaceTexture, boolean isReady);
    }
}
