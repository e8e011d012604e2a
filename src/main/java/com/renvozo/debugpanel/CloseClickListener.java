/*
 * Closes the debug panel: it shows the first page again, hides the second page and the whole
 * panel, and sets the toggle label back to "更多" so that MoreToggleListener starts from its first
 * state next time.
 */
package com.renvozo.debugpanel;

import android.view.View;
import android.widget.TextView;

import com.renvozo.resources.R;

/**
 * 关闭设置界面点击事件监听类
 *
 */

final class CloseClickListener implements View.OnClickListener {

    private final DebugPanel panel;

    private CloseClickListener(DebugPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(DebugPanel panel) {
        return new CloseClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        panel.panelView.findViewById(R.id.ly_container_first).setVisibility(View.VISIBLE);
        panel.panelView.findViewById(R.id.ly_container_second).setVisibility(View.GONE);
        panel.panelView.setVisibility(View.GONE);
        ((TextView) panel.panelView.findViewById(R.id.tv_more)).setText("更多");
    }
}
