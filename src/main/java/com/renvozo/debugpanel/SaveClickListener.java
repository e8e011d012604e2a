/*
 * Save button handler for the debug panel. In log-upload mode it only uploads logs. Otherwise it
 * gives the settings list to DebugConfigManager, clears the push data, removes the panel view from
 * the container and updates FrameSize.
 */
package com.renvozo.debugpanel;

import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meitupic.framework.push.PushManager;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.settings.debug.DebugConfigManager;
import com.renvozo.util.FrameSize;

/**
 * 保存设置，点击事件监听类
 *
 */

final class SaveClickListener implements View.OnClickListener {

    private final DebugPanel panel;
    private final ViewGroup container;

    private SaveClickListener(DebugPanel panel, ViewGroup container) {
        this.panel = panel;
        this.container = container;
    }

    public static View.OnClickListener create(DebugPanel panel, ViewGroup container) {
        return new SaveClickListener(panel, container);
    }

    @Override
    public void onClick(View v) {
        if (AppSettings.isLogUploadMode()) {
            panel.upload();
        } else {
            // collectSettings runs first, because it saves each value to AppSettings and builds
            // the list that apply receives.
            DebugConfigManager.getInstance().with(panel.context).apply(panel.collectSettings());
            PushManager.clearPushData(panel.context);
            container.removeView(panel.panelView);
            FrameSize.update(panel.context);
        }
    }
}
