/*
 * Turns load and render outcomes into numbered messages that a render command handler processes on
 * the main thread. Each message carries a RenderTask built from the schedule, the ad info, the
 * listener and this dispatcher. A load success reported on the main thread renders at once; every
 * other outcome is posted to the main looper. clear removes the queued render messages and drops
 * the listener.
 */
package com.renvozo.business.ads.core.cpm.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.cpm.config.Constants;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.handler.RenderCommand;
import com.renvozo.business.ads.core.cpm.handler.RenderCommandHandler;
import com.renvozo.business.ads.core.cpm.handler.RenderTask;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.DeviceUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;

/**
 * 渲染分发器，接收数据请求结果后在主线程分发渲染指令
 */
public class RenderDispatcher implements DispatchListener {
    private static final boolean DEBUG = LogUtils.isEnabled;

    private DspRender adInfo;
    private ICpmListener listener;

    private Handler handler;
    private RenderCommandHandler renderCommandHandler;

    public RenderDispatcher(DspRender adInfo, ICpmListener listener) {
        // Bound to the main looper, so every message runs on the UI thread whichever thread sent
        // it.
        this.handler = new RenderHandler();
        this.renderCommandHandler = new RenderCommandHandler();
        this.adInfo = adInfo;
        this.listener = listener;
    }

    private void sendScheduleMessage(int messageCode, DspScheduleInfo.DspSchedule schedule) {
        Message msg = Message.obtain();
        msg.what = messageCode;
        // listener is read when the task is built, so a task created after clear carries a null
        // listener.
        msg.obj = new RenderTask(schedule, adInfo, listener, this);
        handler.sendMessage(msg);
    }

    private void sendMessage(int messageCode, RenderTask task) {
        Message msg = Message.obtain();
        msg.what = messageCode;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    @Override
    public void clear() {
        for (int messages : Constants.RENDER_MESSAGES) {
            handler.removeMessages(messages);
        }
        // Tasks built after this get a null listener; tasks already queued and removed above are
        // gone, but any task already handed out keeps its reference.
        listener = null;
    }

    @Override
    public void onSuccess(DspScheduleInfo.DspSchedule schedule) {
        if (DEBUG) {
            LogUtils.debug("RenderDispatcher", "[CPMTest] network dispatcher receives SUCCESS data schedule = " + schedule);
        }
        // On the main thread the render runs at once and skips the queue; from any other thread
        // code 0 is posted instead.
        if (DeviceUtils.isMainThread()) {
            RenderTask task = new RenderTask(schedule, adInfo, listener, this);
            RenderCommand.RENDER.execute(task);
            return;
        }
        sendScheduleMessage(0, schedule);
    }

    @Override
    public void onRenderFailure(RenderTask task) {
        if (DEBUG) {
            LogUtils.debug("RenderDispatcher", "[CPMTest] network dispatcher receives RENDER_NOTIFY_FAILURE");
        }
        // Code 4 reuses the caller's task instead of building a new one.
        sendMessage(4, task);
    }

    @Override
    public void onFailure() {
        if (DEBUG) {
            LogUtils.debug("RenderDispatcher", "[CPMTest] network dispatcher receives FAILURE");
        }
        // A load failure has no schedule, so code 5 is posted with a task whose schedule is null.
        sendScheduleMessage(5, (DspScheduleInfo.DspSchedule)null);
    }

    @Override
    public void onRenderSuccess(RenderTask task) {
        if (DEBUG) {
            LogUtils.debug("RenderDispatcher", "[CPMTest] network dispatcher receives RENDER_NOTIFY_SUCCESS");
        }
        // Code 3 also reuses the caller's task.
        sendMessage(3, task);
    }

    /** 在主线程处理渲染消息 */
    private class RenderHandler extends Handler {

        public RenderHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The inner class reaches the outer dispatcher's command handler, so both share one
            // instance.
            renderCommandHandler.handle(msg.what, (RenderTask)msg.obj);
        }

    }
}
