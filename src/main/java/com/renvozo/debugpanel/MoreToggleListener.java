/*
 * Switches the debug panel between its two pages and uses the clicked TextView's own label as the
 * state. "更多" shows the second page and changes the label to "返回"; any other label shows the first
 * page and restores "更多". CloseClickListener resets the label.
 */
package com.renvozo.debugpanel;

import android.view.View;
import android.widget.TextView;

import com.renvozo.resources.R;

/**
 * 更多设置UI切换点击事件监听类
 *
 */

final class MoreToggleListener implements View.OnClickListener {

    private final DebugPanel panel;

    private MoreToggleListener(DebugPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(DebugPanel panel) {
        return new MoreToggleListener(panel);
    }

    @Override
    public void onClick(View v) {
        if ("更多".equals(((TextView) v).getText())) {
            panel.panelView.findViewById(R.id.ly_container_first).setVisibility(View.GONE);
            panel.panelView.findViewById(R.id.ly_container_second).setVisibility(View.VISIBLE);
            ((TextView) v).setText("返回");
        } else {
            panel.panelView.findViewById(R.id.ly_container_first).setVisibility(View.VISIBLE);
            panel.panelView.findViewById(R.id.ly_container_second).setVisibility(View.GONE);
            ((TextView) v).setText("更多");
        }
    }
}
